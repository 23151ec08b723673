/*
 * Shows the first page of a help sequence: three caption lines are typed out one character at a
 * time over a fixed scene of background, grass, three launchers and four cities. Once all text is
 * typed, the last line's trailing underscore blinks and green outlines flash around the cities in
 * step with it. render() runs update() and then draw() each frame; update() advances the counters
 * and flags that draw() reads to decide how much text and which highlights to show. A tap opens
 * HelpScreen2, and the back key saves preferences and returns to the main menu through a
 * StaticTransition.
 */
package com.zalbelix.games.missilealert.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.zalbelix.games.missilealert.Assets;
import com.zalbelix.games.missilealert.Debug;
import com.zalbelix.games.missilealert.MissileAlert;
import com.zalbelix.games.missilealert.NinePatchMenu;

public class HelpScreen1 implements Screen {
	
	/**
	 * The underscore that ends line3 is the character that blinks once typing is done.
	 */
	String line1 = "Protect the";
	String line2 = "cities from";
	String line3 = "the enemy_";
	private SpriteBatch batcher;
	private NinePatch helpBG;
	private Game game;
	private OrthographicCamera guiCam;
	/**
	 * The charPosition fields count how many characters of each line are shown; blinkChars is 0 or
	 * 1 and is subtracted from line3's visible length, so 1 hides its final underscore.
	 */
	private int blinkChars,line1_charPosition,line2_charPosition,line3_charPosition;
	/**
	 * Seconds since the last typing step or blink toggle; it is reset to 0 each time one happens.
	 */
	private float stateTime;
	ShapeRenderer shapeRen;
	/**
	 * Set on the first blink toggle and never cleared, so the city outlines start only after all
	 * text is typed.
	 */
	private boolean textFinished;
	/**
	 * When false, the next draw() skips clearing the colour buffer and sets this back to true.
	 */
	boolean doClear;
	/**
	 * The back key reads as pressed on several frames in a row, so this flag lets only the first
	 * of them start a transition.
	 */
	private boolean transitionInProgress;
	
