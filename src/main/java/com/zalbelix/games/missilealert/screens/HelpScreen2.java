/*
 * Shows the second help page: the same typed caption and ground scene as HelpScreen1, plus three
 * enemy warheads that fly in from the top edge toward points right of the screen's centre.
 * update() places the missiles on its first call, advances the typing and blink timers, and moves
 * the missiles until one of them reports AT_TARGET. draw() renders the scene and the warhead
 * sprites; once the missiles stop, it adds blinking green outlines around each missile's bounds. A
 * tap hands the same missile array to HelpScreen3, and the back key saves preferences and returns
 * to the main menu through a StaticTransition.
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
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.Assets;
import com.zalbelix.games.missilealert.Debug;
import com.zalbelix.games.missilealert.NinePatchMenu;
import com.zalbelix.games.missilealert.gameobjects.EnemyICBM;

public class HelpScreen2 implements Screen {
	
	String line1 = "Enemy missiles";
	String line2 = "will try to";
	/**
	 * The trailing underscore is the character that blinks once typing is done.
	 */
	String line3 = "destroy a city_";
	private SpriteBatch batcher;
	private NinePatch helpBG;
	private Game game;
	private OrthographicCamera guiCam;
	private int blinkChars,line1_charPosition,line2_charPosition,line3_charPosition;
	private float stateTime;
	ShapeRenderer shapeRen;
	/**
	 * Missile positions and bounds are in meters and are multiplied by PIXELS_PER_METER when
	 * drawn.
	 */
	EnemyICBM incoming[];
	/**
	 * missilesDeployed is set on the first update; missilesAtTarget stops all missile movement
	 * once any one missile arrives.
	 */
	boolean missilesDeployed, missilesAtTarget;
	/**
	 * One sprite is reused for every missile and is repositioned and rotated before each draw.
	 */
	Sprite icbmSprite;
	private boolean transitionInProgress;
	
	public HelpScreen2(Game gam) {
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
		incoming = new EnemyICBM[3];
		incoming[0] = new EnemyICBM();
		incoming[1] = new EnemyICBM();
		incoming[2] = new EnemyICBM();
		missilesDeployed = false;
		missilesAtTarget = false;
		icbmSprite = new Sprite(Assets.warhead);
		
		// Lets the Android back key be read through isKeyPressed here instead of leaving the app.
		Gdx.input.setCatchBackKey(true);
		transitionInProgress = false;
		Debug.CURRENT_SCREEN = this.getClass().getSimpleName();
	}

	@Override
	public void render(float delta) {
		update(delta);
		draw(delta);
		

	}
	
	private void update(float delta) {
		stateTime += delta;
		// Runs only on the first update. Origins sit on the top edge 50, 100 and 150 pixels left
		// of the right edge, and targets sit 200, 250 and 250 pixels left of it at half height
		// plus 45, plus 50 and minus 80. Every pixel value is converted to meters with
		// METERS_PER_PIXEL before setOriginAndTarget.
		if (!missilesDeployed) {
			missilesDeployed = (!missilesDeployed) ? true : false;
			incoming[0].setOriginAndTarget(new Vector3((Assets.SCREEN_WIDTH-50)*Assets.METERS_PER_PIXEL, Assets.SCREEN_HEIGHT*Assets.METERS_PER_PIXEL, 0f),
					new Vector3((Assets.SCREEN_WIDTH-200)*Assets.METERS_PER_PIXEL, ((Assets.SCREEN_HEIGHT/2)+45f)*Assets.METERS_PER_PIXEL, 0f));
			incoming[1].setOriginAndTarget(new Vector3((Assets.SCREEN_WIDTH-100)*Assets.METERS_PER_PIXEL, Assets.SCREEN_HEIGHT*Assets.METERS_PER_PIXEL, 0f),
					new Vector3((Assets.SCREEN_WIDTH-250)*Assets.METERS_PER_PIXEL, ((Assets.SCREEN_HEIGHT/2)+50f)*Assets.METERS_PER_PIXEL, 0f));
			incoming[2].setOriginAndTarget(new Vector3((Assets.SCREEN_WIDTH-150)*Assets.METERS_PER_PIXEL, Assets.SCREEN_HEIGHT*Assets.METERS_PER_PIXEL, 0f),
					new Vector3((Assets.SCREEN_WIDTH-250)*Assets.METERS_PER_PIXEL, ((Assets.SCREEN_HEIGHT/2)-80f)*Assets.METERS_PER_PIXEL, 0f));
			
		}
		// Typing advances one character per frame that comes more than 0.05 s after the last step,
		// filling the lines in order; line1 has 14 characters, so it needs at least 14 such steps.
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
		}
		// Missiles move only until the first one reaches AT_TARGET; the break then skips any later
		// missile on that frame, and the flag keeps all three still from then on.
		if (missilesDeployed && !missilesAtTarget)
		{
			for (int i = 0; i < incoming.length; i++) {
				incoming[i].update(delta);
				if (incoming[i].missileState == EnemyICBM.State.AT_TARGET){
					missilesAtTarget = true;
					break;
				}
			}
		}
		// Passes the live missile array rather than new missiles; any tap moves on at once.
		if (Gdx.input.justTouched()) {
			game.setScreen(new HelpScreen3(game, incoming));
		}
		// The flag lets only the first frame with back pressed save preferences and start the
		// transition to the main menu.
		if (Gdx.input.isKeyPressed(Keys.BACK) && !transitionInProgress) {
			transitionInProgress = true;
			Assets.savePrefs();
			game.setScreen(new StaticTransition(game, this, new MainMenuScreen(game)));
		}
	}
	
	private void draw(float delta) {
		GL20 gl = Gdx.gl;
		// Unlike HelpScreen1, this screen clears the buffer on every frame.
		gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glViewport((int) Assets.viewport.x, (int) Assets.viewport.y,
				(int) Assets.viewport.width, (int) Assets.viewport.height);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		guiCam.update();
		batcher.setProjectionMatrix(guiCam.combined);
		batcher.disableBlending();
		batcher.begin();
		batcher.draw(Assets.gameBackground, 0, 0);
		batcher.enableBlending();
		helpBG.draw(batcher, 25, Assets.SCREEN_HEIGHT-224, Assets.SCREEN_WIDTH/2+60, 200);

		Assets.gameFont.draw(batcher, line1.subSequence(0, line1_charPosition)+(line1_charPosition != 0 && line1_charPosition < line1.length() ? "_" : "")
				, 50, Assets.SCREEN_HEIGHT-50);
		Assets.gameFont.draw(batcher, line2.subSequence(0, line2_charPosition)+(line2_charPosition != 0 && line2_charPosition < line2.length() ? "_" : "")
				, 50, Assets.SCREEN_HEIGHT-100);
		// Subtracting blinkChars hides line3's final underscore on alternate half-second ticks; it
		// stays 0 while typing, so the end index never drops below 0.
		Assets.gameFont.draw(batcher, line3.subSequence(0, line3_charPosition-blinkChars)+(line3_charPosition != 0 && line3_charPosition < line3.length() ? "_" : "")
				, 50, Assets.SCREEN_HEIGHT-150);
		if (line3_charPosition == line3.length()) {
			Assets.gameFont.draw(batcher, "next ->", Assets.SCREEN_WIDTH-200, Assets.SCREEN_HEIGHT-50);
		}

		batcher.draw(Assets.gameBackground_grass, 0 , 0);
		batcher.draw(Assets.launcher, Assets.SCREEN_WIDTH/2 - (18), 10);
		batcher.draw(Assets.launcher, 0, 10);
		batcher.draw(Assets.launcher, Assets.SCREEN_WIDTH - (18*2) - (Assets.launcher.getRegionWidth() / 2f), 10);
		batcher.draw(Assets.city, Assets.SCREEN_WIDTH / 6 - (Assets.city.getRegionWidth() / 2f), 0);
		batcher.draw(Assets.city, (Assets.SCREEN_WIDTH / 6) * 2 - (Assets.city.getRegionWidth() / 2f), 0);
		batcher.draw(Assets.city, (Assets.SCREEN_WIDTH / 6) * 4 - (Assets.city.getRegionWidth() / 2f), 0);
		batcher.draw(Assets.city, (Assets.SCREEN_WIDTH / 6) * 5 - (Assets.city.getRegionWidth() / 2f), 0);
		batcher.end();
		// Missiles are drawn in a second batch pass after the scene, so they appear over the
		// panel, grass and cities.
		if (missilesDeployed) {
			batcher.begin();
			for(int i = 0; i< incoming.length;i++)
			{	icbmSprite.setRegion(Assets.warhead);
				icbmSprite.setOrigin(icbmSprite.getWidth() / 2,icbmSprite.getHeight() / 2);
				icbmSprite.setRotation(90+incoming[i].angle);
				icbmSprite.setPosition(incoming[i].position.x*Assets.PIXELS_PER_METER-icbmSprite.getWidth()/2,
						incoming[i].position.y*Assets.PIXELS_PER_METER-icbmSprite.getHeight()/2);
				icbmSprite.draw(batcher);
			}
			batcher.end();
		}
		// Once the missiles stop, each one's bounds are outlined in green on the frames where the
		// underscore shows, with each rectangle converted from meters to pixels.
		if (missilesAtTarget && blinkChars == 0) {
			shapeRen.setProjectionMatrix(guiCam.combined);
			shapeRen.begin(ShapeType.Line);
			shapeRen.setColor(Color.GREEN);
			for (int i = 0; i<incoming.length;i++) {
				shapeRen.rect(incoming[i].bounds.x*Assets.PIXELS_PER_METER, incoming[i].bounds.y*Assets.PIXELS_PER_METER, incoming[i].bounds.width*Assets.PIXELS_PER_METER, incoming[i].bounds.height*Assets.PIXELS_PER_METER);
			}
			shapeRen.end();
		}		
	}

	/**
	 * Same letterbox calculation as HelpScreen1, writing the static Assets.viewport. A window
	 * taller than the virtual aspect, such as a virtual 800x480 screen in a 1080x1920 window,
	 * gives a scale of 1080/800 = 1.35, h = 648 and crop.y = (1920 - 648)/2 = 636.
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
		
		if (Assets.viewport == null) {
			Assets.viewport = new Rectangle(crop.x, crop.y, w, h);
		}
		else {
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

	/**
	 * Disposes only the batch and the shape renderer this screen created; helpBG comes from
	 * NinePatchMenu.getInstance().
	 */
	@Override
	public void dispose() {
		Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + this.getClass().getSimpleName() + " dispose() ");
		batcher.dispose();
		shapeRen.dispose();
	}

}
