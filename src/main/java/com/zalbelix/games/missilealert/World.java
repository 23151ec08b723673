/*
 * Runs one level's simulation: cities along the ground, enemy ICBMs and cluster ICBMs falling on
 * them, and defense missiles fired at touched points. Each update while RUNNING advances defense
 * missiles, enemy missiles and cities, spawns enemies on a timer, checks blasts and hits, then may
 * switch worldState to NEXTLEVEL or GAMEOVER. Missiles come from GameObjectPools and are returned
 * once DESTROYED. Scratch Vector3s are borrowed from pointPool and freed before the borrowing
 * method returns. GameStats holds the counters that gate firing and spawning and decide the end of
 * the level.
 */
package com.zalbelix.games.missilealert;

import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.gameobjects.City;
import com.zalbelix.games.missilealert.gameobjects.DefenseMissile;
import com.zalbelix.games.missilealert.gameobjects.DynamicGameObject;
import com.zalbelix.games.missilealert.gameobjects.EnemyClusterICBM;
import com.zalbelix.games.missilealert.gameobjects.EnemyICBM;
import com.zalbelix.games.missilealert.gameobjects.GameObjectPool;
import com.zalbelix.games.missilealert.gameobjects.Level;

import java.util.ArrayList;

public class World
{
    // game objects
    final ArrayList<EnemyICBM> incomingMissiles;
    /**
     * Swap-removal in the update methods keeps these lists unordered.
     */
    final ArrayList<DefenseMissile> defenseMissiles;
    final ArrayList<EnemyClusterICBM> clusterMissiles;
    /**
     * Only cities not yet hit, used as random targets. cities keeps every city, so all of them are
     * still updated.
     */
    ArrayList<City> aliveCities;
    final ArrayList<City> cities = new ArrayList<City>();

    // pools
    GameObjectPool<DefenseMissile> defensePool;
    GameObjectPool<EnemyICBM> icbmPool;
    GameObjectPool<EnemyClusterICBM> clusterPool;
    /**
     * Lends scratch vectors. Each one taken in this class goes back to the pool in the same
     * method.
     */
    GameObjectPool<Vector3> pointPool;

    // render
    WorldRenderer worldRenderer;

    // logic
    private float lastMissile;
    /**
     * The last touch, recorded even when no missile can be fired.
     */
    public float touched_point_y;
    public float touched_point_x;

    public WorldState worldState;
    /**
     * Recounted from scratch on every updateDefenseMissiles pass.
     */
    private int defenseMissilesInAir;
    /**
     * Incremented for each ICBM, cluster and cluster warhead spawned, and decremented when one is
     * removed as DESTROYED. It must reach 0 before the level can end.
     */
    private int enemyIcbmsInAir;


    public GameStats getGameStats() {
        return gameStats;
    }

    private GameStats gameStats;

    long timeA = 0;
    long timeB = 0;
    int numCalls = 0;
    float totalDeltas = 0;
    long totalTime = 0;

    final ArrayList<Vector3> debugLines = new ArrayList<Vector3>();

    final ArrayList<Object> usedItems = new ArrayList<Object>();
    public Level currentLevel;


    /**
     * Only RUNNING lets update and worldTouched do anything. The other two states freeze the
     * simulation.
     */
    public enum WorldState
    {
        RUNNING,
        NEXTLEVEL,
        GAMEOVER
    }