	public HelpScreen1(Game gam) {
		batcher = new SpriteBatch();
		helpBG = NinePatchMenu.getInstance();
		game = gam;
		guiCam = new OrthographicCamera(Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
		guiCam.position.set(Assets.SCREEN_WIDTH/2, Assets.SCREEN_HEIGHT/2, 0);
		blinkChars = 0;
		line1_charPosition = 0;
		line2_charPosition = 0;
		line3_charPosition = 0;
		stateTime = 0;
		shapeRen = new ShapeRenderer();
		textFinished = false;
		doClear = true;
		transitionInProgress = false;
		
		// Lets the Android back key be read through isKeyPressed here instead of leaving the app.
		Gdx.input.setCatchBackKey(true);
		// Records the screen name for Debug, then casts game to MissileAlert, which fails for any
		// other Game, to call showAds(false) on its handler.
		Debug.CURRENT_SCREEN = this.getClass().getSimpleName();
		((MissileAlert) game).getHandler().showAds(false);
	}

	@Override
	public void render(float delta) {
		update(delta);
		draw(delta);
		

	}
	
	/**
	 * Typing fills line1, then line2, then line3, one character per frame that comes more than
	 * 0.05 s after the last step. The 0.5 s blink branch is reached only after all three lines are
	 * full, because any earlier frame with stateTime above 0.05 is taken by a typing branch. For
	 * example, the 11 characters of line1 need at least 11 such steps, so at least 0.55 s.
	 */
	private void update(float delta) {
		stateTime += delta;
		if (stateTime > 0.05f && line1_charPosition < line1.length()) {
			stateTime = 0;
			line1_charPosition++;
		}
		else if (stateTime > 0.05f && line2_charPosition < line2.length()) {
			stateTime = 0;
			line2_charPosition++;
		}
		else if (stateTime > 0.05f && line3_charPosition < line3.length()) {
			stateTime = 0;
			line3_charPosition++;
		}
		else if (stateTime > 0.5) {
			stateTime = 0;
			blinkChars = (blinkChars == 0) ? 1 : 0;
			// Only flips textFinished from false to true.
			if (!textFinished) textFinished = (!textFinished) ? true : false;		
		}
		// Any tap moves on, whether or not typing has finished.
		if (Gdx.input.justTouched()) {
			game.setScreen(new HelpScreen2(game));
		}
		if (Gdx.input.isKeyPressed(Keys.BACK) && !transitionInProgress) {
			transitionInProgress = true;
			Assets.savePrefs();
			game.setScreen(new StaticTransition(game, this, new MainMenuScreen(game)));
		}
	}
	
	private void draw(float delta) {
		GL20 gl = Gdx.gl;
		Gdx.gl.glViewport((int) Assets.viewport.x, (int) Assets.viewport.y,
				(int) Assets.viewport.width, (int) Assets.viewport.height);
		// show() sets doClear to false, so the first frame drawn after the screen is shown leaves
		// the buffer uncleared; every later frame clears to black.
		if (doClear) {
			gl.glClearColor(0, 0, 0, 1);
			gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		}
		else {
			doClear = true;
		}
		guiCam.update();
		batcher.setProjectionMatrix(guiCam.combined);
		// The full-screen background is drawn with blending off; blending is turned back on for
		// the panel, text and sprites drawn over it.
		batcher.disableBlending();
		batcher.begin();
		batcher.draw(Assets.gameBackground, 0, 0);
		batcher.enableBlending();
		helpBG.draw(batcher, 25, Assets.SCREEN_HEIGHT-224, Assets.SCREEN_WIDTH/2+60, 200);

		// A partly typed line gets a trailing underscore as a cursor, so line1_charPosition 4
		// gives "Prot_"; an empty or finished line gets none.
		Assets.gameFont.draw(batcher, line1.subSequence(0, line1_charPosition)+(line1_charPosition != 0 && line1_charPosition < line1.length() ? "_" : "")
				, 50, Assets.SCREEN_HEIGHT-50);
		Assets.gameFont.draw(batcher, line2.subSequence(0, line2_charPosition)+(line2_charPosition != 0 && line2_charPosition < line2.length() ? "_" : "")
				, 50, Assets.SCREEN_HEIGHT-100);
		// Subtracting blinkChars drops the final underscore on alternate half-second ticks once
		// line3 is complete; blinkChars stays 0 while typing, so the end index never goes below 0.
		Assets.gameFont.draw(batcher, line3.subSequence(0, line3_charPosition-blinkChars)+(line3_charPosition != 0 && line3_charPosition < line3.length() ? "_" : "")
				, 50, Assets.SCREEN_HEIGHT-150);
		if (line3_charPosition == line3.length()) {
			Assets.gameFont.draw(batcher, "next ->", Assets.SCREEN_WIDTH-200, Assets.SCREEN_HEIGHT-50);
		}

		batcher.draw(Assets.gameBackground_grass, 0 , 0);
		batcher.draw(Assets.launcher, Assets.SCREEN_WIDTH/2 - (18), 10);
		batcher.draw(Assets.launcher, 0, 10);
		batcher.draw(Assets.launcher, Assets.SCREEN_WIDTH - (18*2) - (Assets.launcher.getRegionWidth() / 2f), 10);
		// Cities are centred at 1/6, 2/6, 4/6 and 5/6 of the screen width by subtracting half the
		// region width.
		batcher.draw(Assets.city, Assets.SCREEN_WIDTH / 6 - (Assets.city.getRegionWidth() / 2f), 0);
		batcher.draw(Assets.city, (Assets.SCREEN_WIDTH / 6) * 2 - (Assets.city.getRegionWidth() / 2f), 0);
		batcher.draw(Assets.city, (Assets.SCREEN_WIDTH / 6) * 4 - (Assets.city.getRegionWidth() / 2f), 0);
		batcher.draw(Assets.city, (Assets.SCREEN_WIDTH / 6) * 5 - (Assets.city.getRegionWidth() / 2f), 0);
		batcher.end();
		// The batch is ended first because ShapeRenderer runs its own begin/end. Each 32-pixel
		// square is centred on a city's x position and blinks in phase with the underscore.
		if (blinkChars == 0 && textFinished) {
			shapeRen.setProjectionMatrix(guiCam.combined);
			shapeRen.begin(ShapeType.Line);
			shapeRen.setColor(Color.GREEN);
			shapeRen.rect(Assets.SCREEN_WIDTH / 6 - (32 / 2), 0, 32, 32);
			shapeRen.rect((Assets.SCREEN_WIDTH / 6) * 2 - (32 / 2), 0, 32, 32);
			shapeRen.rect((Assets.SCREEN_WIDTH / 6) * 4 - (32 / 2), 0, 32, 32);
			shapeRen.rect((Assets.SCREEN_WIDTH / 6) * 5- (32 / 2), 0, 32, 32);
			shapeRen.end();
		}		
	}

	/**
	 * Fits the virtual screen into the window at its own aspect ratio and centres it, leaving bars
	 * on the longer side. For a virtual 800x480 screen in a 1920x1080 window, 1.78 exceeds 1.67,
	 * so the scale is 1080/480 = 2.25, w = 1800, h = 1080 and crop.x = (1920 - 1800)/2 = 60.
	 */
	@Override
	public void resize(int width, int height) {
		float scaledSize;
		float aspectRatio = (float) width / (float) height;
		Vector2 crop = new Vector2(0f, 0f);

		if (aspectRatio > Assets.SCREEN_ASPECT_RATIO) {
			scaledSize = (float) height / (float) Assets.SCREEN_HEIGHT;
			crop.x = (width - Assets.SCREEN_WIDTH * scaledSize) / 2f;
		} else if (aspectRatio < Assets.SCREEN_ASPECT_RATIO) {
			scaledSize = (float) width / (float) Assets.SCREEN_WIDTH;
			crop.y = (height - Assets.SCREEN_HEIGHT * scaledSize) / 2f;
		} else {
			scaledSize = (float) width / (float) Assets.SCREEN_WIDTH;
		}

		float w = (float) Assets.SCREEN_WIDTH * scaledSize;
		float h = (float) Assets.SCREEN_HEIGHT * scaledSize;
		
		// Assets.viewport is a static rectangle that draw() applies; it is created on first use
		// and updated in place after that.
		if (Assets.viewport == null) {
			Assets.viewport = new Rectangle(crop.x, crop.y, w, h);
		}
		else {
			Assets.viewport.set(crop.x, crop.y, w, h);
		}

	}

	@Override
	public void show() {
		doClear = false;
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

	/**
	 * helpBG comes from NinePatchMenu.getInstance() and is not disposed here; only the batch and
	 * the shape renderer this screen created are disposed.
	 */
	@Override
	public void dispose() {
		Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + this.getClass().getSimpleName() + " dispose() ");
		batcher.dispose();
		shapeRen.dispose();
	}

}
