/*
 * Settings menu screen. Each frame, update flips a half-second blink flag and handles input: a
 * fresh tap toggles Assets.sfxOn, musicOn or vibrationOn, or starts a StaticTransition to the main
 * menu or credits. Draw then renders the backdrop, the blinking title and the option labels. Each
 * label's hit rectangle is built from the GlyphLayout returned by its first draw and reused
 * afterwards, so taps are ignored until draw has run once. Preferences are loaded in the
 * constructor and saved before leaving and after a vibration toggle, while resize keeps the shared
 * Assets.viewport used by both drawing and touch unprojection.
 */
package com.zalbelix.games.missilealert.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.Assets;
import com.zalbelix.games.missilealert.CollisionTester;
import com.zalbelix.games.missilealert.Debug;
import com.zalbelix.games.missilealert.NinePatchMenu;

public class SettingsScreen implements Screen {

    Game game;
    OrthographicCamera guiCam;
    SpriteBatch batcher;
    Sprite screenBuffer;
    /**
     * Hit rectangles for the labels; each stays null until the first draw measures its text.
     */
    private Rectangle vibToggleBounds;
    private float stateTime = 0;
    /**
     * When true the title keeps its trailing underscore, so flipping it every half second makes a
     * blinking cursor.
     */
    private boolean blinkChars = true;
    private NinePatch menu;
    private Rectangle sfxToggleBounds = null;
    private Rectangle musicToggleBounds = null;
    private Rectangle mainMenuBounds = null;
    private Rectangle creditsBounds = null;
    /**
     * Only the back-key path sets this flag, so that holding BACK starts a single transition
     * rather than one per frame.
     */
    boolean transitionInProgress = false;
    /**
     * Label anchors in camera units; the font draws downward from y, so each rectangle spans y -
     * height up to y (a 20-unit-tall label at y=300 covers 280 to 300).
     */
    private Vector2 sfxTogglePos = new Vector2(150, 300);
    private Vector2 musicTogglePos = new Vector2(150, 260);
    private Vector2 vibTogglePos = new Vector2(150, 220);
    private Vector2 creditsPos = new Vector2(150, 180);
    private Vector2 mainMenuPos = new Vector2(150, 140);
    Vector3 touchPoint;

