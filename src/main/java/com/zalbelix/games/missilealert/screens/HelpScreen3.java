/*
 * Plays an animated help page: three caption lines are typed out one character per tick, then the
 * trailing underscore of the last line blinks, while a single defense missile flies from the
 * bottom centre toward the second enemy warhead and is drawn as an explosion once its state turns
 * to exploding. Each frame render runs update, which advances the shared timer, typing counters
 * and missile state, and then draw, which reads that state. draw paints the background, panel,
 * text, warheads, missile or explosion, grass, launchers and cities in that order, so later layers
 * cover earlier ones. A touch or the back key leaves for the main menu through a StaticTransition,
 * and resize computes the letterboxed Assets.viewport that draw applies.
 */
package com.zalbelix.games.missilealert.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.Assets;
import com.zalbelix.games.missilealert.Debug;
import com.zalbelix.games.missilealert.MissileAlert;
import com.zalbelix.games.missilealert.NinePatchMenu;
import com.zalbelix.games.missilealert.gameobjects.DefenseMissile;
import com.zalbelix.games.missilealert.gameobjects.EnemyICBM;

public class HelpScreen3 implements Screen {
	String line1 = "Launch missiles";
	String line2 = "to kill the";
	String line3 = "enemy missiles_";
	private SpriteBatch batcher = new SpriteBatch();
	private NinePatch helpBG = NinePatchMenu.getInstance();
	 private Game game;
	private OrthographicCamera guiCam;
	/**
	 * Either 0 or 1: how many characters are cut from the end of line3 when it is drawn; it flips
	 * only after all three lines are fully typed, so line3_charPosition - blinkChars never goes
	 * negative.
	 */
	private int blinkChars;
	/**
	 * Number of characters of line1 currently shown, from 0 to line1.length(); line2 and line3 use
	 * the same scheme below.
	 */
	private int line1_charPosition;
	private int line2_charPosition;
	private int line3_charPosition;
	/**
	 * One timer drives both typing and blinking: it is reset to 0 whenever a character is added or
	 * the blink flips.
	 */
	private float blinkStateTime;
	ShapeRenderer shapeRen;
	EnemyICBM[] icbms;
	Sprite icbmSprite;
	Sprite defenseSprite;
	boolean defenseLaunched;
	/**
	 * Cleared once the explosion has run past 0.5 s, after which the warheads are no longer drawn.
	 */
	boolean displayMissiles;
	DefenseMissile dfm;
	/**
	 * Set by the back-key path so that a held key, which isKeyPressed reports every frame, starts
	 * only one transition.
	 */
	private boolean transitionInProgress;
	
