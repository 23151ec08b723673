/*
 * Shows a debug menu over the splash image and toggles a debug flag when its label is touched.
 * render runs update, then draw, every frame. The touch rectangles start null and are built from
 * the measured text on the first draw, so update ignores touches until one frame has been drawn.
 * Assets.viewport is shared state: resize computes it, draw passes it to glViewport, and update
 * uses it to map screen touches into world coordinates. Leaving the screen by the menu item or the
 * back key saves prefs first and then hands off to a StaticTransition.
 */
package com.zalbelix.games.missilealert.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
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

public class DebugScreen implements Screen {

    /**
     * Seconds since the title last switched between its full and short text; update resets it past
     * 0.5.
     */
    private float stateTime = 0;
    Game game;
    OrthographicCamera guiCam;
    SpriteBatch batcher;

    private NinePatch menu;

    Vector3 touchPoint;
    private boolean blinkChars = true;
    /**
     * Null until the first draw measures the label, and update checks this field to know the
     * bounds exist.
     */
    private Rectangle lifeTimeToggleRect = null;
    private Rectangle debug1Rect = null;
    private Rectangle mainMenuBounds = null;
    private Rectangle debug4Rect = null;
    private Rectangle debug2Rect;
    private boolean transitionInProgress = false;
    Sprite screenBuffer;

    /**
     * Top-left anchor of each label in world units, spaced 50 apart down the menu panel.
     */
    private Vector2 lifeTimeTogglePos = new Vector2(150, 300);
    private Vector2 debug1Pos = new Vector2(150, 250);
    private Vector2 debug2Pos = new Vector2(150, 200);
    private Vector2 debug4Pos = new Vector2(150, 150);
    private Vector2 mainMenuPos = new Vector2(150, 100);