    public World(Level level)
    {
        // The pools must exist before setupWorld, which borrows a point from pointPool, and
        // setupWorld needs currentLevel set first.
        createObjectPools();

        currentLevel = level;

        setupWorld();

        touched_point_y = 0;
        touched_point_x = 0;
        worldState = WorldState.RUNNING;

        // prime the pool, ready to be called;
        int totalWarheads = currentLevel.numICBMs + (currentLevel.numClusterWarheads*currentLevel.warheadsPerCluster);
        // Pre-creates objects and returns them to the pools so spawning reuses them. Example: 10
        // ICBMs plus 2 clusters of 3 warheads creates 16 EnemyICBMs, because each cluster warhead
        // is also an EnemyICBM.
        for(int i = 0; i < totalWarheads; i++)
        {
            icbmPool.free(icbmPool.newObject());
        }
        for(int i = 0; i < currentLevel.numClusterWarheads; i++)
        {
            clusterPool.free(clusterPool.newObject());
        }
        for(int i = 0; i < currentLevel.numDefenseMissles; i++)
        {
            defensePool.free(defensePool.newObject());
        }

        // Initial capacities are only sizing hints. ArrayList grows past them.
        incomingMissiles = new ArrayList<EnemyICBM>(currentLevel.numICBMs + currentLevel.warheadsPerCluster*4);
        defenseMissiles = new ArrayList<DefenseMissile>(currentLevel.numDefenseMissles + 10);
        clusterMissiles = new ArrayList<EnemyClusterICBM>(10);
    }

    /**
     * Builds one pool per pooled type, each with a factory that creates a fresh instance when the
     * pool has none to hand out.
     */
    private void createObjectPools()
    {
        GameObjectPool.PoolObjectFactory<DefenseMissile> defenseFactory = new GameObjectPool.PoolObjectFactory<DefenseMissile>() {
            @Override
            public DefenseMissile createObject() {
                return new DefenseMissile();
            }
        };
        defensePool = new GameObjectPool<DefenseMissile>(defenseFactory, 50);

        GameObjectPool.PoolObjectFactory<EnemyICBM> icbmFactory= new GameObjectPool.PoolObjectFactory<EnemyICBM>() {
            @Override
            public EnemyICBM createObject() {
                return new EnemyICBM();
            }
        };
        icbmPool = new GameObjectPool<EnemyICBM>(icbmFactory, 50);

        GameObjectPool.PoolObjectFactory<EnemyClusterICBM> clusterFactory= new GameObjectPool.PoolObjectFactory<EnemyClusterICBM>() {
            @Override
            public EnemyClusterICBM createObject() {
                return new EnemyClusterICBM();
            }
        };
        clusterPool = new GameObjectPool<EnemyClusterICBM>(clusterFactory, 50);

        GameObjectPool.PoolObjectFactory<Vector3> pointFactory = new GameObjectPool.PoolObjectFactory<Vector3>() {
            @Override
            public Vector3 createObject() {
                return new Vector3();
            }
        };
        pointPool = new GameObjectPool<Vector3>(pointFactory, 50);
    }

    /**
     * Places cities on the ground line y = 0 and creates this level's GameStats. Only 6 or 4
     * cities are laid out. The x range runs 0 to 5, with the middle around 2.5 left free.
     */
    private void setupWorld() {
        Vector3 point = pointPool.newObject();

        // Six cities sit 0.625 apart in two groups of three, with a gap between 1.875 and 3.125.
        if(currentLevel.numCities == 6) {
            point.set(0.625f, 0, 0);
            cities.add(new City(point));
            point.set(1.25f, 0, 0);
            cities.add(new City(point));
            point.set(1.875f, 0, 0);
            cities.add(new City(point));
            point.set(3.125f, 0, 0);
            cities.add(new City(point));
            point.set(3.75f, 0, 0);
            cities.add(new City(point));
            point.set(4.375f, 0, 0);
            cities.add(new City(point));
        }
        else if(currentLevel.numCities == 4)
        {
            // Four cities sit at multiples of 5/6, skipping the 5/6 * 3 = 2.5 slot in the middle.
            point.set(0.83333333f,0,0);
            cities.add(new City(point));
            point.set(1.66666666f,0,0);
            cities.add(new City(point));
            point.set(3.33333333f,0,0);
            cities.add(new City(point));
            point.set(4.16666666f,0,0);
            cities.add(new City(point));
        }

        // Cleared before the point goes back to the pool.
        point.set(0, 0, 0);

        aliveCities = new ArrayList<City>(cities);
        // The score starts at 0. setCurrentScore overwrites it to carry a running score into this
        // level.
        gameStats = new GameStats(0, currentLevel);

        pointPool.free(point);
    }