	/**
	 * incoming must hold at least two missiles, since the launch aims at index 1; the array is
	 * stored as given and is only read, for targeting and drawing.
	 */
	public HelpScreen3(Game game, EnemyICBM[] incoming){
        this.game = game;
        guiCam = new OrthographicCamera(Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
        guiCam.position.set(Assets.SCREEN_WIDTH / 2, Assets.SCREEN_HEIGHT / 2, 0);
        this.blinkChars = 0;
        this.line1_charPosition = 0;
        this.line2_charPosition = 0;
        this.line3_charPosition = 0;
        this.blinkStateTime = 0;
        this.shapeRen = new ShapeRenderer();
        
        this.icbms = incoming;
        this.icbmSprite = new Sprite(Assets.warhead);
        this.defenseSprite = new Sprite((TextureRegion) Assets.defensemissileAnimation.getKeyFrame(0f, true));
        this.defenseLaunched = false;
        this.displayMissiles = true;
        this.dfm = new DefenseMissile();
        
        // Keeps the Android back key from leaving the app so that update can handle it.
        Gdx.input.setCatchBackKey(true);
        this.transitionInProgress = false;
        Debug.CURRENT_SCREEN = this.getClass().getSimpleName();
        ((MissileAlert) game).getHandler().showAds(false);
    }

	
	public void render(float delta) {
		this.update(delta);   
		this.draw(delta); 
	}

    private void update(float delta) {
    	this.blinkStateTime += delta;
    	
    	// Runs on the first update only: the origin is half the screen width converted from pixels
    	// to metres at ground level, and the target is the second warhead's position, already in
    	// metres since draw scales it by PIXELS_PER_METER.
    	if(!defenseLaunched){
    		defenseLaunched = true;
    		dfm.setOriginAndTarget(
    				new Vector3((Assets.SCREEN_WIDTH / 2f) * Assets.METERS_PER_PIXEL, 0, 0), 
    				new Vector3(icbms[1].position.x, icbms[1].position.y, 0));
    		
    	}
    	
    	// At most one character is added per call, and only after more than 0.05 s has built up,
    	// so the lines fill strictly in order: line2 starts only when line1 is complete, and line3
    	// only when line2 is.
    	if(this.blinkStateTime > 0.05f && this.line1_charPosition < this.line1.length()){
    		blinkStateTime = 0;
    		this.line1_charPosition++;
    	}
    	else if(this.blinkStateTime > 0.05f && this.line2_charPosition < this.line2.length()){
    		blinkStateTime = 0;
    		this.line2_charPosition++;
    	}
    	else if(this.blinkStateTime > 0.05f && this.line3_charPosition < this.line3.length()){
    		blinkStateTime = 0;
    		this.line3_charPosition++;
    	}
    	else {
    		// Reached once all three lines are full, or between typing ticks where the 0.5 s test
    		// cannot pass; every 0.5 s blinkChars toggles between 0 and 1.
    		if(this.blinkStateTime > 0.5f){
    			this.blinkStateTime = 0;
    			this.blinkChars = blinkChars == 0 ? 1 : 0;
    		}
    	}
    	
    	// The missile is stepped before its state is tested, so the check below sees this frame's
    	// state and stateTime.
    	this.dfm.update(delta);
		// The displayMissiles term makes this a one-way switch: it can only turn true into false,
		// hiding the warheads half a second into the explosion.
		if(dfm.missileState == DefenseMissile.DefenseState.EXPLODING && dfm.stateTime > 0.5 && this.displayMissiles){
			this.displayMissiles = this.displayMissiles ? false : true;
		}
		
		
        // Any touch anywhere leaves at once; unlike the back key, this path neither sets
        // transitionInProgress nor calls Assets.savePrefs.
        if (Gdx.input.justTouched()) {
        	game.setScreen(new StaticTransition(game, this, new MainMenuScreen(game)));
        }
        
    	if(Gdx.input.isKeyPressed(Input.Keys.BACK) && !this.transitionInProgress){
			this.transitionInProgress = true;
			Assets.savePrefs();
			game.setScreen(new StaticTransition(game, this, new MainMenuScreen(game)));
		}
    }
    
    private void draw(float delta) {
        GL20 gl = Gdx.gl;
        // The viewport comes from the shared Assets.viewport set in resize, so resize must have
        // run before the first draw.
        Gdx.gl.glViewport((int) Assets.viewport.x, (int) Assets.viewport.y,
                (int) Assets.viewport.width, (int) Assets.viewport.height);
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        guiCam.update();
        batcher.setProjectionMatrix(guiCam.combined);
        
        // The background covers the whole screen and is drawn opaque with blending off; blending
        // is switched back on for the panel, text and sprites on top.
        batcher.disableBlending();
        batcher.begin();
        batcher.draw(Assets.gameBackground, 0, 0);
        batcher.enableBlending();
        
        helpBG.draw(batcher, 25, Assets.SCREEN_HEIGHT-224, (Assets.SCREEN_WIDTH/2)+60, 200);
        // Shows the typed prefix plus a "_" cursor only while the line is partly typed; e.g. at
        // position 6 this draws "Launch_", at 0 nothing, and at 15 the full "Launch missiles" with
        // no cursor.
        Assets.gameFont.draw(batcher, line1.subSequence(0, line1_charPosition) + ((line1_charPosition == 0 || line1_charPosition >= line1.length()) ? "" : "_") , 50, Assets.SCREEN_HEIGHT-50);
        Assets.gameFont.draw(batcher, line2.subSequence(0, line2_charPosition) + ((line2_charPosition == 0 || line2_charPosition >= line2.length()) ? "" : "_") , 50, Assets.SCREEN_HEIGHT-100);
        // line3 already ends in "_", so once it is fully typed the blink removes one character and
        // the underscore itself flashes.
        Assets.gameFont.draw(batcher, line3.subSequence(0, line3_charPosition - blinkChars) + ((line3_charPosition == 0 || line3_charPosition >= line3.length()) ? "" : "_") , 50, Assets.SCREEN_HEIGHT-150);
        // The "next ->" hint appears only after the whole third line is typed.
        if(line3_charPosition == line3.length())
        	Assets.gameFont.draw(batcher, "next ->" , Assets.SCREEN_WIDTH-200, Assets.SCREEN_HEIGHT-50);
        
        //Draw enemy missiles
        
        if(displayMissiles){
	        for(int i=0; i<icbms.length;i++)
	        {
	        	// One sprite is reused for every warhead: region, centre origin and rotation
	        	// (angle plus 90 degrees) are reset on each pass, and the metre position is scaled
	        	// to pixels and shifted by half the sprite size so the warhead is centred on it.
	        	this.icbmSprite.setRegion(Assets.warhead);
	        	this.icbmSprite.setOrigin(this.icbmSprite.getWidth()/2f, this.icbmSprite.getHeight()/2f);
	        	this.icbmSprite.setRotation(90f + this.icbms[i].angle);
	        	this.icbmSprite.setPosition(
	        			(this.icbms[i].position.x * Assets.PIXELS_PER_METER) - (this.icbmSprite.getWidth()/2f), 
	        			(this.icbms[i].position.y * Assets.PIXELS_PER_METER)- (this.icbmSprite.getHeight()/2f));
	        	this.icbmSprite.draw(batcher);
	        }
        }
        
        if(this.defenseLaunched)
        {
	        if (dfm.missileState == DefenseMissile.DefenseState.LAUNCHED){
	         	this.defenseSprite.setRegion((TextureRegion) Assets.defensemissileAnimation.getKeyFrame(dfm.stateTime, true));
	         	// The same height divisor is used for the origin and for the position offset, so
	         	// the point the sprite rotates around is the one placed on the missile's position.
	         	this.defenseSprite.setOrigin(this.defenseSprite.getWidth()/2F, this.defenseSprite.getHeight()/1.2308F);
	         	this.defenseSprite.setPosition(
	         			(dfm.position.x * Assets.PIXELS_PER_METER)- (this.defenseSprite.getWidth()/2f), 
	         			(dfm.position.y * Assets.PIXELS_PER_METER) - (this.defenseSprite.getHeight()/1.2308F));
	         	this.defenseSprite.setRotation(90F + dfm.angle);
	         	this.defenseSprite.draw(batcher);
	        }
	        else if (dfm.missileState == DefenseMissile.DefenseState.EXPLODING) {
	        	this.dfm.explosion.setPosition(
	         			(dfm.position.x * Assets.PIXELS_PER_METER), 
	         			(dfm.position.y * Assets.PIXELS_PER_METER));
	        	
	        	// The explosion is skipped while stateTime is still exactly 0.
	        	if(dfm.stateTime != 0)
	        		this.dfm.explosion.draw(batcher, delta);
	        }
        }
        // Grass is drawn after the missiles so it covers anything below the ground line.
        batcher.draw(Assets.gameBackground_grass, 0, 0);
        
        //Draw launchers
        batcher.draw(Assets.launcher, (Assets.SCREEN_WIDTH/2)-18, 10);
        batcher.draw(Assets.launcher, 0, 10);
        batcher.draw(Assets.launcher, (Assets.SCREEN_WIDTH)-36-Assets.launcher.getRegionWidth()/2F, 10);
        
        //Draw Cities
        batcher.draw(Assets.city, (Assets.SCREEN_WIDTH/6) - (Assets.city.getRegionWidth()/2F), 0);
        batcher.draw(Assets.city, (Assets.SCREEN_WIDTH/6)*2 - (Assets.city.getRegionWidth()/2F), 0);
        batcher.draw(Assets.city, (Assets.SCREEN_WIDTH/6)*4 - (Assets.city.getRegionWidth()/2F), 0);
        batcher.draw(Assets.city, (Assets.SCREEN_WIDTH/6)*5 - (Assets.city.getRegionWidth()/2F), 0);
        batcher.end();
        
    }
    
	
	@Override
	public void resize(int width, int height) {
		// Letterboxes the fixed virtual screen into the window: one uniform scale fits the tighter
		// dimension and the spare space in the other is split evenly as crop. E.g. a window
		// exactly twice SCREEN_HEIGHT tall but wider than twice SCREEN_WIDTH gets scale 2 and
		// crop.x = (width - 2 * SCREEN_WIDTH) / 2, giving equal bars left and right.
		float aspectRatio = (float)width / (float)height;
        Vector2 scale = new Vector2(1f, 1f);
        Vector2 crop = new Vector2(0f, 0f);

        //crop the sides or the top and bottom
        if (aspectRatio > Assets.SCREEN_ASPECT_RATIO) {
             scale.y = scale.x = (float)height / (float) Assets.SCREEN_HEIGHT;
             crop.x = (width - Assets.SCREEN_WIDTH * scale.x) / 2f;
        }else if (aspectRatio < Assets.SCREEN_ASPECT_RATIO) {
             scale.y = scale.x = (float)width / (float)Assets.SCREEN_WIDTH;
             crop.y = (height - Assets.SCREEN_HEIGHT * scale.y) / 2f;
        } else {
             scale.y = scale.x = (float)width / (float)Assets.SCREEN_WIDTH;
        }

        float w = Assets.SCREEN_WIDTH * scale.x;
        float h = Assets.SCREEN_HEIGHT * scale.y;
        // Assets.viewport is shared by all screens; it is created on the first resize and updated
        // in place afterwards.
        if (Assets.viewport == null) 
             Assets.viewport = new Rectangle(crop.x, crop.y, w, h);
        else 
             Assets.viewport.set(crop.x, crop.y, w, h);
	}

	/**
	 * Lifecycle callbacks other than dispose only log under the MISSILE_ALERT debug tag.
	 */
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
		// Frees the batch and shape renderer created in the constructor; the nine-patch comes from
		// NinePatchMenu.getInstance and is not disposed here.
		batcher.dispose();
		shapeRen.dispose();
	}
}
