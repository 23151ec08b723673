/*
 * Draws one frame of the missile-defense game from the state held in a World object. render opens
 * the sprite batch through drawBackground, which sets the viewport, clears the screen, applies the
 * camera and draws the opaque background. It then calls the layer methods in a fixed order and
 * closes the batch, so each layer method must run only while that batch is open. Five sprites are
 * created once and reused for every object of their kind, so each draw first resets region,
 * origin, rotation and position. World positions are in meters and are multiplied by
 * PIXELS_PER_METER to give screen pixels.
 */
package com.zalbelix.games.missilealert;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalbelix.games.missilealert.gameobjects.City;
import com.zalbelix.games.missilealert.gameobjects.DefenseMissile;
import com.zalbelix.games.missilealert.gameobjects.EnemyClusterICBM;
import com.zalbelix.games.missilealert.gameobjects.EnemyICBM;

/**
 * Keeps no game state of its own beyond the camera and reusable drawing objects; everything drawn
 * is read from world on each call.
 */
public class WorldRenderer {// CACHED OBJECTS
    /**
     * Read on every frame; its lists and states decide what is drawn, and drawCities also starts
     * effects on objects it holds.
     */
    public World world;
    /**
     * Camera sized to the screen in pixels and centred on it, so (0,0) is the lower-left corner of
     * the drawing area.
     */
    public OrthographicCamera guiCam;
    /**
     * Supplied by the caller and not disposed here; drawBackground opens it and render closes it.
     */
    SpriteBatch batcher;
    /**
     * Sprite keeps the size of the region it was built from, because setRegion only swaps texture
     * coordinates, so the widths and heights used for centring come from the constructor's
     * regions.
     */
    private final Sprite defenseSprite, capSprite, icbmSprite, smallIcbmSprite,
            clusterSprite;

    /**
     * Used by the line-drawing debug helpers and released in dispose.
     */
    ShapeRenderer shapeRen;

    FPSLogger fps;

    /**
     * Constructor creates the worldrenderer for the given spritebatch and world
     * @param batcher
     * @param world
     */
    public WorldRenderer(SpriteBatch batcher, World world) {
        this.world = world;
        this.guiCam = new OrthographicCamera(Assets.SCREEN_WIDTH,
                Assets.SCREEN_HEIGHT);
        // Centring at half width and half height puts the view's lower-left corner at the origin;
        // for example, a 480-by-800 screen gives a position of (240, 400).
        this.guiCam.position.set(Assets.SCREEN_WIDTH / 2,
                Assets.SCREEN_HEIGHT / 2, 0);
        this.batcher = batcher;
        // The frame at time 0 fixes the defense sprite's size; later frames are set in
        // drawDefenseMissiles.
        defenseSprite = new Sprite(
                (TextureRegion) Assets.defensemissileAnimation.getKeyFrame(0,
                        true));
        capSprite = new Sprite(Assets.clusterWarheadCap);
        icbmSprite = new Sprite(Assets.warhead);
        smallIcbmSprite = new Sprite(Assets.smallWarhead);
        clusterSprite = new Sprite(
                (TextureRegion) Assets.clusterAnimation.getKeyFrame(0));
        shapeRen = new ShapeRenderer();
        fps = new FPSLogger();
    }

    /**
     * Renders the scene based on the given deltatime.
     * @param deltaTime
     */
    public void render(float deltaTime) {
        // draw the background first
        drawBackground();

        // drawBackground has already called begin(), so everything until end() below goes into one
        // batch. The call order that follows is the layering order, with later calls on top.
        // Blending was off for the opaque background. It is needed from here on for sprite
        // transparency and per-object alpha.
        batcher.enableBlending();

        // cities drawn here so they appear on top of missiles
        drawDefenseMissiles(deltaTime);
        // Drawn after the defense missiles, so warheads appear over them.
        drawIncomingMissiles(deltaTime);
        drawGrassStrip();
        drawCities(deltaTime);
        // Blasts come after cities, so explosions cover the city images.
        drawBlasts(deltaTime);
        drawHUD();

        // draw the launchers last so that they are over incoming missiles
        drawLaunchers();
        // Closes the batch opened in drawBackground; without it the frame is not flushed, and the
        // next begin would throw because the batch is still drawing.
        batcher.end();
    }

