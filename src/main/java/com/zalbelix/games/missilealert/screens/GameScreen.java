/*
 * Runs a play session of consecutive levels as a state machine on currentState. render clamps
 * nothing itself but calls update, which sends the frame to one updateX method, and then draw,
 * which sends it to the matching presentX method. The world is drawn through WorldRenderer, with a
 * faded text overlay on top. READY counts down into RUNNING. RUNNING can go to PAUSED, GAME_OVER
 * or LEVEL_END, and LEVEL_END either builds the next level's World and returns to READY or ends
 * the game. stateTime is the timer shared by all states and is reset at each transition; resize
 * fills Assets.viewport, which every touch test relies on.
 */
package com.zalbelix.games.missilealert.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.Assets;
import com.zalbelix.games.missilealert.CollisionTester;
import com.zalbelix.games.missilealert.Debug;
import com.zalbelix.games.missilealert.GameStats;
import com.zalbelix.games.missilealert.MissileAlert;
import com.zalbelix.games.missilealert.World;
import com.zalbelix.games.missilealert.WorldRenderer;

public class GameScreen implements Screen {
	
	//For debugging only
	
	long timeBefore = 0;	
	/**
	 * FPSLogger only writes a line when log() is called every frame, which render does, and then
	 * at most about once a second.
	 */
	FPSLogger fps_logger = new FPSLogger();
	
	private Game game;
	
	/**
	 * Index into Assets.levels; only updateLevelEnd advances it, and only while a next entry
	 * exists.
	 */
	private int currentLevel; //starts from zero
	
	private World world;
	private SpriteBatch batcher;
	private WorldRenderer renderer;
	
	private final Vector3 touchPoint;
	
	GameState currentState;
	/**
	 * Remembered on entering PAUSED so that resuming returns to the state that was interrupted,
	 * READY or RUNNING.
	 */
	GameState lastState;
	
	/**
	 * Seconds spent in the current state; LEVEL_END also resets it after each tally step, so there
	 * it measures time since the last step.
	 */
	private float stateTime;
	private boolean countDown; //used in level end
	/**
	 * Snapshot of cities, unused missiles and score taken when the level ends; the tally moves the
	 * first two into tmpScore one at a time so the overlay can count up.
	 */
	private int tmpCityNum, tmpMissileRem, tmpScore;
	float deltaMin, deltaMax;
	boolean logDelta;
	private boolean newHighScore;
	/**
	 * Full-screen black sprite drawn at alpha 0.75 under every overlay so the text stays readable
	 * over the frozen world.
	 */
	private Sprite fade;
	/**
	 * Set once a StaticTransition to the main menu is created, so a touch or back key held over
	 * several frames cannot start a second one.
	 */
	private boolean transitionInProgress;

	/**
	 * Seconds spent in PAUSED; the back key is ignored until it passes 0.5.
	 */
	float pauseTime;
	/**
	 * Hit areas in gui-camera coordinates, built by presentPaused from the drawn text; null means
	 * the pause menu has not been drawn yet.
	 */
	Rectangle resumeOption;
	Rectangle mainMenuOption;
	
	enum GameState{
		READY,
		RUNNING,
		PAUSED,
		LEVEL_END,
		GAME_OVER
	}
	
