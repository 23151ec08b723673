/*
 * Loads and holds, in static fields, everything the screens share: regions cut from one atlas
 * image, particle effects, two fonts, sounds, looping music and three level definitions. It also
 * holds the sound, music and vibration switches and a three-entry high-score table, both kept in
 * the preferences. load reads the preferences first, because musicOn decides whether the music
 * starts, and sets assetsLoaded last. dispose frees the atlas, effects, fonts, sounds and music
 * and clears that flag. playSound, checkScore and addScore use the shared state from anywhere, and
 * savePrefs writes the switches and table back.
 */
package com.zalbelix.games.missilealert;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Rectangle;
import com.zalbelix.games.missilealert.gameobjects.Level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Holds the game's shared art, sounds, fonts, levels and preferences. The art, sounds and effects
 * are blank placeholders: one plain colour per image, short silences and simple bursts.
 */
public class Assets {
    // The World is 5 x 3 metres on the 800 x 480 screen.
    public static final int SCREEN_WIDTH = 800;
    public static final int SCREEN_HEIGHT = 480;
    /**
     * Casting before dividing avoids integer division: 800 / 480 would give 1, while the float
     * division gives about 1.667.
     */
    public static final float SCREEN_ASPECT_RATIO = (float) SCREEN_WIDTH / SCREEN_HEIGHT;
    /**
     * At 160 pixels a metre, 800 px is 5 m and 480 px is 3 m; METERS_PER_PIXEL is 1/160 = 0.00625
     * m and turns screen pixels into world metres.
     */
    public static final float PIXELS_PER_METER = 160;
    public static final float METERS_PER_PIXEL = 1 / PIXELS_PER_METER;
    public static final float EFFECT_SCALE_FACTOR = 1;
    /**
     * One generator shared by the game, so seeding it once (the tests use seed 7) makes every
     * random choice repeat from run to run.
     */
    public static final Random random = new Random();

    /**
     * Preferences file read by loadPrefs and written by savePrefs; the tests open it under the
     * same name.
     */
    private static final String PREFS_NAME = "MissileAlert";
    /**
     * The list's size fixes the table length: loadPrefs and savePrefs loop over it and addScore
     * keeps it at three. Wrapping in an ArrayList matters, because the fixed-size list from
     * Arrays.asList would throw on addScore's add and remove.
     */
    private static final List<Integer> highScores = new ArrayList<Integer>(Arrays.asList(0, 0, 0));

    /**
     * Rectangle, in window pixels, that the 800x480 game area takes inside the window; in a
     * 1000x480 window it is (100, 0, 800, 480).
     */
    public static Rectangle viewport;
    /**
     * True only after load has run to its end and until dispose runs.
     */
    public static boolean assetsLoaded;
    public static boolean sfxOn, musicOn, vibrationOn;

    public static TextureRegion gamesplash, gameBackground, gameBackground_grass, launcher, city, cityGone,
            warhead, smallWarhead, clusterWarheadCap, clusterSlowing, clusterTurnCW, clusterTurnCcw,
            clusterNoCap, fadeBlack, static1;
    public static Texture menu9PatchTexture;
    public static Animation defensemissileAnimation, clusterWarheadAnimation, clusterAnimation;
    public static Animation<TextureRegion> staticAnimation;
    public static ParticleEffect nuclearExplosionEffect, defenseMissileExplosionEffect, warheadDestroyed;
    public static BitmapFont gameFont, titleFont;
    public static Sound textBlip, selectSound, staticSound, countSound1, countSound2, scorePing, gameOverSound,
            nukeSound, defenceLaunch, explosionSound1, explosionSound2, explosionSound3, deploySound;
    public static Music music;
    public static List<Level> levels;

