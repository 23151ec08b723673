/*
 * Shows the top three high scores on a nine-patch panel beneath a title whose trailing underscore
 * blinks, with a "return to main menu" label as the only touch target. The constructor only stores
 * the game; camera, batch, panel and preferences are set up lazily on the first render, after
 * which each frame runs update and then draw. update toggles the blink every half second and
 * leaves for the main menu through a StaticTransition on a touch inside the label or on the back
 * key. resize computes the shared letterboxed viewport that draw and the touch mapping both use.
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

public class HighScoreScreen implements Screen{
	Game game;
	OrthographicCamera guiCam;
	SpriteBatch batcher;
	private NinePatch menu;
	Vector3 touchPoint;
	Sprite screenBuffer;
	/**
	 * Set by gfxSetup; render checks it so setup runs exactly once, on the first frame.
	 */
	boolean gfxSetup = false;
	/**
	 * Hit area of the "return to main menu" label in virtual-screen coordinates; null until draw
	 * measures the text.
	 */
	private Rectangle mainMenuBounds = null;
	private Vector2 highScoreTitlepos = new Vector2(150,300);
	private Vector2 highScore1pos = new Vector2(150,250);
	private Vector2 highScore2pos = new Vector2(150,210);
	private Vector2 highScore3pos = new Vector2(150,170);
	private Vector2 mainMenuPos = new Vector2(150,130);
	/**
	 * Guards against starting more than one transition, whether from repeated touches or a held
	 * back key.
	 */
	private boolean transitionInProgress = false;
	private boolean blinkChars;
	private float stateTime;
	
	public HighScoreScreen(Game game){
		this.game = game;
	}
	
	/**
	 * Assets.loadPrefs runs here, before the first draw reads the high-score list; the back and
	 * menu keys are also captured so the app handles them instead of the system.
	 */
	private void gfxSetup(){
		guiCam = new OrthographicCamera(Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
        guiCam.position.set(Assets.SCREEN_WIDTH / 2, Assets.SCREEN_HEIGHT / 2, 0);
        batcher = new SpriteBatch();
        this.menu = NinePatchMenu.getInstance();
       
        touchPoint = new Vector3();
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		Assets.loadPrefs();
		Debug.CURRENT_SCREEN = this.getClass().getSimpleName();
		this.gfxSetup = true;
	}

	@Override
	public void render(float delta) {
		if(!this.gfxSetup){
			this.gfxSetup();
		}
		this.update(delta);
		this.draw(delta); 
	}
	
	public void update(float delta) {
		this.stateTime += delta;
		
		// Every half second blinkChars flips, which draw uses to show or hide the title's final
		// underscore.
		if(this.stateTime > 0.5f){
			this.stateTime = 0;
			blinkChars = blinkChars ? false : true;
		}
	        
	        // check input; the bounds are built by the first draw, so touches before it are ignored
	    if (Gdx.input.justTouched() && this.mainMenuBounds != null) {
	    	// Maps the window touch position back into virtual-screen coordinates through the same
	    	// letterboxed viewport used for drawing, so it can be compared with mainMenuBounds.
	    	guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0), Assets.viewport.x, Assets.viewport.y, Assets.viewport.width, Assets.viewport.height);
	        if(CollisionTester.pointInRectangle(this.mainMenuBounds, touchPoint.x, touchPoint.y)){
	        	// The select sound plays on every hit, but the flag lets only the first one start
	        	// the transition.
	        	Assets.playSound(Assets.selectSound);
	        	if(!this.transitionInProgress){
	     			this.transitionInProgress = true;
	     			game.setScreen(new StaticTransition(game, this, new MainMenuScreen(game)));
	     		}
	        }
	    }
	    
	    	if(Gdx.input.isKeyPressed(Input.Keys.BACK) && !this.transitionInProgress){
    			this.transitionInProgress = true;
    			Assets.savePrefs();
    			game.setScreen(new StaticTransition(game, this, new MainMenuScreen(game)));
    	}
	    }
	  
	public void draw(float delta) {
		GL20 gl = Gdx.gl;
		gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        Gdx.gl.glViewport((int) Assets.viewport.x, (int) Assets.viewport.y,
                    (int) Assets.viewport.width, (int) Assets.viewport.height);
        guiCam.update();
        batcher.setProjectionMatrix(guiCam.combined);
        
        batcher.disableBlending();
        batcher.begin();
        batcher.draw(Assets.gamesplash, 0, 0);
        
        batcher.enableBlending();
        
        final String MA_TITLE = "Missile alert_";
        // With blinkChars false, the last character, the underscore, is dropped.
        Assets.titleFont.draw(batcher, blinkChars ? MA_TITLE : MA_TITLE.substring(0, MA_TITLE.length()-1), 125, 450);
        
        // gameFont is a shared font, so its scale is set explicitly for each block of text and
        // restored to 1 after the batch ends.
        Assets.gameFont.getData().setScale(0.75f);
        
        // The panel's height is 480 - 245 = 235 px, spanning y 80 up to 315 and enclosing the text
        // lines at y 130 to 300.
        this.menu.draw(batcher, 125, 80, 450, 480-245);
        
        Assets.gameFont.getData().setScale(1f);
        Assets.gameFont.draw(batcher, "Highscores", this.highScoreTitlepos.x, this.highScoreTitlepos.y);
        Assets.gameFont.getData().setScale(0.75f);
        
        // Assumes the high-score list has at least three entries; each is drawn through its
        // toString.
        Assets.gameFont.draw(batcher, Assets.getHighScores().get(0).toString(), this.highScore1pos.x, this.highScore1pos.y);
        
        Assets.gameFont.draw(batcher, Assets.getHighScores().get(1).toString(), this.highScore2pos.x, this.highScore2pos.y);
        
        Assets.gameFont.draw(batcher, Assets.getHighScores().get(2).toString(), this.highScore3pos.x, this.highScore3pos.y);
        
        if(this.mainMenuBounds == null){
        	// The label is measured only once, from the layout that draw returns at 0.75 scale;
        	// the rectangle extends tx.height below mainMenuPos.y because the font's y gives the
        	// top of the text.
        	GlyphLayout tx = Assets.gameFont.draw(batcher, "return to main menu", this.mainMenuPos.x, this.mainMenuPos.y);
            this.mainMenuBounds = new Rectangle(this.mainMenuPos.x,this.mainMenuPos.y-tx.height,tx.width,tx.height);
        }
        else
        	 Assets.gameFont.draw(batcher, "return to main menu", this.mainMenuPos.x, this.mainMenuPos.y);
        batcher.end();
        
        Assets.gameFont.getData().setScale(1f);
	}
	
	@Override
	public void resize(int width, int height) {
		// Same letterboxing as the other screens: a uniform scale fits the tighter dimension and
		// the leftover space in the other becomes equal crop margins, written to the shared
		// Assets.viewport.
		float aspectRatio = (float)width / (float)height;
        Vector2 scale = new Vector2(1f, 1f);
        Vector2 crop = new Vector2(0f, 0f);
       
        //crop the sides or the top and bottom
        if (aspectRatio > Assets.SCREEN_ASPECT_RATIO) {
             scale.y = scale.x = (float)height / Assets.SCREEN_HEIGHT;
             crop.x = (width - Assets.SCREEN_WIDTH * scale.x) / 2f;
        }else if (aspectRatio < Assets.SCREEN_ASPECT_RATIO) {
             scale.y = scale.x = (float)width / Assets.SCREEN_WIDTH;
             crop.y = (height - Assets.SCREEN_HEIGHT * scale.y) / 2f;
        } else {
             scale.y = scale.x = (float)width / Assets.SCREEN_WIDTH;
        }
       
        float w = Assets.SCREEN_WIDTH * scale.x;
        float h = Assets.SCREEN_HEIGHT * scale.y;
        if (Assets.viewport == null) 
             Assets.viewport = new Rectangle(crop.x, crop.y, w, h);
        else 
             Assets.viewport.set(crop.x, crop.y, w, h);
}

	@Override
	public void show() {
		Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " show() " );
	}

	@Override
	public void hide() {
		Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " hide() " );
		
	}

	@Override
	public void pause() {
		Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " pause() " );
		
	}

	@Override
	public void resume() {
		Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " resume() " );
	}

	@Override
	public void dispose() {
		Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " dispose() " );
		// Only the batch is freed; it is created in gfxSetup, which runs on the first render.
		batcher.dispose();
	}
}