	public GameScreen(Game game){ //constructor
		this.game = game;
		currentLevel = 0;
		world = new World(Assets.levels.get(currentLevel));
		batcher = new SpriteBatch();
		renderer = new WorldRenderer(batcher, world);
		touchPoint = new Vector3();
		currentState=GameState.READY;
		stateTime=0;
		countDown=false;
		deltaMin = 0f; deltaMax=0f; logDelta=false;
		// Catching the back key lets the update methods use it for pausing instead of the system
		// closing the app.
		Gdx.input.setCatchBackKey(true);
		fade = new Sprite(Assets.fadeBlack);
		fade.setBounds(0, 0, Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
		transitionInProgress=false;
		
		pauseTime =0.0f;
		resumeOption = null;
		mainMenuOption = null;
		
		Debug.CURRENT_SCREEN=getClass().getSimpleName();

	}
	
	@Override
	public void render(float delta) {
		
		//Debugging only part
		timeBefore = System.currentTimeMillis();
		
		// Extremes are only tracked while logDelta is true; nothing in this class sets it.
		if(logDelta){
			if(delta > deltaMax){
				deltaMax = delta;
			}
			else if(delta < deltaMin){
				deltaMin = delta;
			}
		}

		fps_logger.log();
		update(delta);
		draw(delta);
	}
	
	private void update(float delta) {
		// Caps a frame at 0.1 s so a long stall, such as after the app resumes, cannot advance the
		// world in one huge step; a 0.5 s hitch moves it only 0.1 s.
		if (delta > 0.1f)
			delta = 0.1f;

		switch (currentState) {
			case READY:
				updateReady(delta);
				break;
			case RUNNING:
				updateRunning(delta);
				break;
			case PAUSED:
				updatePaused(delta);
				break;
			case GAME_OVER:
				updateGameOver(delta);
				break;
			case LEVEL_END:
				updateLevelEnd(delta);
				break;
			default:
				break;
		}
	}
	
	private void updateReady(float delta) {
		
		//play sounds
		if(stateTime==0 && stateTime+delta > 0){
			Assets.playSound(Assets.countSound1);
		}
		else if(stateTime < 1 && stateTime+delta > 1){
			Assets.playSound(Assets.countSound1);
		}
		else if(stateTime < 2 && stateTime+delta > 2){
			Assets.playSound(Assets.countSound1);
		}
		else if(stateTime < 3 && stateTime+delta > 3){
			Assets.playSound(Assets.countSound2);
		}
			
		stateTime+=delta;
		
		// A touch skips the countdown. The frame that crosses 3 s plays the final sound and then
		// switches to RUNNING in the same call.
		if (Gdx.input.justTouched() || stateTime > 3f ) {
			currentState = GameState.RUNNING;
			((MissileAlert) game).getHandler().showAds(false);
			stateTime = 0;
			Gdx.input.setCatchBackKey(true);
		}
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
		}
	}
	
	private void updateLevelEnd(float delta) {
		stateTime+=delta;
		
		// After a one-second wait the tally moves one city, then one missile, into tmpScore every
		// 0.25 s. For example, 3 cities and 2 missiles take five steps. When both counts are zero,
		// countDown is cleared.
		if(countDown ){//counting down
			if(stateTime > 0.25f){
				if(tmpCityNum> 0){
					tmpCityNum --;
					tmpScore += GameStats.CITY_SAVED_SCORE;
					Assets.playSound(Assets.scorePing);
				}
				else if(tmpMissileRem> 0){
					tmpMissileRem --;
					tmpScore += GameStats.UNUSED_MISSILE_BONUS;
					Assets.playSound(Assets.scorePing);
				}
				else{
					countDown = false;
				}
				stateTime = 0f;
			}
		}
		else if(stateTime > 1.0f) {
			countDown = true; 
		}
	
		// A touch ends the level at any point, even mid-tally. The score carried forward comes
		// from world.getEndLevelScore, not from tmpScore.
		if(Gdx.input.justTouched()) {
			Assets.playSound(Assets.selectSound);
			int curScore = world.getEndLevelScore();
			this.world.setCurrentScore(curScore);
			if(currentLevel+1 < Assets.levels.size())
			{
				// Only the World is replaced; the batch and renderer are reused, so the renderer
				// must be pointed at the new world.
				world = new World(Assets.levels.get(currentLevel+1));
				world.setCurrentScore(curScore);
				renderer.world = world;
				// Asks the JVM to collect the previous World now rather than during play.
				System.gc(); //get rid of recently dereferenced level
				currentState = GameState.READY;
				stateTime = 0;
				countDown = false;
				currentLevel++;
			}
			else
			{				
				// On the last level the high-score check happens here; saving waits until the
				// player leaves the game-over screen.
				if(Assets.checkScore(world.getGameStats().getScore())){
					newHighScore=true;
				}else{
					newHighScore=false;
				}
				currentState = GameState.GAME_OVER;
				((MissileAlert) game).getHandler().showAds(true);
				stateTime =0.0f;
			}
		}		
	}
	
	private void updateGameOver(float delta) {
		stateTime+=delta;
		// The one-second guard stops the touch that ended play from also skipping this screen;
		// "next ->" appears at the same moment in presentGameOver.
		if (Gdx.input.justTouched() && stateTime > 1f) {
			if(newHighScore==true){
				Assets.addScore(world.getGameStats().getScore());
				Assets.savePrefs();
				newHighScore=false;
			}
			
			Assets.playSound(Assets.selectSound);
			game.setScreen(new StaticTransition(game,this,new MainMenuScreen(game)));
		}
	}
	
