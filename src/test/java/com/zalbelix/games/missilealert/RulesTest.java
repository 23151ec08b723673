/*
 * Checks the game's rules one at a time with JUnit: GameStats scoring and counters,
 * CollisionTester edges, when World ends a level or the game, which launcher a touch fires from,
 * the defense blast's life, enemy missile paths, the Assets high-score table and sound switch, and
 * GameObjectPool reuse. The world test steps a World and its WorldRenderer together through
 * runUntilOver at the fixed DELTA step. Assets is static, so the high-score and sound tests act on
 * shared state, and the sound check needs Assets.selectSound to be a Mockito mock.
 */
package com.zalbelix.games.missilealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.gameobjects.City;
import com.zalbelix.games.missilealert.gameobjects.DefenseMissile;
import com.zalbelix.games.missilealert.gameobjects.DynamicGameObject;
import com.zalbelix.games.missilealert.gameobjects.EnemyICBM;
import com.zalbelix.games.missilealert.gameobjects.GameObjectPool;
import com.zalbelix.games.missilealert.gameobjects.Level;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest extends GameTestBase {

    /** Updates and draws the world, as GameScreen does, for up to the given time while it runs. */
    static void runUntilOver(World world, float seconds) {
        WorldRenderer renderer = new WorldRenderer(new SpriteBatch(), world);
        // Runs at most seconds / DELTA steps and stops at the first step that leaves RUNNING, so
        // callers see the first non-running state reached.
        for (int i = 0; i < seconds / DELTA && world.worldState == World.WorldState.RUNNING; i++) {
            world.update(DELTA);
            renderer.render(DELTA);
        }
    }

    @Test
    public void gameStatsScoreAndCountDownNoFurtherThanZero() {
        GameStats stats = new GameStats(2500, new Level(1, 6, 1, 1, true, 3, 1, false, 100, 100, 1, 1));
        stats.useDefenseMissile();
        stats.useDefenseMissile();
        // Each counter is spent twice, and the asserts below expect 0 rather than a negative
        // count.
        stats.enemyMissileDeployed();
        stats.enemyMissileDeployed();
        stats.enemyClusterMissileDeployed();
        stats.enemyClusterMissileDeployed();
        assertEquals(0, stats.defenseMissilesRemaining());
        assertEquals(0, stats.enemyMissilesLeft());
        assertEquals(0, stats.enemyClusterMissilesLeft());
        stats.addScoreWarhead();
        stats.addScoreClusterWarhead(3);
        // 2500 at the start, plus 100 for one warhead, plus 430 for addScoreClusterWarhead(3),
        // gives 3030.
        assertEquals(2500 + 100 + 430, stats.getScore());
        stats.destroyCity();
        // After one city is destroyed, the end-of-level figure adds 5 * 1000 while getScore stays
        // 3030, so calcEndLevelScore reports the bonus without adding it to the score.
        assertEquals(3030 + 5 * 1000, stats.calcEndLevelScore());
        assertEquals(3030, stats.getScore());
    }

    @Test
    public void collisionsCountEdgesForPointsButNotForTouchingCircles() {
        // The box spans 1 to 3 on both axes, so (3, 1) is its corner and counts as inside. The
        // circle at (3.5, 2) sits 0.5 past the right edge, so radius 0.51 overlaps and 0.49 does
        // not. The circle at (3.5, 3.5) is about 0.707 from corner (3, 3), which is beyond its 0.6
        // radius.
        Rectangle box = new Rectangle(1, 1, 2, 2);
        assertTrue(CollisionTester.pointInRectangle(box, 3, 1));
        assertFalse(CollisionTester.pointInRectangle(box, 3.01f, 2));
        assertTrue(CollisionTester.rectCollideCircle(box, 3.5f, 2, 0.51f));
        assertFalse(CollisionTester.rectCollideCircle(box, 3.5f, 2, 0.49f));
        // Inside the box's reach on both axes but beyond its corner.
        assertFalse(CollisionTester.rectCollideCircle(box, 3.5f, 3.5f, 0.6f));
    }

    @Test
    public void worldEndsTheLevelOnlyWithNothingLeftOrInTheAirOrTheGameWithNoCity() {
        World world = new World(Assets.levels.get(0));
        // After 3.1 s and spending the enemy missiles, one more step must still be RUNNING;
        // NEXTLEVEL is expected only once incomingMissiles is empty.
        runUntilOver(world, 3.1f);
        spendEnemyMissiles(world);
        world.update(DELTA);
        assertEquals(World.WorldState.RUNNING, world.worldState);
        runUntilOver(world, 10);
        assertEquals(World.WorldState.NEXTLEVEL, world.worldState);
        assertTrue(world.incomingMissiles.isEmpty());

        world = new World(Assets.levels.get(0));
        spendEnemyMissiles(world);
        // A touch puts a defense missile in flight, which alone keeps the level RUNNING until
        // defenseMissiles empties.
        world.worldTouched(new Vector3(1, 1, 0));
        world.update(DELTA);
        assertEquals(World.WorldState.RUNNING, world.worldState);
        runUntilOver(world, 5);
        assertEquals(World.WorldState.NEXTLEVEL, world.worldState);
        assertTrue(world.defenseMissiles.isEmpty());

        world = new World(Assets.levels.get(0));
        // With every city destroyed, the state must reach GAMEOVER within 2 s.
        GameJobsTest.nukeAllCities(world);
        runUntilOver(world, 2);
        assertEquals(World.WorldState.GAMEOVER, world.worldState);
    }

    @Test
    public void eachThirdOfTheScreenFiresFromItsOwnLauncher() {
        World world = new World(Assets.levels.get(0));
        // 1.6 and 1.7 fall either side of 5/3, and 3.4 lies past 10/3. The asserted launch x
        // values sit 18/160 in from each end of 0 to 5 and at the centre 2.5, so each third fires
        // from its own launcher, in touch order.
        world.worldTouched(new Vector3(1.6f, 2, 0));
        world.worldTouched(new Vector3(1.7f, 2, 0));
        world.worldTouched(new Vector3(3.4f, 2, 0));
        assertEquals(18 / 160f, world.defenseMissiles.get(0).position.x, 0.0001f);
        assertEquals(2.5f, world.defenseMissiles.get(1).position.x, 0.0001f);
        assertEquals(5 - 18 / 160f, world.defenseMissiles.get(2).position.x, 0.0001f);
    }

    @Test
    public void defenseBlastGrowsHoldsShrinksAndEndsWithItsEffect() {
        DefenseMissile missile = new DefenseMissile();
        // The target is about 0.014 away, so the missile reaches it and is EXPLODING after 0.1 s.
        missile.setOriginAndTarget(new Vector3(1, 1, 0), new Vector3(1.01f, 1.01f, 0));
        missile.update(0.1f);
        assertEquals(DefenseMissile.DefenseState.EXPLODING, missile.missileState);
        missile.update(0.25f);
        // The radius grows to 27.5, half of the 55 peak, and later falls back to 27.5 as the blast
        // shrinks.
        assertEquals(27.5f, missile.blastCurrentRadius, 0.01f);
        missile.update(0.35f);
        assertEquals(55, missile.blastCurrentRadius, 0.01f);
        missile.update(0.45f);
        assertEquals(27.5f, missile.blastCurrentRadius, 0.01f);
        // Even after these steps the missile stays EXPLODING; only after its explosion effect is
        // advanced 20 × 0.1 s does the next update give DESTROYED.
        missile.update(0.2f);
        assertEquals(DefenseMissile.DefenseState.EXPLODING, missile.missileState);
        for (int i = 0; i < 20; i++) {
            missile.explosion.update(0.1f);
        }
        missile.update(0.1f);
        assertEquals(DefenseMissile.DefenseState.DESTROYED, missile.missileState);
    }

    @Test
    public void enemyMissilesReachTheirCityStraightOrAfterTurning() {
        City city = new City(new Vector3(1, 0, 0));
        EnemyICBM straight = new EnemyICBM();
        straight.setOriginAndTarget(new Vector3(1.5f, 3, 0), city);
        // The loop runs up to 300 steps while the missile is LAUNCHED; it must then be AT_TARGET
        // within 0.05 of the city on both axes.
        for (int i = 0; i < 300 && straight.missileState == EnemyICBM.State.LAUNCHED; i++) {
            straight.update(DELTA);
        }
        assertEquals(EnemyICBM.State.AT_TARGET, straight.missileState);
        assertEquals(city.position.x, straight.position.x, 0.05f);
        assertEquals(city.position.y, straight.position.y, 0.05f);

        EnemyICBM turning = new EnemyICBM();
        // Given speed 120 and a starting velocity from getVelocity, the missile must pass through
        // both turning states and boost on some step before reaching AT_TARGET within 900 steps;
        // only x is compared with the city.
        turning.setSpeed(120);
        turning.setOriginAndTarget(new Vector3(3, 2, 0), city, 30,
                DynamicGameObject.getVelocity(210, 90 / 160f, new Vector3()));
        EnumSet<EnemyICBM.State> seen = EnumSet.noneOf(EnemyICBM.State.class);
        boolean boosted = false;
        for (int i = 0; i < 900 && turning.missileState != EnemyICBM.State.AT_TARGET; i++) {
            turning.update(DELTA);
            seen.add(turning.missileState);
            boosted |= turning.isBoosting();
        }
        assertTrue(seen.containsAll(Arrays.asList(EnemyICBM.State.TURNING_TO_STOP, EnemyICBM.State.TURNING_TO_BOOST)));
        assertTrue(boosted);
        assertEquals(EnemyICBM.State.AT_TARGET, turning.missileState);
        assertEquals(city.position.x, turning.position.x, 0.05f);
    }

    @Test
    public void highScoreTableKeepsTheThreeBest() {
        // The table holds three scores in descending order; checkScore rejects a score equal to
        // the lowest (100) and accepts 150, and adding 250 pushes 100 out.
        Assets.addScore(300);
        Assets.addScore(100);
        Assets.addScore(200);
        assertEquals(Arrays.asList(300, 200, 100), Assets.getHighScores());
        assertFalse(Assets.checkScore(50));
        assertFalse(Assets.checkScore(100));
        assertTrue(Assets.checkScore(150));
        Assets.addScore(250);
        assertEquals(Arrays.asList(300, 250, 200), Assets.getHighScores());
    }

    @Test
    public void soundsPlayOnlyWithSfxOn() {
        // verify with no count means exactly one play, so the sound plays once, and only after
        // sfxOn becomes true.
        Assets.sfxOn = false;
        Assets.playSound(Assets.selectSound);
        verify(Assets.selectSound, never()).play();
        Assets.sfxOn = true;
        Assets.playSound(Assets.selectSound);
        verify(Assets.selectSound).play();
    }

    @Test
    public void poolsReuseFreedObjectsUpToTheirSize() {
        // With size 1, freeing two objects keeps only the first: newObject returns it, and the
        // next call builds a fresh Vector3 that is neither freed one.
        GameObjectPool<Vector3> pool = new GameObjectPool<Vector3>(Vector3::new, 1);
        Vector3 first = pool.newObject();
        Vector3 second = pool.newObject();
        pool.free(first);
        pool.free(second);
        assertSame(first, pool.newObject());
        Vector3 made = pool.newObject();
        assertNotSame(first, made);
        assertNotSame(second, made);
    }
}