    /**
     * Releases the shape renderer; the batch belongs to the caller.
     */
    public void dispose() {
        shapeRen.dispose();
    }

    /**
     * Draws the strip of grass at the base of the screen
     */
    private void drawGrassStrip() {
        // Drawn after the incoming missiles, so warheads pass behind the grass near the ground,
        // and before the cities, so the cities sit on top of it.
        batcher.draw(Assets.gameBackground_grass, 0, 0);
    }

    /**
     * Draws the launch turrets for the defense missiles
     */
    private void drawLaunchers() {
        // The centre launcher's x is half the screen minus half the region width, for example
        // 480/2 - 64/2 = 208 for a 64-pixel launcher; all three sit one third of their own height
        // above the bottom.
        batcher.draw(Assets.launcher, Assets.SCREEN_WIDTH / 2
                        - Assets.launcher.getRegionWidth() / 2f,
                Assets.launcher.getRegionHeight() / 3f);
        // The left launcher is flush with x = 0.
        batcher.draw(Assets.launcher, 0, Assets.launcher.getRegionHeight() / 3f);
        // The right launcher ends exactly at the screen's right edge.
        batcher.draw(Assets.launcher, Assets.SCREEN_WIDTH
                        - Assets.launcher.getRegionWidth(),
                Assets.launcher.getRegionHeight() / 3f);
    }

    /**
     * Draws the hud displaying the score information
     */
    private void drawHUD() {

        // The HUD appears only while the world is running.
        if (this.world.worldState == World.WorldState.RUNNING) {
            // The font is shared through Assets, so its scale is changed for the HUD and set back
            // to 1 afterwards; skipping the reset would also resize text drawn elsewhere with it.
            Assets.gameFont.getData().setScale(0.33f * Assets.EFFECT_SCALE_FACTOR);
            // The score starts two thirds of the way across the screen, for example x = 320 on a
            // 480-pixel width, 30 pixels below the top; the two missile counts stack at the left
            // edge, 30 pixels apart.
            Assets.gameFont.draw(batcher,
                    "Score: " + this.world.getGameStats().getScore(),
                    Assets.SCREEN_WIDTH / 3f * 2f, Assets.SCREEN_HEIGHT - 30);
            Assets.gameFont.draw(batcher, "Enemy missiles: "
                            + this.world.getGameStats().enemyMissilesLeft(), 0,
                    Assets.SCREEN_HEIGHT - 30);
            Assets.gameFont.draw(batcher, "Defense missiles: "
                            + this.world.getGameStats().defenseMissilesRemaining(), 0,
                    Assets.SCREEN_HEIGHT - 60);
            Assets.gameFont.getData().setScale(1f);
        }
    }

    /**
     * Draws the bounds of the incoming missiles for debugging
     */
    private void drawBounds() {
        int len;

        // Outlines each plain and cluster missile's bounds, scaling the corner and the size from
        // meters to pixels.
        shapeRen.begin(ShapeRenderer.ShapeType.Line);
        shapeRen.setColor(Color.WHITE);
        // The size is read once per list, so the loop expects the list not to change while
        // drawing.
        len = this.world.incomingMissiles.size();
        for (int i = 0; i < len; i++) {
            EnemyICBM eicbm = this.world.incomingMissiles.get(i);
            shapeRen.rect(eicbm.bounds.x * Assets.PIXELS_PER_METER,
                    eicbm.bounds.y * Assets.PIXELS_PER_METER,
                    eicbm.bounds.width * Assets.PIXELS_PER_METER,
                    eicbm.bounds.height * Assets.PIXELS_PER_METER);
        }
        len = this.world.clusterMissiles.size();
        for (int i = 0; i < len; i++) {
            EnemyClusterICBM ec = this.world.clusterMissiles.get(i);
            shapeRen.rect(ec.bounds.x * Assets.PIXELS_PER_METER,
                    ec.bounds.y * Assets.PIXELS_PER_METER,
                    ec.bounds.width * Assets.PIXELS_PER_METER,
                    ec.bounds.height * Assets.PIXELS_PER_METER);
        }
        shapeRen.end();
    }