	private void updatePaused(float delta) {

		
		pauseTime+=delta;
		
		if (Gdx.input.justTouched() ) {
			// With no menu drawn yet there is nothing to hit, so any touch simply resumes.
			if(mainMenuOption == null){
				if(Assets.musicOn && Assets.music!=null){
					Assets.music.play();
				}
				currentState= lastState;
				if(lastState == GameState.RUNNING){
					((MissileAlert) game).getHandler().showAds(false);
				}
				Gdx.input.setCatchBackKey(true);
				pauseTime =0;
				mainMenuOption = null;
				resumeOption = null;
			}
			else{
				// Raw screen touches outside the letterboxed viewport are ignored. Inside it,
				// unproject maps the touch into gui coordinates so it can be compared with the
				// text rectangles.
				touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
				if(CollisionTester.pointInRectangle(Assets.viewport, touchPoint.x, touchPoint.y)) {
					renderer.guiCam.unproject(touchPoint.set(Gdx.input.getX(),
							Gdx.input.getY(), 0), Assets.viewport.x,
							Assets.viewport.y, Assets.viewport.width,
							Assets.viewport.height);
					if (CollisionTester.pointInRectangle(resumeOption, touchPoint.x, touchPoint.y)) {
						if(Assets.musicOn && Assets.music!=null){
							Assets.music.play();
						}
						currentState= lastState;
						if(lastState == GameState.RUNNING){
							((MissileAlert) game).getHandler().showAds(false);
						}
						Gdx.input.setCatchBackKey(true);
						pauseTime =0;
						mainMenuOption = null;
						resumeOption = null;
					} 
					else if (CollisionTester.pointInRectangle(mainMenuOption, touchPoint.x,	touchPoint.y)) {
						if (!transitionInProgress) {
							transitionInProgress=true;
							pauseTime =0;
							if(Assets.musicOn && Assets.music!=null){
								Assets.music.play();
							}
							game.setScreen(new StaticTransition(game,this,new MainMenuScreen(game)));

						}
					}
				}
			}
			
		}

		// Back in the pause menu goes straight to the main menu, but only after 0.5 s, so the same
		// press that opened the menu does not also close it.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			// Need to filter out quick re-press after bringing up pause menu
			if(pauseTime >  0.5f && !transitionInProgress){ // to elminate accidental press after re-entering pause screen
				transitionInProgress=true;
				if(Assets.musicOn && Assets.music!=null){
					Assets.music.play();
				}
				pauseTime = 0;
				game.setScreen(new StaticTransition(game,this,new MainMenuScreen(game)));
			}
		}
	}
	
	private void updateRunning(float delta){
		if(Gdx.input.justTouched()){
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			if(CollisionTester.pointInRectangle(Assets.viewport, touchPoint.x, touchPoint.y)) {			
				renderer.guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0),Assets.viewport.x,Assets.viewport.y,Assets.viewport.width,Assets.viewport.height);
				// The touch arrives in gui pixels; scaling by METERS_PER_PIXEL puts it in the
				// world's units before World handles it.
				touchPoint.set(touchPoint.x * Assets.METERS_PER_PIXEL, touchPoint.y * Assets.METERS_PER_PIXEL, 0);
				world.worldTouched(touchPoint);
			}
		}
		// On the frame back is pressed the world is not advanced.
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			lastState= currentState;
			currentState = GameState.PAUSED;
			((MissileAlert) game).getHandler().showAds(true);
			if(Assets.musicOn && Assets.music!=null){
				Assets.music.pause();
			}
			Gdx.input.setCatchBackKey(true);
		} else {	
			world.update(delta);
			if (world.worldState == World.WorldState.GAMEOVER) {
				currentState = GameState.GAME_OVER;
				((MissileAlert) game).getHandler().showAds(true);
				stateTime=0;
				Assets.playSound(Assets.gameOverSound);
				newHighScore = Assets.checkScore(world.getGameStats().getScore());
			}
			if(world.worldState == World.WorldState.NEXTLEVEL) { //Level complete
				currentState=GameState.LEVEL_END;
				((MissileAlert) game).getHandler().showAds(true);
				// These stats are frozen here so the LEVEL_END tally can animate without touching
				// the World's own totals.
				tmpCityNum = world.getGameStats().getCitiesRemaining();
				tmpMissileRem = world.getGameStats().defenseMissilesRemaining();
				tmpScore = world.getGameStats().getScore();
				stateTime=0;
			}
		}
	}
	
	private void draw(float delta) {
		// We draw the game objects using the SpriteBatch
		// associated with the WorldRenderer instance.
		// We decide what needs to be drawn depending on the
		// current state
		switch (currentState) {
		
			case READY:
				presentReady(delta);
				break;
			case RUNNING:
				presentRunning(delta);
				break;
			case PAUSED:
				presentPaused(delta);
				break;
			case GAME_OVER:
				presentGameOver(delta);
				break;
			case LEVEL_END:
				presentLevelEnd(delta);
				break;
			default:
				break;
		}
	}
	
	/**
	 * The world is still rendered, frozen, under the fade. gameFont is shared through Assets, so
	 * its scale changes per line and is reset to 1 at the end for other screens.
	 */
	private void presentLevelEnd(float delta) {
		renderer.render(delta);
		batcher.enableBlending();
		batcher.begin();
		fade.draw(batcher, 0.75f);
        	Assets.gameFont.draw(batcher, "Level Complete", 100, (Assets.SCREEN_HEIGHT / 6f)*5);
		Assets.gameFont.getData().setScale(0.50f*Assets.EFFECT_SCALE_FACTOR);
        	Assets.gameFont.draw(batcher, "Cities remaining: "+tmpCityNum, 100,(Assets.SCREEN_HEIGHT / 6f)*4);
        	Assets.gameFont.draw(batcher, "Defense Missiles remaining: " + tmpMissileRem, 100,	(Assets.SCREEN_HEIGHT / 6f)*3);
		Assets.gameFont.getData().setScale(0.75f*Assets.EFFECT_SCALE_FACTOR);
        	Assets.gameFont.draw(batcher, "Score: "+tmpScore, 100, (Assets.SCREEN_HEIGHT / 6f)*2);
		Assets.gameFont.getData().setScale(1.0f*Assets.EFFECT_SCALE_FACTOR);
        	Assets.gameFont.draw(batcher, "next ->", (Assets.SCREEN_WIDTH / 3f)*2, (Assets.SCREEN_HEIGHT / 6f)*2);
		
		batcher.end();	
		Assets.gameFont.getData().setScale(1f);
	}
	
	private void presentGameOver(float delta) {
		renderer.render(delta);
		batcher.enableBlending();
		batcher.begin();

		fade.draw(batcher, 0.75f);
        	
        	Assets.gameFont.getData().setScale(1.0f*Assets.EFFECT_SCALE_FACTOR);
        	float ready_y = (Assets.SCREEN_HEIGHT / 3f) * 2;
        	GlyphLayout tb = Assets.gameFont.draw(batcher, "Game Over", 100, ready_y );
		
		// Lines are spaced at twice the height of the first line of text.
		float offset = tb.height*2;
        	Assets.gameFont.draw(batcher, "Score: "+world.getGameStats().getScore(), 100, ready_y-offset);
		if(newHighScore){
			Assets.gameFont.draw(batcher, "New High Score!",100,ready_y-offset-offset);
		}
        	if(stateTime > 1f){Assets.gameFont.draw(batcher, "next ->",(Assets.SCREEN_WIDTH / 3f)*2,ready_y-offset);}
		batcher.end();
		
		Assets.gameFont.getData().setScale(1f);	
	}
	
	
	private void presentPaused(float delta) {
		//This draws the underlying screen which is an instance of present running
		renderer.render(delta);
		
		batcher.enableBlending();
        	batcher.begin();

		fade.draw(batcher, 0.75f);
        	
        	Assets.gameFont.getData().setScale(1.0f*Assets.EFFECT_SCALE_FACTOR);
        	float ready_y = (Assets.SCREEN_HEIGHT / 3f) * 2;
        	GlyphLayout tb = Assets.gameFont.draw(batcher, "Paused", 100, ready_y );

		float offset_y = tb.height*2;
		
		// The rectangles are built once, from the layouts of the first paused frame. Text is drawn
		// downward from its y, so each box starts at y minus the text height.
		if(mainMenuOption == null){
			GlyphLayout mainmenutx = Assets.gameFont.draw(batcher, "Main Menu",100,ready_y-offset_y);
			GlyphLayout resumetx =Assets.gameFont.draw(batcher, "Resume",(Assets.SCREEN_WIDTH / 3f)*2,ready_y-offset_y);
			mainMenuOption = new Rectangle(100, ready_y-offset_y-mainmenutx.height, mainmenutx.width, mainmenutx.height);	
			resumeOption = new Rectangle((Assets.SCREEN_WIDTH / 3f)*2, ready_y-offset_y-resumetx.height, resumetx.width, resumetx.height);
		}
		else{
			Assets.gameFont.draw(batcher, "Main Menu",100,ready_y-offset_y);
			Assets.gameFont.draw(batcher, "Resume",(Assets.SCREEN_WIDTH / 3f)*2,ready_y-offset_y);
		}
		
		
		Assets.gameFont.getData().setScale(1f);
		batcher.end();
	}
	
	private void presentRunning(float delta) {
		renderer.render(delta);		
	}

	private void presentReady(float delta) {
		renderer.render(delta);
		batcher.enableBlending();
		batcher.begin();
		fade.draw(batcher, 0.75f);
        	
		Assets.gameFont.getData().setScale(1.0f*Assets.EFFECT_SCALE_FACTOR);
        	float ready_y = (Assets.SCREEN_HEIGHT / 3f) * 2;

        	// The digits shown follow updateReady's one-second beeps: 3 while stateTime is below
        	// 1, then 2, then 1.
        	GlyphLayout tb = Assets.gameFont.draw(batcher, "Starting Level "+(world.currentLevel.levelNumber), 100, ready_y );
		float offset = tb.height*2;
        	Assets.gameFont.draw(batcher, "Ready", 100, ready_y-offset);
		if(stateTime < 1) {
			Assets.gameFont.draw(batcher, " "+"3"+"_", 400, ready_y-offset);
		}
		else if(stateTime < 2) {
			Assets.gameFont.draw(batcher, " "+"2"+"_", 400, ready_y-offset);
		}
		else if(stateTime < 3) {
			Assets.gameFont.draw(batcher, " "+"1"+"_", 400, ready_y-offset);
		}
		
		batcher.end();
		
		Assets.gameFont.getData().setScale(1f);
	}
	
	@Override
	public void show() {

	}

	
	// Fits the game area into the window, keeping its aspect ratio
	@Override
	public void resize(int width, int height) {
		// Scales the game area by the limiting side and centres it. For instance, if the area were
		// 800 by 480 and the window 1000 by 480, the scale would be 1 and crop.x would be 100,
		// leaving 100-pixel bars on each side.
		float aspectRatio = (float) width / (float) height;
		float scale = 1f;
		Vector2 crop = new Vector2(0f, 0f);

		if (aspectRatio > Assets.SCREEN_ASPECT_RATIO) {
			scale = (float) height / (float) Assets.SCREEN_HEIGHT;
			crop.x = (width - Assets.SCREEN_WIDTH * scale) / 2f;
		} else if (aspectRatio < Assets.SCREEN_ASPECT_RATIO) {
			scale = (float) width / (float) Assets.SCREEN_WIDTH;
			crop.y = (height - Assets.SCREEN_HEIGHT * scale) / 2f;
		} else {
			scale = (float) width / (float) Assets.SCREEN_WIDTH;
		}

		float w = (float) Assets.SCREEN_WIDTH * scale;
		float h = (float) Assets.SCREEN_HEIGHT * scale;
		// The viewport is shared through Assets, so it is updated in place once it exists.
		if (Assets.viewport == null) {
			Assets.viewport = new Rectangle(crop.x, crop.y, w, h);
		} else {
			Assets.viewport.set(crop.x, crop.y, w, h);
		}

	}

	@Override
	public void hide() {
		Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " hide() ");
	}

	@Override
	public void pause() {
		Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " pause() ");
		// lastState is only saved when not already paused, so a second pause cannot store PAUSED
		// and leave resume with nowhere to return.
		if (currentState != GameState.PAUSED)
		{
			lastState = currentState;
		}
		currentState = GameState.PAUSED;
		((MissileAlert) game).getHandler().showAds(true);
		if(Assets.music != null)
            	{
			// Any exception from pausing the music is dropped so the lifecycle pause still
			// completes.
			try 
			{
	                	Assets.music.pause();
			}
			catch(Exception e){}
		}
	}

	@Override
	public void resume() {
		Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " resume() ");
		// Returning to the app keeps the game paused until the player touches the screen.
		currentState = GameState.PAUSED;
	}

	@Override
	public void dispose() {
		Gdx.app.debug("MISSILE_ALERT", "Screen-LC:" + getClass().getSimpleName() + " dispose() ");
		batcher.dispose();
		renderer.dispose();
	}

}
