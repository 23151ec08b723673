package com.zalbelix.games.missilealert.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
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

/**
 * Main menu: types the title out one character at a time, then blinks its trailing underscore, and
 * opens a screen through StaticTransition when one of four text items is touched.
 */
public class MainMenuScreen implements Screen {

    /**
     * The trailing underscore doubles as the cursor. Once every character is shown, draw hides or
     * shows this last character to blink it.
     */
    private static final String TITLE = "Missile alert_";
    private int charPosition; // Variable used to print a new character at timer intervals.
    private boolean intransition = false; // used to block button presses when transition already in progress.
    private Vector2 startGamePosition = new Vector2(150, 300);
    private Vector2 highScorePosition = new Vector2(175, 235);
    private Vector2 settingsPosition = new Vector2(175, 200);
    private Vector2 helpPosition = new Vector2(175, 165);
    // The 4 bounds are each an output from the Font draws.
    // I use these to check the generation of the touch event.
    // They also save the font having to calculate this every frame.
    private Rectangle newGameBounds = null;
    private Rectangle highScoreBounds = null;
    private Rectangle settingsBounds = null;
    private Rectangle helpScreenBounds = null;

    Game game;
    OrthographicCamera guiCam;
    SpriteBatch batcher;
    Sprite screenBuffer;
    private float stateTime;
    private int blinkChars;

    private NinePatch menu;

    Vector3 touchPoint;

    /**
     * The constructor for the Main menu screen.
     *
     * @param game The Game container that handles the screen switching
     */
    public MainMenuScreen(final Game game) {

        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " this() ");

        this.game = game;
        guiCam = new OrthographicCamera(Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
        guiCam.position.set(Assets.SCREEN_WIDTH / 2, Assets.SCREEN_HEIGHT / 2, 0);
        batcher = new SpriteBatch();
        stateTime = 0;
        blinkChars = 0;
        menu = NinePatchMenu.getInstance();
        touchPoint = new Vector3();
        // Back is left to the system here so it leaves the game; only the menu key is caught.
        Gdx.input.setCatchBackKey(false);
        Gdx.input.setCatchMenuKey(true);
        Debug.CURRENT_SCREEN = getClass().getSimpleName();
    }

    /**<p>Updates and draws the screen on every call.</p>
     * <p>Libgdx passes the time delta to save having to recalculate.</p>
     *
     * @param delta
     */
    @Override
    public void render(float delta) {
        update(delta);
        draw(delta);
    }