    /**
     * Draws the explosion bound of the defense missiles
     */
    private void drawExplosionBounds() {
        // Outlines a circle for each exploding defense missile whose stateTime has moved past 0,
        // with its centre converted to pixels.
        shapeRen.begin(ShapeRenderer.ShapeType.Line);
        shapeRen.setColor(Color.BLUE);
        for (int i = 0; i < this.world.defenseMissiles.size(); i++) {
            DefenseMissile dfm = this.world.defenseMissiles.get(i);
            if (dfm.stateTime != 0
                    && dfm.missileState == DefenseMissile.DefenseState.EXPLODING) {
                shapeRen.circle(dfm.position.x * Assets.PIXELS_PER_METER,
                        dfm.position.y * Assets.PIXELS_PER_METER,
                        dfm.blastCurrentRadius);
            }
        }
        shapeRen.end();
    }

    /**
     * Draws debugging lines
     */
    private void drawDebugLines() {
        shapeRen.begin(ShapeRenderer.ShapeType.Line);
        shapeRen.setColor(Color.WHITE);

        for (int i = 0; i + 1 < this.world.debugLines.size(); i += 2) {
            shapeRen.line(this.world.debugLines.get(i).x * Assets.PIXELS_PER_METER,
                    this.world.debugLines.get(i).y * Assets.PIXELS_PER_METER,
                    this.world.debugLines.get(i + 1).x * Assets.PIXELS_PER_METER,
                    this.world.debugLines.get(i + 1).y * Assets.PIXELS_PER_METER);
        }
        shapeRen.end();
    }

    /**
     * Draws the background for the game
     */
    private void drawBackground() {
        GL20 gl = Gdx.gl;
        // The camera image is mapped into this rectangle, whose values are truncated to ints; the
        // clear that follows still covers the whole framebuffer, because glClear ignores the
        // viewport.
        gl.glViewport((int) (Assets.viewport.x), (int) (Assets.viewport.y),
                (int) (Assets.viewport.width), (int) (Assets.viewport.height));
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Refreshes guiCam.combined and hands it to the batch before the batch begins.
        guiCam.update();
        batcher.setProjectionMatrix(guiCam.combined);
        // The background is opaque, so it is drawn without blending; render turns blending back on
        // for the layers after it.
        batcher.disableBlending();
        // The batch is left open on return; render draws every other layer into it and ends it.
        batcher.begin();
        batcher.draw(Assets.gameBackground, 0, 0);
    }

    /**
     * Draws the cities for this world
     *
     * @param deltaTime
     */
    private void drawCities(float deltaTime) {
        // Each city is centred horizontally on its x position, with its base at its y position;
        // the region width is halved with integer division, so a 65-pixel region shifts by 32.
        for (int i = 0; i < this.world.cities.size(); i++) {
            City city = this.world.cities.get(i);
            if (city.citystate == City.CityState.ALIVE) {
                batcher.draw(Assets.city, city.position.x
                        * Assets.PIXELS_PER_METER
                        - Assets.city.getRegionWidth() / 2,
                        city.position.y * Assets.PIXELS_PER_METER);
            } else if (city.citystate == City.CityState.EXPLODING) {
                batcher.draw(Assets.cityGone, city.position.x
                        * Assets.PIXELS_PER_METER
                        - Assets.cityGone.getRegionWidth() / 2,
                        city.position.y * Assets.PIXELS_PER_METER);
                // The explosion is started on the frame when the city's stateTime equals 0 and is
                // drawn on every frame while the city is EXPLODING.
                if (city.stateTime == 0) {
                    city.exp.start();
                }
                city.exp.draw(batcher);
            } else if (city.citystate == City.CityState.NUKED) {
                // A NUKED city shows the ruin without the explosion.
                batcher.draw(Assets.cityGone, city.position.x
                        * Assets.PIXELS_PER_METER
                        - Assets.cityGone.getRegionWidth() / 2, city.position.y
                        * Assets.PIXELS_PER_METER);
            }
        }
    }

