/*
 * Shows the credits over the splash image and waits for input. render calls update and then draw
 * each frame. update blinks the title cursor and handles touches and the back key, while draw
 * paints the text and, on its first frame, measures the touchable lines to build the rectangles
 * that update tests. A touch on the return line opens the main menu, the fifth touch on the first
 * credit line opens the debug screen, and the back key opens settings, each through a
 * StaticTransition. resize computes a letterboxed viewport stored in Assets.viewport, which both
 * drawing and touch mapping read.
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

public class CreditsScreen implements Screen {

	Sprite screenBuffer;
	
	private float stateTime = 0f;
	private boolean blinkChars = true;
	
	/**
	 * Null until the first draw measures the text; update ignores touches until then.
	 */
	private Rectangle debugBounds = null;
	private Rectangle mainMenuBounds = null;
	
	/**
	 * Counts touches on the first credit line; it never resets while this screen exists.
	 */
	private int touchCount = 0;
	
	/**
	 * Left position and y of the return line, in virtual screen units.
	 */
	private Vector2 mainMenuPos = new Vector2(150, 175);
	
	Game game;
	OrthographicCamera guiCam;
	SpriteBatch batcher;
	
  //9Patch Button for the Main Menu buttons
  	private NinePatch menu;
  	Vector3 touchPoint;
  	
  	/**
  	 * Set before the debug or settings transition so that input lasting several frames starts it
  	 * only once.
  	 */
  	private boolean transitionInProgress;
	
	public CreditsScreen(Game game) {
		this.game = game;
		guiCam = new OrthographicCamera(Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
		guiCam.position.set(Assets.SCREEN_WIDTH / 2, Assets.SCREEN_HEIGHT / 2, 0);
		batcher = new SpriteBatch();
		menu = NinePatchMenu.getInstance();
		touchPoint = new Vector3();
		// Catching the back and menu keys keeps the system from acting on them, so update can
		// handle BACK.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		
		transitionInProgress = false;
		
		Assets.loadPrefs();
		
		Debug.CURRENT_SCREEN = this.getClass().getSimpleName();
	}
	
	@Override
	public void render(float delta) {
		update(delta);
		draw(delta);
	}
	
	@Override
	public void resize(int width, int height) {
		// Letterboxes the fixed virtual screen: a wider window scales by height and centres
		// horizontally, and a taller one scales by width and centres vertically. With an 800x480
		// virtual screen, a 1600x900 window (ratio 1.78 > 1.67) gets scale 1.875, width 1500 and
		// crop.x 50.
		float aspectRatio = (float) width / (float) height;
		float scale;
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
		
		// Creates the viewport on the first resize and reuses it afterwards.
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
		batcher.dispose();

	}

	public void update(float delta) {
		stateTime += delta;
		// Flips the cursor every half second; stateTime resets to 0 instead of subtracting 0.5, so
		// the leftover time is dropped.
		if (stateTime > 0.5f) {
			stateTime = 0;
			blinkChars = !blinkChars;
		}
		
		if (Gdx.input.justTouched()) {
			if (mainMenuBounds != null) {
				// Unprojecting through the letterbox viewport puts the touch in the same virtual
				// coordinates as the rectangles built in draw.
				guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0)
						, Assets.viewport.x, Assets.viewport.y, Assets.viewport.width, Assets.viewport.height);
				
				if (CollisionTester.pointInRectangle(mainMenuBounds, touchPoint.x, touchPoint.y)) {
					//Sound
					Assets.playSound(Assets.selectSound);
					
					game.setScreen(new StaticTransition(this.game, this, new MainMenuScreen(this.game)));
				}
				
				//Hack to return to the debug screen
				if (CollisionTester.pointInRectangle(debugBounds, touchPoint.x, touchPoint.y)) {
					touchCount++;
					// Greater than 4 means the fifth touch and every later one.
					if (touchCount > 4) {
						if (!transitionInProgress) {
							transitionInProgress = true;
							game.setScreen(new StaticTransition(this.game, this, new DebugScreen(this.game)));
						}
					}
				}
			}
		}
		
		// Android Back key
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			if (!transitionInProgress) {
				transitionInProgress = true;
				game.setScreen(new StaticTransition(this.game, this, new SettingsScreen(this.game)));
			}
		}
	}

	public void draw(float delta) {
		GL20 gl = Gdx.gl;
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Drawing only into the letterbox rectangle leaves the crop bars in the cleared black.
		Gdx.gl.glViewport((int) Assets.viewport.x, (int) Assets.viewport.y, 
			    (int) Assets.viewport.width, (int) Assets.viewport.height);
		
		guiCam.update();
		batcher.setProjectionMatrix(guiCam.combined);
		
		// The splash is drawn opaque with blending off, then blending is turned back on for the
		// text and the menu panel.
		batcher.disableBlending();
		batcher.begin();
			batcher.draw(Assets.gamesplash, 0, 0);
		batcher.enableBlending();

		// Dropping the last underscore on alternate half seconds makes a blinking cursor.
		Assets.titleFont.draw(batcher, blinkChars ? "Missile alert_" : "Missile alert_".substring(0, "Missile alert_".length() - 1), 125, 450);
		menu.draw(batcher, 24, 130, 766, 190);
		// Font scale is shared state on Assets.gameFont: 0.55 for the credits, 0.75 for the return
		// line, and back to 1 after end so later draws use normal size.
		Assets.gameFont.getData().setScale(0.55f);
		
		if (debugBounds == null) {
			GlyphLayout tx = Assets.gameFont.draw(batcher, "Game created by Alex Sample alex@studio.example", 50, 300);
			Assets.gameFont.draw(batcher, "Game created by Alex Sample alex@studio.example", 50, 300);
			// The rectangle spans from y minus the text height up to y and is as wide as the
			// measured text, which is the area touches are tested against.
			debugBounds = new Rectangle(50, 300 - tx.height, tx.width, tx.height);
		} else {
			Assets.gameFont.draw(batcher, "Game created by Alex Sample alex@studio.example", 50, 300);
		}
				
		Assets.gameFont.draw(batcher, "Music: Mirage - Kevin MacLeod (incompetech.com)", 50, 275);
		Assets.gameFont.draw(batcher, "Thanks to libGDX, Robin, helpers.example,", 50, 250);
		Assets.gameFont.draw(batcher, "UserOne, UserTwo and the helpful people at boards.ie", 50, 225);
		
		Assets.gameFont.getData().setScale(0.75f, 0.75f);
		if (mainMenuBounds == null) {
			// Measuring and drawing happen in one call, so the rectangle matches the 0.75 scale in
			// force.
			GlyphLayout tx = Assets.gameFont.draw(batcher, "return to main menu", mainMenuPos.x, mainMenuPos.y);
			mainMenuBounds = new Rectangle(mainMenuPos.x, mainMenuPos.y - tx.height, tx.width, tx.height);
		} else {
			Assets.gameFont.draw(batcher, "return to main menu", mainMenuPos.x, mainMenuPos.y);
		}
		
		batcher.end();
		Assets.gameFont.getData().setScale(1.0f);
	}
}