    public void worldTouched(Vector3 touchPoint) {
        touched_point_x = touchPoint.x;
        touched_point_y = touchPoint.y;

        // The touch point is stored before this check, so touches are recorded even after the
        // level stops running.
        if (worldState != WorldState.RUNNING) {
            return;
        }
        if (gameStats.defenseMissilesRemaining() <= 0) {
            // no missiles left
            return;
        }

        // spawn a Defense Missle
        DefenseMissile dMissile = defensePool.newObject();
        float missileReleaseX;
        // The 5-wide field is split into thirds. Touches left of 5/3 fire from the left launcher's
        // centre, touches left of 10/3 from the middle at 2.5, and the rest from the right
        // launcher mirrored from x = 5. Example: a touch at x = 4 fires from the right.
        if (touched_point_x < 1.6666666f) {
            missileReleaseX = (Assets.launcher.getRegionWidth() / 2.0f) * Assets.METERS_PER_PIXEL;
        } else if (touched_point_x < 3.3333333f) {
            missileReleaseX = 2.5f;
        } else {
            missileReleaseX = (5.f- (Assets.launcher.getRegionWidth() / 2.0f) * Assets.METERS_PER_PIXEL);
        }

        Vector3 originPoint = pointPool.newObject();
        Vector3 destinationPoint = pointPool.newObject();
        originPoint.set(missileReleaseX, 1.5f / 16.f, 0);
        destinationPoint.set(touched_point_x, touched_point_y, 0);
        dMissile.setOriginAndTarget(originPoint, destinationPoint);
        defenseMissiles.add(dMissile);
        // The missile is counted only after it is added, and the earlier check ensures the count
        // is above zero here.
        gameStats.useDefenseMissile();

        pointPool.free(originPoint);
        pointPool.free(destinationPoint);

    }

    public void update(float delta)
    {
        // Order matters. Missiles marked DESTROYED in checkCollisions are removed on the next
        // frame's updateIncomingMissiles, so enemyIcbmsInAir drops one frame later. NEXTLEVEL can
        // therefore follow the last kill by a frame.
        if(worldState == WorldState.RUNNING) {
            updateDefenseMissiles(delta);
            updateIncomingMissiles(delta);
            updateCities(delta);
            spawnIncomingMissiles(delta);
            checkCollisions();
            checkEndGameConditions();
        }
    }