    public static void load() {
        // Must come before the music block, which starts playback only when the loaded musicOn is
        // set.
        loadPrefs();

        // Every region below points into this one texture, so disposing gamesplash's texture frees
        // the whole atlas.
        Texture items = new Texture(Gdx.files.internal("images/items.png"));
        gamesplash = new TextureRegion(items, 0, 0, 800, 480);
        gameBackground = new TextureRegion(items, 0, 480, 800, 480);
        gameBackground_grass = new TextureRegion(items, 0, 960, 800, 24);
        static1 = new TextureRegion(items, 800, 0, 100, 60);
        fadeBlack = new TextureRegion(items, 900, 0, 8, 8);
        launcher = new TextureRegion(items, 800, 60, 36, 60);
        city = new TextureRegion(items, 836, 60, 32, 32);
        cityGone = new TextureRegion(items, 868, 60, 32, 32);
        warhead = new TextureRegion(items, 900, 60, 12, 24);
        smallWarhead = new TextureRegion(items, 912, 60, 8, 16);
        clusterWarheadCap = new TextureRegion(items, 920, 60, 16, 12);
        clusterSlowing = new TextureRegion(items, 956, 60, 20, 32);
        clusterTurnCW = new TextureRegion(items, 976, 60, 20, 32);
        clusterTurnCcw = new TextureRegion(items, 996, 60, 20, 32);
        clusterNoCap = new TextureRegion(items, 800, 120, 20, 32);
        // Each animation has a single frame, so it shows the same region whatever the time.
        clusterAnimation = new Animation<TextureRegion>(0.1f, new TextureRegion(items, 936, 60, 20, 32));
        clusterWarheadAnimation = new Animation<TextureRegion>(0.1f, new TextureRegion(items, 820, 120, 8, 16));
        defensemissileAnimation = new Animation<TextureRegion>(0.1f, new TextureRegion(items, 828, 120, 12, 64));
        staticAnimation = new Animation<TextureRegion>(0.05f, static1);
        menu9PatchTexture = new Texture(Gdx.files.internal("images/menu9patch.png"));

        nuclearExplosionEffect = new ParticleEffect();
        // The second argument is the folder where the effect's images are looked up.
        nuclearExplosionEffect.load(Gdx.files.internal("effects/nuclearExplosion.p"), Gdx.files.internal("effects"));
        defenseMissileExplosionEffect = new ParticleEffect();
        defenseMissileExplosionEffect.load(Gdx.files.internal("effects/defenseMissileExplosion.p"), Gdx.files.internal("effects"));
        warheadDestroyed = new ParticleEffect();
        warheadDestroyed.load(Gdx.files.internal("effects/warheadDestroyed.p"), Gdx.files.internal("effects"));

        // One generator makes both sizes; fonts already generated stay usable after it is
        // disposed.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/DejaVuSansMono.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The same parameter object is reused: size 40 for gameFont, then changed to 60 for
        // titleFont.
        parameter.size = 40;
        gameFont = generator.generateFont(parameter);
        parameter.size = 60;
        titleFont = generator.generateFont(parameter);
        generator.dispose();

        textBlip = Gdx.audio.newSound(Gdx.files.internal("sounds/textBlip.wav"));
        selectSound = Gdx.audio.newSound(Gdx.files.internal("sounds/selectSound.wav"));
        staticSound = Gdx.audio.newSound(Gdx.files.internal("sounds/staticSound.wav"));
        countSound1 = Gdx.audio.newSound(Gdx.files.internal("sounds/countSound1.wav"));
        countSound2 = Gdx.audio.newSound(Gdx.files.internal("sounds/countSound2.wav"));
        scorePing = Gdx.audio.newSound(Gdx.files.internal("sounds/scorePing.wav"));
        gameOverSound = Gdx.audio.newSound(Gdx.files.internal("sounds/gameOverSound.wav"));
        nukeSound = Gdx.audio.newSound(Gdx.files.internal("sounds/nukeSound.wav"));
        defenceLaunch = Gdx.audio.newSound(Gdx.files.internal("sounds/defenceLaunch.wav"));
        explosionSound1 = Gdx.audio.newSound(Gdx.files.internal("sounds/explosionSound1.wav"));
        explosionSound2 = Gdx.audio.newSound(Gdx.files.internal("sounds/explosionSound2.wav"));
        explosionSound3 = Gdx.audio.newSound(Gdx.files.internal("sounds/explosionSound3.wav"));
        deploySound = Gdx.audio.newSound(Gdx.files.internal("sounds/deploySound.wav"));
        music = Gdx.audio.newMusic(Gdx.files.internal("sounds/music.wav"));
        music.setLooping(true);
        // Music stays stopped when the saved setting is off; it still loads so it can be turned on
        // later.
        if (musicOn) {
            music.play();
        }

        // Level(number, cities, ICBMs, defense missiles, clusters?, warheads per cluster, clusters,
        // bombers, ICBM speed, cluster warhead speed, min and max seconds between launches)
        levels = Arrays.asList(
                new Level(1, 6, 10, 20, false, 0, 0, false, 100, 100, 3f, 4f),
                new Level(2, 6, 15, 25, true, 3, 2, false, 110, 120, 2.5f, 3.5f),
                new Level(3, 4, 20, 30, true, 4, 3, false, 120, 130, 2f, 3f));

        // Set last, so an exception anywhere above leaves it false.
        assetsLoaded = true;
    }

