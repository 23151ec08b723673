package com.zalbelix.games.missilealert.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.Assets;

/**
 * Three phases: the previous screen fades under rising static, the static plays on alone, then the
 * next screen shows through fading static before it takes over.
 */
public class StaticTransition implements Screen {

    // Used to know when the graphics of the screen transition are setup.
    private boolean gfxSetup = false;
    Game game;
    OrthographicCamera guiCam;
    SpriteBatch batcher;
    Screen previous;
    Screen next;
    float previousAlpha;
    float nextAlpha;
    int staticNum;
    Sprite staticSprite;
    private float staticTime;
    Vector3 touchPoint;

    /**
     * StaticTransition, fades the previous screen out and then fades the next screen in. It also supports static animations.
     *
     * @param previous The previous screen that will be faded out.
     * @param next     The next screen to transition to once the previous screen is no longer visible.
     */
    public StaticTransition(Game game, Screen previous, Screen next) {
        this.game = game;
        this.previous = previous;
        this.next = next;
        // Both alphas count down from 1 to 0. The static's alpha is 1 - previousAlpha while fading
        // out and nextAlpha while fading in.
        previousAlpha = 1f;
        staticTime = 0;
        nextAlpha = 1f;
        staticNum = 0;
        // The sound starts when the transition is built, not when it is first shown.
        Assets.playSound(Assets.staticSound);
    }

    // Setup graphics to reduce constructor overhead.
    private void gfxSetup() {
        guiCam = new OrthographicCamera(Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
        guiCam.position.set(Assets.SCREEN_WIDTH / 2, Assets.SCREEN_HEIGHT / 2, 0);
        batcher = new SpriteBatch();
        staticSprite = new Sprite(Assets.static1);
        staticSprite.setBounds(0, 0, Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
        gfxSetup = true;
    }

    @Override
    public void render(float delta) {
        if (!gfxSetup) {
            gfxSetup();
        }
        GL20 gl = Gdx.gl;
        Gdx.gl.glViewport((int) Assets.viewport.x, (int) Assets.viewport.y, (int) Assets.viewport.width, (int) Assets.viewport.height);
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        guiCam.update();
        batcher.setProjectionMatrix(guiCam.combined);

        if (previousAlpha > 0) {
            // Fade the previous screen out under the static.
            staticTime += delta;
            // At triple speed the fade lasts about a third of a second: at 60 fps it drops 0.05
            // per frame, so 20 frames.
            previousAlpha -= (delta * 3);
            if (previousAlpha < 0) {
                previousAlpha = 0;
            }
            // The previous screen's render still runs its update, so that screen still sees input
            // during the fade.
            previous.render(delta);
            batcher.begin();
            staticSprite.setRegion(Assets.staticAnimation.getKeyFrame(staticTime, true));
            staticSprite.draw(batcher, 1f - previousAlpha);
            batcher.end();
        } else if (staticTime < 0.5f) {
            staticTime += delta * 3;
            batcher.begin();
            staticSprite.setRegion(Assets.staticAnimation.getKeyFrame(staticTime, true));
            staticSprite.draw(batcher);
            batcher.end();
        } else if (nextAlpha > 0) {
            staticTime += delta;
            nextAlpha -= (delta * 3);
            if (nextAlpha < 0) {
                nextAlpha = 0;
            }
            // Fade the next screen in from under the static.
            next.render(delta);
            batcher.begin();
            staticSprite.setRegion(Assets.staticAnimation.getKeyFrame(staticTime, true));
            staticSprite.draw(batcher, nextAlpha);
            batcher.end();
        } else {
            // One last frame of next, then control passes to it; Game.setScreen hides this screen
            // and shows and resizes next, and MissileAlert then disposes this screen.
            next.render(delta);
            // Transition finished, hand control to the next screen.
            game.setScreen(next);
        }
    }

    /**
     * While the transition is active only it receives resize, so it keeps the shared
     * Assets.viewport current for both screens.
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
        if (Assets.viewport == null) {
            Assets.viewport = new Rectangle(crop.x, crop.y, w, h);
        } else {
            Assets.viewport.set(crop.x, crop.y, w, h);
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Releases the batch and the previous screen, which only this transition still renders.
     */
    @Override
    public void dispose() {
        batcher.dispose();
        previous.dispose();
    }
}