    /**
     * Draws the defense missiles
     *
     * @param deltaTime
     */
    public void drawDefenseMissiles(float deltaTime) {
        int len = this.world.defenseMissiles.size();
        for (int i = 0; i < len; i++) {
            DefenseMissile dfm = this.world.defenseMissiles.get(i);
            // Only missiles in flight are drawn here; exploding ones are drawn by drawBlasts,
            // which runs after the cities.
            if (dfm.missileState == DefenseMissile.DefenseState.LAUNCHED) {
                // The animation loops on each missile's own stateTime, so missiles launched at
                // different times show different frames.
                defenseSprite.setRegion((TextureRegion) Assets.defensemissileAnimation
                        .getKeyFrame(dfm.stateTime, true));
                // The origin and the position offset use the same divisor, so the rotation pivot
                // lands on the missile's position rather than on the sprite's corner.
                defenseSprite.setOrigin(defenseSprite.getWidth() / 2,
                        defenseSprite.getHeight() / 1.2308f); // set the origin
                // to the bottom
                // half of the
                // image
                defenseSprite.setPosition(dfm.position.x
                        * Assets.PIXELS_PER_METER - defenseSprite.getWidth()
                        / 2, dfm.position.y * Assets.PIXELS_PER_METER
                        - defenseSprite.getHeight() / 1.2308f);
                defenseSprite.setRotation(90.f + dfm.angle);
                defenseSprite.draw(batcher);
            }
        }
    }

    /**
     * Draws the blast for the defense missiles
     *
     * @param deltaTime
     */
    private void drawBlasts(float deltaTime) {
        int len = this.world.defenseMissiles.size();
        for (int i = 0; i < len; i++) {
            DefenseMissile dfm = this.world.defenseMissiles.get(i);
            if (dfm.missileState == DefenseMissile.DefenseState.EXPLODING) {
                // The position is refreshed in pixels on each frame before drawing, and deltaTime
                // is passed on to the effect's draw call.
                dfm.explosion.setPosition(dfm.position.x
                        * Assets.PIXELS_PER_METER, dfm.position.y
                        * Assets.PIXELS_PER_METER);
                dfm.explosion.draw(batcher, deltaTime);
            }
        }
    }