    public static void dispose() {
        // gamesplash's texture is the shared atlas, so this one call releases all regions cut from
        // it; the fields still point at the freed objects until load runs again.
        gamesplash.getTexture().dispose();
        menu9PatchTexture.dispose();
        NinePatchMenu.dispose();
        nuclearExplosionEffect.dispose();
        defenseMissileExplosionEffect.dispose();
        warheadDestroyed.dispose();
        gameFont.dispose();
        titleFont.dispose();
        // Collected into an array so the same loop disposes all thirteen sounds.
        for (Sound sound : new Sound[]{textBlip, selectSound, staticSound, countSound1, countSound2, scorePing,
                gameOverSound, nukeSound, defenceLaunch, explosionSound1, explosionSound2, explosionSound3, deploySound}) {
            sound.dispose();
        }
        music.dispose();
        // Cleared so resuming code can tell that load must run again.
        assetsLoaded = false;
    }

    public static void playSound(Sound sound) {
        // Only sound effects pass through this gate; music is switched separately.
        if (sfxOn) {
            sound.play();
        }
    }

    public static void loadPrefs() {
        // Missing keys fall back to the defaults: every switch on and every score 0.
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        sfxOn = prefs.getBoolean("sfxOn", true);
        musicOn = prefs.getBoolean("musicOn", true);
        vibrationOn = prefs.getBoolean("vibrationOn", true);
        // The debug flag is kept in the same preferences as the switches.
        Debug.LIFETIME_DEBUG_MSGS = prefs.getBoolean("lifetimeDebugMsgs", true);
        // Reads keys highScore0 to highScore2, one for each table slot.
        for (int i = 0; i < highScores.size(); i++) {
            highScores.set(i, prefs.getInteger("highScore" + i, 0));
        }
    }

    public static void savePrefs() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putBoolean("sfxOn", sfxOn);
        prefs.putBoolean("musicOn", musicOn);
        prefs.putBoolean("vibrationOn", vibrationOn);
        prefs.putBoolean("lifetimeDebugMsgs", Debug.LIFETIME_DEBUG_MSGS);
        for (int i = 0; i < highScores.size(); i++) {
            prefs.putInteger("highScore" + i, highScores.get(i));
        }
        // Without flush the values would stay in memory only and be lost when the app ends.
        prefs.flush();
    }

    /**
     * The table, best first.
     */
    public static List<Integer> getHighScores() {
        // The live list is returned, not a copy, so callers see later changes.
        return highScores;
    }

    /**
     * Whether the score would enter the table: it must beat the lowest entry.
     */
    public static boolean checkScore(int score) {
        // Compared with the last, lowest entry, and strictly: with 3000, 2000, 1000 a score of
        // 1000 does not enter, while 1001 does.
        return score > highScores.get(highScores.size() - 1);
    }

    /**
     * Puts the score in its place and drops the lowest, so the table keeps its size.
     */
    public static void addScore(int score) {
        // With 3000, 2000, 1000 and a score of 2500: slot 0 fails, slot 1 passes, so 2500 goes in
        // at 1, giving 3000, 2500, 2000, 1000, and the last is removed. A score equal to an entry
        // goes below it; a score beating none leaves the table unchanged.
        for (int i = 0; i < highScores.size(); i++) {
            if (score > highScores.get(i)) {
                highScores.add(i, score);
                highScores.remove(highScores.size() - 1);
                return;
            }
        }
    }
}