    public SettingsScreen(Game game) {
        this.game = game;
        guiCam = new OrthographicCamera(Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
        guiCam.position.set(Assets.SCREEN_WIDTH / 2, Assets.SCREEN_HEIGHT / 2, 0);

        batcher = new SpriteBatch();
        menu = NinePatchMenu.getInstance();
        touchPoint = new Vector3();
        // Catching BACK stops the platform from handling it, so update can route it back to the
        // main menu.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        // Loading prefs first makes the ON/OFF labels and toggles start from the stored values.
        Assets.loadPrefs();
        Debug.CURRENT_SCREEN = getClass().getSimpleName();
    }

    @Override
    public void render(float delta) {
        update(delta);
        draw(delta);

    }

    public void update(float delta) {
        // The timer resets once it passes 0.5 seconds, so the cursor spends about half a second in
        // each state.
        stateTime += delta;
        if (stateTime > 0.5f) {
            stateTime = 0;
            blinkChars = !blinkChars;
        }

        // justTouched fires only on the frame a touch starts, so a held finger toggles an option
        // once instead of every frame; the null check waits for draw to build the rectangles.
        if (Gdx.input.justTouched() && sfxToggleBounds != null) {
            // Unprojecting with the viewport rectangle maps window pixels to camera coordinates,
            // removing the letterbox offset and scale set in resize.
            guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0), Assets.viewport.x, Assets.viewport.y, Assets.viewport.width, Assets.viewport.height);
            // Touch handling.
            if (CollisionTester.pointInRectangle(sfxToggleBounds, touchPoint.x, touchPoint.y)) {
                Assets.playSound(Assets.selectSound);
                Assets.sfxOn = !Assets.sfxOn;
            } else if (CollisionTester.pointInRectangle(musicToggleBounds, touchPoint.x, touchPoint.y)) {
                Assets.playSound(Assets.selectSound);
                // The music stream is paused or resumed before the flag flips, so the audio state
                // and the label stay in step.
                if (Assets.musicOn) {
                    Assets.music.pause();
                    Assets.musicOn = !Assets.musicOn;
                } else {
                    Assets.music.play();
                    Assets.musicOn = !Assets.musicOn;
                }
            } else if (CollisionTester.pointInRectangle(mainMenuBounds, touchPoint.x, touchPoint.y)) {
                Assets.playSound(Assets.selectSound);
                // Prefs are saved before leaving so the toggles made here persist.
                Assets.savePrefs();
                game.setScreen(new StaticTransition(game, this, new MainMenuScreen(game)));
            } else if (CollisionTester.pointInRectangle(vibToggleBounds, touchPoint.x, touchPoint.y)) {
                Assets.playSound(Assets.selectSound);
                Assets.vibrationOn = !Assets.vibrationOn;
                // The vibration choice is saved at once, and a 50 ms buzz gives feedback only when
                // it has just been turned on.
                Assets.savePrefs();
                if (Assets.vibrationOn) {
                    Gdx.input.vibrate(50);
                }
            } else if (CollisionTester.pointInRectangle(creditsBounds, touchPoint.x, touchPoint.y)) {
                System.out.println("Credits ");
                Assets.playSound(Assets.selectSound);
                Assets.savePrefs();
                game.setScreen(new StaticTransition(game, this, new CreditsScreen(game)));
            }
        }
        // If back button is pressed revert back to main menu.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && !transitionInProgress) {
            transitionInProgress = true;
            Assets.savePrefs();
            game.setScreen(new StaticTransition(game, this, new MainMenuScreen(game)));
        }
    }

    public void draw(float delta) {
        GL20 gl = Gdx.gl;
        // The clear covers the whole surface, including the letterbox bars, before drawing is
        // limited to the viewport.
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glViewport((int) Assets.viewport.x, (int) Assets.viewport.y, (int) Assets.viewport.width, (int) Assets.viewport.height);
        guiCam.update();
        batcher.setProjectionMatrix(guiCam.combined);

        // The opaque backdrop is drawn without blending, which saves work; blending is turned back
        // on for the text, which needs alpha.
        batcher.disableBlending();
        batcher.begin();
        batcher.draw(Assets.gamesplash, 0, 0);
        batcher.enableBlending();
        // With blinkChars false the last character (the underscore) is dropped, so the title
        // alternates between the two forms.
        Assets.titleFont.draw(batcher, (blinkChars) ? "Missile alert_" : "Missile alert_".substring(0, "Missile alert_".length() - 1), 125, 450);
        // Every label here shares the 0.75 scale, and the scale is reset to 1 after the batch ends
        // because the font object is shared with other screens.
        Assets.gameFont.getData().setScale(0.75f);
        menu.draw(batcher, 125, 90, 450, 230);
        // Media controls draw.
        if (sfxToggleBounds == null) {
            // The first draw measures the label through the returned layout and caches the
            // rectangle; later frames only draw.
            GlyphLayout tx = Assets.gameFont.draw(batcher, "SFX: " + (Assets.sfxOn ? "ON" : "OFF"), sfxTogglePos.x, sfxTogglePos.y);
            sfxToggleBounds = new Rectangle(sfxTogglePos.x, sfxTogglePos.y - tx.height, tx.width, tx.height);
        } else {
            Assets.gameFont.draw(batcher, "SFX: " + (Assets.sfxOn ? "ON" : "OFF"), sfxTogglePos.x, sfxTogglePos.y);
        }
        if (creditsBounds == null) {
            GlyphLayout tx = Assets.gameFont.draw(batcher, "credits", creditsPos.x, creditsPos.y);
            creditsBounds = new Rectangle(creditsPos.x, creditsPos.y - tx.height, tx.width, tx.height);
        } else {
            Assets.gameFont.draw(batcher, "credits", creditsPos.x, creditsPos.y);
        }
        if (vibToggleBounds == null) {
            GlyphLayout tx = Assets.gameFont.draw(batcher, "Vibration: " + (Assets.vibrationOn ? "ON" : "OFF"), vibTogglePos.x, vibTogglePos.y);
            vibToggleBounds = new Rectangle(vibTogglePos.x, vibTogglePos.y - tx.height, tx.width, tx.height);
        } else {
            Assets.gameFont.draw(batcher, "Vibration: " + (Assets.vibrationOn ? "ON" : "OFF"), vibTogglePos.x, vibTogglePos.y);
        }
        if (musicToggleBounds == null) {
            GlyphLayout tx = Assets.gameFont.draw(batcher, "music: " + (Assets.musicOn ? "ON" : "OFF"), musicTogglePos.x, musicTogglePos.y);
            musicToggleBounds = new Rectangle(musicTogglePos.x, musicTogglePos.y - tx.height, tx.width, tx.height);
        } else {
            Assets.gameFont.draw(batcher, "music: " + (Assets.musicOn ? "ON" : "OFF"), musicTogglePos.x, musicTogglePos.y);
        }
        if (mainMenuBounds == null) {
            GlyphLayout tx = Assets.gameFont.draw(batcher, "return to main menu", mainMenuPos.x, mainMenuPos.y);
            mainMenuBounds = new Rectangle(mainMenuPos.x, mainMenuPos.y - tx.height, tx.width, tx.height);
        } else {
            Assets.gameFont.draw(batcher, "return to main menu", mainMenuPos.x, mainMenuPos.y);
        }
        batcher.end();
        Assets.gameFont.getData().setScale(1);
    }

    /**
     * Fits the design resolution into the window at a uniform scale and centers it. For example, a
     * window twice the design height but wider than the design ratio gets scale 2, a width of 2 ×
     * SCREEN_WIDTH, and crop.x equal to half the leftover width, which leaves equal bars on the
     * left and right.
     */
    @Override
    public void resize(int width, int height) {
        // calculate new viewport
        float aspectRatio = (float) width / (float) height;
        float scale = 1f;
        Vector2 crop = new Vector2(0f, 0f);

        if (aspectRatio > Assets.SCREEN_ASPECT_RATIO) {
            scale = (float) height / Assets.SCREEN_HEIGHT;
            crop.x = (width - Assets.SCREEN_WIDTH * scale) / 2f;
        } else if (aspectRatio < Assets.SCREEN_ASPECT_RATIO) {
            scale = (float) width / Assets.SCREEN_WIDTH;
            crop.y = (height - Assets.SCREEN_HEIGHT * scale) / 2f;
        } else {
            scale = (float) width / Assets.SCREEN_WIDTH;
        }

        float w = Assets.SCREEN_WIDTH * scale;
        float h = Assets.SCREEN_HEIGHT * scale;
        // Assets.viewport is shared by all screens, so it is created on the first resize and
        // updated in place after that.
        if (Assets.viewport == null) {
            Assets.viewport = new Rectangle(crop.x, crop.y, w, h);
        } else {
            Assets.viewport.set(crop.x, crop.y, w, h);
        }
    }

    @Override
    public void show() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " show() ");
    }

    @Override
    public void hide() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " hide() ");
    }

    @Override
    public void pause() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " pause() ");
    }

    @Override
    public void resume() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " resume() ");
    }

    @Override
    public void dispose() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " dispose() ");
        // Only the batch belongs to this screen; the fonts, sounds and nine-patch come from shared
        // singletons and are left alone.
        batcher.dispose();
    }
}