    /**
     * Updates every physics iteration of this screen.
     *
     * @param delta
     */
    public void update(float delta) {
        float TITLE_TIME = 0.05f;
        stateTime += delta;
        // One timer drives both effects. While characters remain, each tick past 0.05 s adds one;
        // only after the title is complete does the same timer flip the blink every 0.5 s.
        if (stateTime > TITLE_TIME && charPosition < TITLE.length()) {
            // Perform the delayed animation, only if the text is not fully printed.
            stateTime = 0;
            charPosition++;
            Assets.playSound(Assets.textBlip);
        } else {
            if (stateTime > 0.5f) {
                stateTime = 0;
                // Kept at 0 or 1 because draw subtracts it from charPosition to drop the final
                // underscore.
                blinkChars = (blinkChars == 0) ? 1 : 0;
            }
        }
        // Touch location handling, needs to unproject to match coordinates.
        if (Gdx.input.isTouched() && !intransition) {
            // Passing the viewport rectangle keeps the letterbox bars out of the mapping, so
            // touches land in the 800x480 camera space the bounds use. Assets.viewport must
            // already be set by resize.
            guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0), Assets.viewport.x, Assets.viewport.y, Assets.viewport.width, Assets.viewport.height);
            // Touch handling.
            if (newGameBounds != null) { // Force caching first time through.
                if (CollisionTester.pointInRectangle(newGameBounds, touchPoint.x, touchPoint.y)) {
                    Assets.playSound(Assets.selectSound);
                    intransition = true;
                    // Switch control screens based on the new button clicked.
                    game.setScreen(new StaticTransition(game, this, new GameScreen(game)));
                } else if (CollisionTester.pointInRectangle(highScoreBounds, touchPoint.x, touchPoint.y)) {
                    Assets.playSound(Assets.selectSound);
                    intransition = true;
                    game.setScreen(new StaticTransition(game, this, new HighScoreScreen(game)));
                } else if (CollisionTester.pointInRectangle(settingsBounds, touchPoint.x, touchPoint.y)) {
                    Assets.playSound(Assets.selectSound);
                    intransition = true;
                    game.setScreen(new StaticTransition(game, this, new SettingsScreen(game)));
                } else if (CollisionTester.pointInRectangle(helpScreenBounds, touchPoint.x, touchPoint.y)) {
                    Assets.playSound(Assets.selectSound);
                    intransition = true;
                    game.setScreen(new StaticTransition(game, this, new HelpScreen1(game)));
                }
            }
        }
    }

    /**
     * Draws the view for this screen.
     *
     * @param delta
     */
    public void draw(float delta) {
        GL20 gl = Gdx.gl;
        // Change draw mode to active screen.
        //Every first screen for each game, usually the splash needs to clear the screen.
        gl.glViewport((int) Assets.viewport.x, (int) Assets.viewport.y, (int) Assets.viewport.width, (int) Assets.viewport.height);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        guiCam.update();
        batcher.setProjectionMatrix(guiCam.combined);
        // The splash is drawn opaque without blending; blending is turned back on for the panel
        // and text drawn over it.
        batcher.disableBlending();
        batcher.begin();
        batcher.draw(Assets.gamesplash, 0, 0);
        batcher.enableBlending();
        menu.draw(batcher, 125, 100, 350, 225);
        // TITLE HERE
        if (charPosition < TITLE.length() - 1) {
            // If there are still characters to draw, draw them and a "cursor".
            Assets.titleFont.draw(batcher, TITLE.subSequence(0, charPosition) + "_", 125, 450);
        } else {
            // There are no more characters to draw so add blinking "cursor" to end.
            Assets.titleFont.draw(batcher, TITLE.subSequence(0, charPosition - blinkChars), 125, 450);
        }
        // MENU BUTTONS HERE
        Assets.gameFont.getData().setScale(1.0f);
        // The hit box comes from the layout of the first draw, with the text hanging down from y.
        // Example: "Start game" at (150, 300) with a text height of 30 gives a box from y 270 to
        // 300. Bounds are never recalculated, so a later change of label, position or scale leaves
        // the old box in place.
        if (newGameBounds == null) {
            // the 4 bounds created here allow me to cache the bounds, this means that I don't have to recalculate on each update call.
            // and don't have to write any special mathematical routine to calculate the bounds of the button.
            GlyphLayout tx = Assets.gameFont.draw(batcher, "Start game", startGamePosition.x, startGamePosition.y);
            // Create the bounding box for the first menu item.
            newGameBounds = new Rectangle(startGamePosition.x, startGamePosition.y - tx.height, tx.width, tx.height);
        } else {
            Assets.gameFont.draw(batcher, "Start game", startGamePosition.x, startGamePosition.y);
        }
        // High score text.
        Assets.gameFont.getData().setScale(0.75f);
        if (highScoreBounds == null) {
            GlyphLayout tx = Assets.gameFont.draw(batcher, "High scores", highScorePosition.x, highScorePosition.y);
            // Create the bounding box for the high score item.
            highScoreBounds = new Rectangle(highScorePosition.x, highScorePosition.y - tx.height, tx.width, tx.height);
        } else {
            Assets.gameFont.draw(batcher, "High scores", highScorePosition.x, highScorePosition.y);
        }
        // Settings option.
        if (settingsBounds == null) {
            GlyphLayout tx = Assets.gameFont.draw(batcher, "Settings", settingsPosition.x, settingsPosition.y);
            // Create the bounding box for the settings item.
            settingsBounds = new Rectangle(settingsPosition.x, settingsPosition.y - tx.height, tx.width, tx.height);
        } else {
            Assets.gameFont.draw(batcher, "Settings", settingsPosition.x, settingsPosition.y);
        }
        // Help option.
        if (helpScreenBounds == null) {
            GlyphLayout tx = Assets.gameFont.draw(batcher, "Help", helpPosition.x, helpPosition.y);
            // Create the bounding box for the help item.
            helpScreenBounds = new Rectangle(helpPosition.x, helpPosition.y - tx.height, tx.width, tx.height);
        } else {
            Assets.gameFont.draw(batcher, "Help", helpPosition.x, helpPosition.y);
        }
        batcher.end();
        Assets.gameFont.getData().setScale(1);
    }

    /**
     * Fits the fixed 800x480 view (ratio 1.667) into the window and centers it between bars.
     * Example: 1920x1080 has ratio 1.778, so scale is 1080 / 480 = 2.25, the width is 1800 and
     * crop.x is (1920 - 1800) / 2 = 60.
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
        // Assets.viewport is shared by every screen's glViewport and unproject calls, so it is
        // created once and then updated in place.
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
        batcher.dispose();
    }
}