    private void spawnIncomingMissiles(float delta)
    {
        // Timer for one spawn per interval. Resetting to 0 discards the overshoot. Example: with a
        // 1.5 s minimum and 0.016 s frames, a spawn comes about every 94 frames.
        lastMissile += delta;
        if(lastMissile > currentLevel.timeBetweenMisslesMin)
        {
            lastMissile = 0;
            // Spawning of either kind stops once basic ICBMs run out. Within that, nextInt(10) > 7
            // (8 or 9) gives a 20% chance of a cluster when the level allows clusters and some
            // remain. Otherwise a basic ICBM is spawned.
            if(gameStats.enemyMissilesLeft() > 0) {
                // spawn either a BasicICBM or a cluster
                if(Assets.random.nextInt(10) > 7 && currentLevel.clusterWarheads && gameStats.enemyClusterMissilesLeft() > 0) {
                    // spawn a cluster
                    EnemyClusterICBM eci = clusterPool.newObject();
                    eci.setNumberOfWarheads(currentLevel.warheadsPerCluster);
                    int comeFromX, goToX;
                    // A cluster starts at x = 0 or x = 5 with equal odds and flies to the opposite
                    // edge.
                    if (Assets.random.nextInt(2) == 0) {
                        comeFromX = 5;
                    } else {
                        comeFromX = 0;
                    }

                    if (comeFromX == 0) {
                        goToX = 5;
                    } else {
                        goToX = 0;
                    }
                    Vector3 origin = pointPool.newObject();
                    Vector3 des = pointPool.newObject();
                    // Start height lies between about 2.77 (3 - 15/64) and 3. End height lies
                    // between 1.5 and 3.
                    origin.set(comeFromX, 3 - (15f / 64f) * Assets.random.nextFloat(), 0);
                    des.set(goToX, 3 - 1.5f * Assets.random.nextFloat(), 0);
                    eci.setOriginAndTarget(origin, des);
                    clusterMissiles.add(eci);
                    gameStats.enemyClusterMissileDeployed();
                    // A cluster counts as one object in the air until it is removed as DESTROYED.
                    enemyIcbmsInAir++;

                    pointPool.free(origin);
                    pointPool.free(des);
                }
                else
                {
                    // spawn a BASIC MISSILE
                    int cityIndex = Assets.random.nextInt(aliveCities.size());
                    // Aims at a random city still alive, from a random x along the top edge y = 3.
                    EnemyICBM eICBM = icbmPool.newObject();
                    float xPos = Assets.random.nextFloat() * 5.0f;
                    Vector3 origin = pointPool.newObject();
                    origin.set(xPos, 3, 0);
                    eICBM.setSpeed(currentLevel.icbmSpeed);
                    eICBM.setOriginAndTarget(origin, aliveCities.get(cityIndex));
                    incomingMissiles.add(eICBM);
                    gameStats.enemyMissileDeployed();
                    enemyIcbmsInAir++;

                    pointPool.free(origin);
                }
            }
        }

        // check each cluster missile for deploy time
        for(int j =0; j < clusterMissiles.size(); j++)
        {
            EnemyClusterICBM clust = clusterMissiles.get(j);
            // While LAUNCHED or REENTRY, a cluster waits for stateTime to pass deploytime and then
            // deploys. While DEPLOYING or TURNING, it releases warheads as long as any remain. Any
            // other state does nothing here.
            if(clust.clusterState != EnemyClusterICBM.ClusterState.LAUNCHED && clust.clusterState != EnemyClusterICBM.ClusterState.REENTRY)
            {
                if((clust.clusterState == EnemyClusterICBM.ClusterState.DEPLOYING || clust.clusterState == EnemyClusterICBM.ClusterState.TURNING)
                        && (clust.warheadsRemaining > 0))
                {
                    // At most one warhead per frame, once 0.2 s of stateTime has passed since
                    // lastLaunch. Even after a 0.5 s frame, only one is released.
                    if(clust.stateTime - clust.lastLaunch > 0.2f)
                    {
                        int cityNum = Assets.random.nextInt(aliveCities.size());
                        City targetCity = aliveCities.get(cityNum);
                        EnemyICBM spawnedClusterWarhead = icbmPool.newObject();
                        spawnedClusterWarhead.setSpeed(currentLevel.clusterSpeed);
                        spawnedClusterWarhead.setFromCluster(true);
                        Vector3 org = pointPool.newObject();
                        org.set(clust.position);
                        Vector3 vel = pointPool.newObject();
                        // The warhead's starting velocity points opposite the cluster's heading
                        // (angle - 180), at 90 pixels' worth of speed converted to meters.
                        vel = DynamicGameObject.getVelocity(clust.angle - 180, 90 * Assets.METERS_PER_PIXEL, vel);
                        spawnedClusterWarhead.setOriginAndTarget(org,targetCity, clust.angle, vel);

                        // Cluster warheads count toward enemyIcbmsInAir but change no GameStats
                        // counter.
                        enemyIcbmsInAir++;
                        incomingMissiles.add(spawnedClusterWarhead);
                        clust.launchWarhead();

                        pointPool.free(org);
                        pointPool.free(vel);
                    }
                }
            }
            else if(clust.stateTime > clust.deploytime)
            {
                clust.deploy();
            }
        }
    }

