/*
 * Gives every test a freshly created game on a headless backend, plus helpers to run frames, turn
 * touches in game coordinates into window input, wait for a screen and read private fields. The
 * backend and the GL and Graphics mocks are made once per JVM, guarded by the static graphics
 * field. Input, preferences, the random seed, the game, the font spies and the sound mocks are
 * renewed before every test, and tests that call startGame mid-test get the same reset.
 */
package com.zalbelix.games.missilealert;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.zalbelix.games.missilealert.desktop.AdServiceStandIn;
import com.zalbelix.games.missilealert.screens.GameScreen;
import com.zalbelix.games.missilealert.screens.MainMenuScreen;

import java.lang.reflect.Field;
import java.nio.IntBuffer;

import org.junit.Before;

/**
 * Runs the real game headless: GL20, Graphics and Input are mocked, the fonts are spied so the
 * text drawn can be checked, and the sounds and music are mocks so their plays can be counted.
 * Frames last 1/30 s; touches are given in the game's 800x480 coordinates.
 */
public abstract class GameTestBase {
    /**
     * Also returned as Graphics' delta time, so each render advances the game by exactly one
     * frame.
     */
    protected static final float DELTA = 1 / 30f;
    private static Graphics graphics;
    protected Input input;
    protected AdServiceStandIn ads;
    protected MissileAlert game;

    @Before
    public void startGame() {
        if (graphics == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // A negative rate keeps the headless loop from rendering on its own, so time moves
            // only when a test calls render.
            config.updatesPerSecond = -1;
            new HeadlessApplication(new ApplicationAdapter() {}, config);
            GL20 gl = mock(GL20.class);
            // Nonzero handles and a status of 1 for compile and link let shader programs build on
            // the mock; other program queries read 0.
            when(gl.glCreateShader(anyInt())).thenReturn(1);
            when(gl.glCreateProgram()).thenReturn(1);
            doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
            doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, (int) call.getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0))
                    .when(gl).glGetProgramiv(anyInt(), anyInt(), any());
            Gdx.gl = Gdx.gl20 = gl;
            graphics = mock(Graphics.class);
            when(graphics.getDeltaTime()).thenReturn(DELTA);
            Gdx.graphics = graphics;
        }
        // The window starts at the game's own size, so the viewport needs no letterbox.
        windowSize(800, 480);
        input = mock(Input.class);
        Gdx.input = input;
        // Cleared and flushed so scores and settings saved by one test never reach the next.
        Gdx.app.getPreferences("MissileAlert").clear();
        Gdx.app.getPreferences("MissileAlert").flush();
        Debug.LIFETIME_DEBUG_MSGS = true;
        Assets.random.setSeed(7);
        ads = spy(new AdServiceStandIn());
        game = new MissileAlert(ads);
        game.create();
        // Wrapped after create has loaded the fonts; assertDrawn checks draw calls on these spies.
        Assets.gameFont = spy(Assets.gameFont);
        Assets.titleFont = spy(Assets.titleFont);
        // Each public Sound field in Assets is static, hence the null owner, and gets its own
        // mock.
        for (Field f : Assets.class.getFields()) {
            if (f.getType() == Sound.class) set(null, f, mock(Sound.class));
        }
        Assets.music = mock(Music.class);
    }

    protected void windowSize(int width, int height) {
        // Only the reported size changes; tests that want a resize call game.resize themselves.
        when(graphics.getWidth()).thenReturn(width);
        when(graphics.getHeight()).thenReturn(height);
    }

    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.render();
        }
    }

    protected void seconds(float seconds) {
        // Rounded up: 0.3 s is 9 frames and 1.3 s is 39.
        frames((int) Math.ceil(seconds / DELTA));
    }

    /** One frame with a touch at (x, y) of the 800x480 game area, y up, mapped into the window. */
    protected void touch(float x, float y) {
        // Scales from 800x480 into the viewport; y is flipped because window input counts from the
        // top. With viewport (0, 60, 800, 480) in a 600-high window, (100, 300) becomes (100,
        // 240).
        int windowX = (int) (Assets.viewport.x + x * Assets.viewport.width / 800);
        int windowY = (int) (graphics.getHeight() - Assets.viewport.y - y * Assets.viewport.height / 480);
        when(input.getX()).thenReturn(windowX);
        when(input.getY()).thenReturn(windowY);
        // Held for exactly one render, then released so later frames see no touch.
        when(input.justTouched()).thenReturn(true);
        when(input.isTouched()).thenReturn(true);
        game.render();
        when(input.justTouched()).thenReturn(false);
        when(input.isTouched()).thenReturn(false);
    }

    /** One frame with the key held. */
    protected void press(int key) {
        when(input.isKeyPressed(key)).thenReturn(true);
        game.render();
        when(input.isKeyPressed(key)).thenReturn(false);
    }

    /** Renders until the game shows a screen of the class, through any transition. */
    protected <T extends Screen> T waitFor(Class<T> type) {
        // At most 120 frames (4 s), then the assertion reports the screen actually shown.
        for (int i = 0; i < 120 && !type.isInstance(game.getScreen()); i++) {
            game.render();
        }
        assertTrue("expected " + type.getSimpleName() + " but was " + game.getScreen(), type.isInstance(game.getScreen()));
        return type.cast(game.getScreen());
    }

    /** Main menu to a running level 1. */
    protected GameScreen startPlay() {
        waitFor(MainMenuScreen.class);
        frames(1);
        touch(160, 290);
        GameScreen screen = waitFor(GameScreen.class);
        // Skips the countdown, so the level is running when this returns.
        touch(400, 240);
        return screen;
    }

    /** Spends every enemy missile the level has left to launch. */
    protected static void spendEnemyMissiles(World world) {
        // Counts launches without creating any missile, so nothing is left in flight.
        while (world.getGameStats().enemyMissilesLeft() > 0) {
            world.getGameStats().enemyMissileDeployed();
        }
    }

    protected World world(GameScreen screen) {
        return field(screen, "world");
    }

    protected static void assertDrawn(BitmapFont font, String text) {
        // Matches draw(batch, text, x, y) with the exact text, wherever it was drawn.
        verify(font, atLeastOnce()).draw(any(), eq(text), anyFloat(), anyFloat());
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            // Looks only in the object's own class, not in its superclasses.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures.
            throw new AssertionError(e);
        }
    }

    protected static void set(Object owner, Field f, Object value) {
        try {
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