    /**
     * Draws the incoming missiles
     *
     * @param deltaTime
     */
    public void drawIncomingMissiles(float deltaTime) {
        int len = this.world.incomingMissiles.size();
        for (int i = 0; i < len; i++) {
            EnemyICBM eicbm = this.world.incomingMissiles.get(i);
            // Launched, reentry and both turning states share the same drawing.
            if ((eicbm.missileState == EnemyICBM.State.LAUNCHED)
                    || (eicbm.missileState == EnemyICBM.State.REENTRY
                    || (eicbm.missileState == EnemyICBM.State.TURNING_TO_BOOST) || (eicbm.missileState == EnemyICBM.State.TURNING_TO_STOP))) {
                if (eicbm.fromCluster) // if from a cluster use the small sprite
                {
                    // Boosting warheads use a looped animation keyed to their stateTime; the
                    // others use the still small-warhead region.
                    if (eicbm.isBoosting()) {
                        // boosting so set the animated sprite
                        smallIcbmSprite
                                .setRegion((TextureRegion) Assets.clusterWarheadAnimation
                                        .getKeyFrame(eicbm.stateTime, true));
                    } else {
                        // not boosting so set static sprite
                        smallIcbmSprite.setRegion(Assets.smallWarhead);
                    }
                    // A centre origin plus a half-size position offset keeps the warhead centred
                    // on its position as it rotates; for example, a 16-by-32 sprite at (100, 200)
                    // pixels is placed at (92, 184).
                    smallIcbmSprite.setOrigin(
                            smallIcbmSprite.getWidth() / 2f,
                            smallIcbmSprite.getHeight() / 2f);
                    smallIcbmSprite.setRotation(eicbm.angle + 90.f); // add 90.f
                    // degress to
                    // orient the
                    // graphic
                    // correctly
                    smallIcbmSprite.setPosition(eicbm.position.x
                            * Assets.PIXELS_PER_METER
                            - smallIcbmSprite.getWidth() / 2f,
                            eicbm.position.y * Assets.PIXELS_PER_METER
                                    - smallIcbmSprite.getHeight() / 2f);
                    smallIcbmSprite.draw(batcher);
                } else // draw the regular big missile
                {

                    icbmSprite.setOrigin(icbmSprite.getWidth() / 2f, // set the
                            // origin of
                            // our
                            // missile
                            // to the
                            // center of
                            // the
                            // sprite
                            icbmSprite.getHeight() / 2f);
                    icbmSprite.setRotation(eicbm.angle + 90.f); // add 90.f
                    // degress to
                    // orient the
                    // missile
                    // graphic
                    // correctly
                    icbmSprite.setPosition(eicbm.position.x
                            * Assets.PIXELS_PER_METER - icbmSprite.getWidth()
                            / 2, eicbm.position.y * Assets.PIXELS_PER_METER
                            - icbmSprite.getHeight() / 2);
                    icbmSprite.draw(batcher);
                }
            } else if (eicbm.missileState == EnemyICBM.State.DISINTEGRATING) {
                // The destroying effect is skipped on the frame when stateTime is still 0.
                if (eicbm.stateTime != 0) { // if stateTime isn't 0 then go ahead
                    // and draw the explosion
                    eicbm.destroying.draw(batcher);
                }
            }
        }
        len = this.world.clusterMissiles.size();
        for (int i = 0; i < len; i++) {
            EnemyClusterICBM eci = this.world.clusterMissiles.get(i);

            // Origin, rotation and position are set before the region, which works because
            // setRegion leaves the sprite's size unchanged.
            clusterSprite.setOrigin(clusterSprite.getWidth() / 2,
                    clusterSprite.getHeight() / 2);
            clusterSprite.setRotation(eci.angle + 90.f);
            clusterSprite.setPosition(eci.position.x
                    * Assets.PIXELS_PER_METER - clusterSprite.getWidth() / 2,
                    eci.position.y * Assets.PIXELS_PER_METER
                            - clusterSprite.getHeight() / 2);
            // Each state picks one region and draws it at the cluster's alpha, so a cluster can
            // fade out in any state.
            if ((eci.clusterState == EnemyClusterICBM.ClusterState.LAUNCHED)
                    || (eci.clusterState == EnemyClusterICBM.ClusterState.REENTRY)) {
                clusterSprite
                        .setRegion((TextureRegion) Assets.clusterAnimation
                                .getKeyFrame(eci.stateTime, true));
                clusterSprite.draw(batcher, eci.alpha);
            } // cluster launched
            else if (eci.clusterState == EnemyClusterICBM.ClusterState.SLOWING) {
                clusterSprite.setRegion(Assets.clusterSlowing);
                clusterSprite.draw(batcher, eci.alpha);
            } // slow the cluster
            else if (eci.clusterState == EnemyClusterICBM.ClusterState.TURNING) {
                // turningCW chooses between the clockwise and counter-clockwise turn regions.
                if (eci.turningCW) {
                    clusterSprite.setRegion(Assets.clusterTurnCW);
                    clusterSprite.draw(batcher, eci.alpha);
                } else {
                    clusterSprite.setRegion(Assets.clusterTurnCcw);
                    clusterSprite.draw(batcher, eci.alpha);
                }
            } // Turning
            else if (eci.clusterState == EnemyClusterICBM.ClusterState.DEPLOYING) {
                clusterSprite.setRegion(Assets.clusterNoCap);
                clusterSprite.draw(batcher, eci.alpha);
            } // drop warheads
            else if (eci.clusterState == EnemyClusterICBM.ClusterState.DESTRUCTING) {
                // the explosion is drawn only once stateTime has advanced
                clusterSprite.setRegion(Assets.clusterNoCap);
                // Both branches draw the capless cluster; the explosion is added only once
                // stateTime is past 0.
                if (eci.stateTime == 0) {
                    clusterSprite.draw(batcher, eci.alpha);
                } else {
                    clusterSprite.draw(batcher, eci.alpha);
                    eci.destroying.draw(batcher);
                }
            } else if (eci.clusterState == EnemyClusterICBM.ClusterState.DISINTEGRATING) {
                if (eci.stateTime != 0) {
                    eci.destroying.draw(batcher);
                }
            }

            // draw the cap if detached from cluster
            if (eci.cap.isDetached()) {
                // The half sizes serve as both the rotation origin and the position offset, which
                // centres the cap on its position.
                float posX = capSprite.getWidth() / 2;
                float posY = capSprite.getHeight() / 2;
                capSprite.setOrigin(posX, posY);
                capSprite.setRotation(eci.cap.angle + 90.f);
                capSprite.setPosition(eci.cap.position.x
                        * Assets.PIXELS_PER_METER - posX, eci.cap.position.y
                        * Assets.PIXELS_PER_METER - posY);
                capSprite.draw(batcher, eci.cap.alpha);
            }
        }
    }

}