    /**
     * Checked every running frame. Undeployed clusters do not hold back NEXTLEVEL, but every
     * missile still in the air does.
     */
    private void checkEndGameConditions() {
        // check to see if the load new level conditions (currently NUM CITIES AND BASIC ICBMs)
        if(gameStats.enemyMissilesLeft() < 1 && gameStats.getCitiesRemaining() > 0 && enemyIcbmsInAir < 1 && defenseMissilesInAir < 1)
        {
            // NEXTLEVEL requires no basic ICBMs left to deploy, at least one city alive, and no
            // enemy or defense missile in the air.
            worldState = WorldState.NEXTLEVEL;
        }
        // check to see if the start level reset conditions
        if(gameStats.getCitiesRemaining() < 1)
        {
            // When the last city falls, the first condition is already false, so only GAMEOVER can
            // be set.
            worldState = WorldState.GAMEOVER;
        }

    }

    /**
     * Only missiles still flying can be shot. Missiles that reach their target cost a city at most
     * once.
     */
    private void checkCollisions()
    {
        // first check each incoming missile against the blast zone of the defense missles? - MOST COMPUTATION?
        int i;
        for(i =0; i < incomingMissiles.size(); i++)
        {
            EnemyICBM enemyMissile = incomingMissiles.get(i);
            // Marked DESTROYED here and removed on the next update. A city already hit is not
            // counted again when a second missile arrives on it.
            if(enemyMissile.missileState == EnemyICBM.State.AT_TARGET)
            {
                // see if the target is hit
                enemyMissile.missileState = EnemyICBM.State.DESTROYED;
                if(enemyMissile.targetCity.citystate == City.CityState.ALIVE) {
                    enemyMissile.targetCity.nuke();
                    // Removed from aliveCities so later spawns never target it.
                    aliveCities.remove(enemyMissile.targetCity);
                    gameStats.destroyCity();
                }
            }

            // Only in-flight states are tested, so a missile marked DESTROYED just above is
            // skipped.
            if(    enemyMissile.missileState == EnemyICBM.State.LAUNCHED
                    || enemyMissile.missileState == EnemyICBM.State.REENTRY
                    || enemyMissile.missileState == EnemyICBM.State.TURNING_TO_BOOST
                    || enemyMissile.missileState == EnemyICBM.State.TURNING_TO_STOP)
            {
                // test against define missles
                for(int j = 0; j < defenseMissiles.size(); j++)
                {
                    DefenseMissile dm = defenseMissiles.get(j);
                    if(dm.missileState == DefenseMissile.DefenseState.EXPLODING) {
                        // test against this blast zone
                        if (CollisionTester.rectCollideCircle(enemyMissile.bounds, dm.position.x, dm.position.y, (dm.blastCurrentRadius* Assets.METERS_PER_PIXEL))) {
                            enemyMissile.destroy();
                            gameStats.addScoreWarhead();
                            break;
                        }
                    }
                }
            }
        }
        // check the cluster missiles against define missles
        for(i =0; i < clusterMissiles.size(); i++) {
            EnemyClusterICBM clusterMissile = clusterMissiles.get(i);

            for (int j = 0; j < defenseMissiles.size(); j++) {
                DefenseMissile dm = defenseMissiles.get(j);
                if (dm.missileState == DefenseMissile.DefenseState.EXPLODING) {
                    // test against this blast zone
                    if (CollisionTester.rectCollideCircle(clusterMissile.bounds, dm.position.x, dm.position.y, (dm.blastCurrentRadius * Assets.METERS_PER_PIXEL)) && clusterMissile.clusterState != EnemyClusterICBM.ClusterState.DISINTEGRATING && clusterMissile.clusterState != EnemyClusterICBM.ClusterState.DESTROYED) {
                        clusterMissile.destroy();
                        // The score depends on the warheads still aboard, so a cluster hit before
                        // releasing any is worth the most.
                        gameStats.addScoreClusterWarhead(clusterMissile.warheadsRemaining);
                    }
                }
            }
        }
    }