    public DebugScreen(Game game) {
        this.game = game;
        guiCam = new OrthographicCamera(Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
        guiCam.position.set(Assets.SCREEN_WIDTH / 2, Assets.SCREEN_HEIGHT / 2, 0);
        batcher = new SpriteBatch();
        menu = NinePatchMenu.getInstance();
        touchPoint = new Vector3();

        // Catching BACK stops Android from closing the app, so update can read it and run its own
        // transition.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        // Loads the saved prefs so the toggle starts from the stored state; both exits save them
        // again before leaving.
        Assets.loadPrefs();

        Debug.CURRENT_SCREEN = this.getClass().getSimpleName();
    }

    @Override
    public void render(float delta) {
        this.update(delta);
        this.draw(delta);
    }

    public void update(float delta) {
        stateTime += delta;
        if (stateTime > 0.5f) {
            stateTime = 0;
            blinkChars = !blinkChars;
        }


        // All five rectangles are created in the same draw call, so a non-null lifetime rectangle
        // means the rest exist too.
        if (Gdx.input.justTouched() && lifeTimeToggleRect != null) {
            // Converts window pixels to world units within the letterboxed viewport, so the hit
            // tests compare against the world-space rectangles built in draw.
            guiCam.unproject(touchPoint.set(Gdx.input.getX(),
                            Gdx.input.getY(), 0), Assets.viewport.x,
                    Assets.viewport.y, Assets.viewport.width,
                    Assets.viewport.height);

            if (CollisionTester.pointInRectangle(lifeTimeToggleRect, touchPoint.x,
                    touchPoint.y)) {
                Assets.playSound(Assets.selectSound);
                Debug.LIFETIME_DEBUG_MSGS = !Debug.LIFETIME_DEBUG_MSGS ? true : false;
            } else if (CollisionTester.pointInRectangle(debug1Rect, touchPoint.x,
                    touchPoint.y)) {
                Assets.playSound(Assets.selectSound);
            } else if (CollisionTester.pointInRectangle(mainMenuBounds, touchPoint.x,
                    touchPoint.y)) {
                Assets.playSound(Assets.selectSound);
                Assets.savePrefs();
                // The transition is given this screen as the outgoing one and a new MainMenuScreen
                // as the destination.
                game.setScreen(new StaticTransition(game, this, new MainMenuScreen(game)));
            } else if (CollisionTester.pointInRectangle(debug2Rect, touchPoint.x,
                    touchPoint.y)) {
                Assets.playSound(Assets.selectSound);
            } else if (CollisionTester.pointInRectangle(debug4Rect, touchPoint.x,
                    touchPoint.y)) {
                Assets.playSound(Assets.selectSound);
            }

        }

        // isKeyPressed stays true on every frame the key is held, so the flag keeps a held key
        // from creating a new transition each frame.
        if (Gdx.input.isKeyPressed(Keys.BACK) && !transitionInProgress) {
            transitionInProgress = true;
            Assets.savePrefs();
            game.setScreen(new StaticTransition(game, this, new SettingsScreen(game)));
        }

    }

    public void draw(float delta) {
        GL20 gl = Gdx.gl;
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // Restricts drawing to the letterbox area computed in resize, so bars outside it stay at
        // the clear colour.
        Gdx.gl.glViewport((int) Assets.viewport.x, (int) Assets.viewport.y,
                (int) Assets.viewport.width, (int) Assets.viewport.height);
        guiCam.update();
        batcher.setProjectionMatrix(guiCam.combined);

        // The splash is drawn opaque without blending, then blending is turned back on for the
        // text drawn over it.
        batcher.disableBlending();
        batcher.begin();


        batcher.draw(Assets.gamesplash, 0, 0);

        batcher.enableBlending();

        // With a 12-character title, cutting 6 leaves "Debug ", so the last word blinks every half
        // second.
        Assets.titleFont.draw(batcher, blinkChars ? "Debug Screen" : "Debug Screen".substring(0, "Debug Screen".length() - 6), 125, 450);
        // The shared font is shrunk for the menu items and put back to 1 at the end of draw, so
        // other screens using it keep their normal size.
        Assets.gameFont.getData().setScale(.75f, .75f);
        menu.draw(batcher, 125, 50, 450, 275);


        // Touch bounds are measured from the text on the first frame it is drawn
        GlyphLayout tx;
        if (lifeTimeToggleRect == null) {
            tx = Assets.gameFont.draw(batcher, "Lifetime MSG", lifeTimeTogglePos.x, lifeTimeTogglePos.y);
            // The text hangs down from its y, so the rectangle spans from y minus the measured
            // height up to y.
            lifeTimeToggleRect = new Rectangle(lifeTimeTogglePos.x, lifeTimeTogglePos.y - tx.height, tx.width, tx.height);
        } else {
            tx = Assets.gameFont.draw(batcher, "Lifetime MSG" + (Debug.LIFETIME_DEBUG_MSGS ? "ON" : "OFF"), lifeTimeTogglePos.x, lifeTimeTogglePos.y);
        }

        if (debug4Rect == null) {
            tx = Assets.gameFont.draw(batcher, "DEBUG4", debug4Pos.x, debug4Pos.y);
            debug4Rect = new Rectangle(debug4Pos.x, debug4Pos.y - tx.height, tx.width, tx.height);
        } else {
            tx = Assets.gameFont.draw(batcher, "DEBUG4", debug4Pos.x, debug4Pos.y);

        }

        if (debug2Rect == null) {
            tx = Assets.gameFont.draw(batcher, "DEBUG2", debug2Pos.x, debug2Pos.y);
            debug2Rect = new Rectangle(debug2Pos.x, debug2Pos.y - tx.height, tx.width, tx.height);
        } else {
            tx = Assets.gameFont.draw(batcher, "DEBUG2", debug2Pos.x, debug2Pos.y);

        }

        if (debug1Rect == null) {
            tx = Assets.gameFont.draw(batcher, "DEBUG2", debug1Pos.x, debug1Pos.y);
            debug1Rect = new Rectangle(debug1Pos.x, debug1Pos.y - tx.height, tx.width, tx.height);
        } else {
            tx = Assets.gameFont.draw(batcher, "DEBUG2", debug1Pos.x, debug1Pos.y);

        }

        if (mainMenuBounds == null) {
            tx = Assets.gameFont.draw(batcher, "return to main menu", mainMenuPos.x, mainMenuPos.y);
            mainMenuBounds = new Rectangle(mainMenuPos.x, mainMenuPos.y - tx.height, tx.width, tx.height);
        } else {
            tx = Assets.gameFont.draw(batcher, "return to main menu", mainMenuPos.x, mainMenuPos.y);
        }


        batcher.end();
        Assets.gameFont.getData().setScale(1, 1);
    }

    @Override
    public void resize(int width, int height) {
        float aspectRatio = (float) width / (float) height;
        float scale = 1f;
        Vector2 crop = new Vector2(0f, 0f);

        // Letterbox the 800x480 world into the window
        if (aspectRatio > Assets.SCREEN_ASPECT_RATIO) {
            // Wider window: fit the height and centre horizontally; for example, 1000x480 gives
            // scale 1 and crop.x (1000 - 800) / 2 = 100.
            scale = (float) height / Assets.SCREEN_HEIGHT;
            crop.x = (width - (Assets.SCREEN_WIDTH * scale)) / 2f;
        } else if (aspectRatio < Assets.SCREEN_ASPECT_RATIO) {
            // Taller window: fit the width and centre vertically with equal bars above and below.
            scale = (float) width / Assets.SCREEN_WIDTH;
            crop.y = (height - (Assets.SCREEN_HEIGHT * scale)) / 2f;
        } else {
            scale = (float) width / Assets.SCREEN_WIDTH;
        }

        float w = Assets.SCREEN_WIDTH * scale;
        float h = Assets.SCREEN_HEIGHT * scale;
        // The viewport is created on the first resize and updated in place afterwards;
        // Game.setScreen calls resize after show, so it exists before the first render.
        if (Assets.viewport == null) {
            Assets.viewport = new Rectangle(crop.x, crop.y, w, h);
        } else {
            Assets.viewport.set(crop.x, crop.y, w, h);
        }
    }

    @Override
    public void show() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + this.getClass().getSimpleName() + " show() ");
    }

    @Override
    public void hide() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + this.getClass().getSimpleName() + " hide() ");
    }

    @Override
    public void pause() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + this.getClass().getSimpleName() + " pause() ");
    }

    @Override
    public void resume() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + this.getClass().getSimpleName() + " resume() ");
    }

    @Override
    public void dispose() {
        Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + this.getClass().getSimpleName() + " dispose() ");
        // Frees the batch created in the constructor.
        batcher.dispose();
    }

}