    private void updateDefenseMissiles(float delta)
    {
        int inAir = 0;
        for(int i =0; i < defenseMissiles.size(); i++)
        {
            DefenseMissile dfm = defenseMissiles.get(i);
            dfm.update(delta);
            // Leaving the top edge at y = 3 ends the missile.
            if(dfm.position.y > 3)
            {
                dfm.missileState = DefenseMissile.DefenseState.DESTROYED;
            }
            if(dfm.missileState == DefenseMissile.DefenseState.DESTROYED)
            {
                // Swap-removal: the last element moves into slot i and i is decremented, so the
                // moved missile is handled in this pass. Example: in [A, B, C] with B destroyed at
                // i = 1, the list becomes [A, C] and C is processed at i = 1.
                if(i == defenseMissiles.size()-1)
                {
                    defenseMissiles.remove(defenseMissiles.size()-1);
                }
                else
                {
                    defenseMissiles.set(i, defenseMissiles.get(defenseMissiles.size()-1));
                    defenseMissiles.remove(defenseMissiles.size()-1);
                    i--;
                }
                // Reset before returning to the pool, so a reused missile starts clean.
                dfm.recycle();
                defensePool.free(dfm);
            }
            else
            {
                inAir++;
            }
        }
        // Counts only missiles that survived this pass.
        defenseMissilesInAir = inAir;
    }

    private void updateIncomingMissiles(float delta)
    {
        int i;
        for(i = 0; i < incomingMissiles.size(); i++)
        {
            EnemyICBM icbm = incomingMissiles.get(i);
            // DESTROYED missiles are removed before updating, using the same swap-removal as
            // defense missiles. Each removal lowers enemyIcbmsInAir.
            if(icbm.missileState == EnemyICBM.State.DESTROYED)
            {
                // get rid of it
                if(i == incomingMissiles.size()-1)
                {
                    incomingMissiles.remove(incomingMissiles.size()-1);
                }
                else
                {
                    incomingMissiles.set(i, incomingMissiles.get(incomingMissiles.size()-1));
                    incomingMissiles.remove(incomingMissiles.size()-1);
                    i--;
                }
                icbm.recycle();
                icbmPool.free(icbm);
                enemyIcbmsInAir--;
            }
            else
            {
                icbm.update(delta);
            }
        }

        for(i = 0; i < clusterMissiles.size(); i++)
        {
            EnemyClusterICBM cluster = clusterMissiles.get(i);

            // Clusters are removed only in the DESTROYED state. Other states, including
            // DISINTEGRATING, keep updating.
            if(cluster.clusterState == EnemyClusterICBM.ClusterState.DESTROYED)
            {
                // get rid of it
                if(i == clusterMissiles.size()-1)
                {
                    clusterMissiles .remove(clusterMissiles .size()-1);
                }
                else
                {
                    clusterMissiles .set(i, clusterMissiles .get(clusterMissiles .size()-1));
                    clusterMissiles .remove(clusterMissiles .size()-1);
                    i--;
                }
                cluster.recycle();
                clusterPool.free(cluster);
                enemyIcbmsInAir--;
            }
            else
            {
                cluster.update(delta);
            }
        }
    }

    private void updateCities(float delta)
    {
        int i;
        // Iterates all cities, including nuked ones, so each still receives update calls.
        for(i = 0; i < cities.size(); i++)
        {
            City city = cities.get(i);
            city.update(delta);
        }
    }

    /**
     * Includes the city and unused-missile bonuses, which are computed without being written back
     * to the score.
     */
    public int getEndLevelScore() {
        return gameStats.calcEndLevelScore();
    }

    /**
     * Carries a running score into this world, replacing the 0 set in setupWorld.
     */
    public void setCurrentScore(int currentScore) {
        gameStats.setScore(currentScore);
    }
}
