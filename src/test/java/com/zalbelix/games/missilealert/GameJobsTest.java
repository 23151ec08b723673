/*
 * Plays the real game through GameTestBase's headless harness and checks what happens in play: the
 * countdown, firing defense missiles, enemy and cluster missiles, scoring, the level-end tally,
 * game over with a new high score, pausing and ad requests. Most tests drive the screens with
 * touches and frames. The cluster and scoring tests build a World directly and call update with
 * DELTA to set up exact situations. Private state is read by reflection, so the names passed to
 * field must match the screen's fields.
 */
package com.zalbelix.games.missilealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.gameobjects.City;
import com.zalbelix.games.missilealert.gameobjects.DefenseMissile;
import com.zalbelix.games.missilealert.gameobjects.EnemyClusterICBM;
import com.zalbelix.games.missilealert.gameobjects.EnemyClusterICBM.ClusterState;
import com.zalbelix.games.missilealert.gameobjects.EnemyICBM;
import com.zalbelix.games.missilealert.screens.GameScreen;
import com.zalbelix.games.missilealert.screens.MainMenuScreen;
import com.zalbelix.games.missilealert.screens.StaticTransition;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.mockito.InOrder;

/** Jobs 3 to 10 and 16: play, from the countdown to game over. */
public class GameJobsTest extends GameTestBase {

    static String state(GameScreen screen) {
        // Compared through toString, so the strings the tests assert must equal the enum constant
        // names.
        return field(screen, "currentState").toString();
    }

    /** A defense missile that explodes at (x, y) on its first update. */
    static DefenseMissile blastAt(World world, float x, float y) {
        DefenseMissile missile = new DefenseMissile();
        // The origin is 0.01 m left of and below the target, a flight of about 0.014 m, short
        // enough to arrive within one update.
        missile.setOriginAndTarget(new Vector3(x - 0.01f, y - 0.01f, 0), new Vector3(x, y, 0));
        world.defenseMissiles.add(missile);
        return missile;
    }

    /** Sends a warhead that arrives at once at each living city. */
    static void nukeAllCities(World world) {
        // Only incomingMissiles is changed inside the loop, so iterating aliveCities here is not
        // disturbed.
        for (City city : world.aliveCities) {
            EnemyICBM warhead = new EnemyICBM();
            warhead.setOriginAndTarget(new Vector3(city.position.x + 0.05f, 0.05f, 0), city);
            world.incomingMissiles.add(warhead);
        }
    }

    @Test
    public void levelStartCountsDownThenPlays() {
        frames(1);
        // (160, 290) is the main menu's start item, the same spot the menu tests touch.
        touch(160, 290);
        GameScreen screen = waitFor(GameScreen.class);
        assertEquals("READY", state(screen));
        assertDrawn(Assets.gameFont, "Starting Level 1");
        assertDrawn(Assets.gameFont, "Ready");
        // 3 s is 90 frames: enough for the count 3, 2, 1, each with countSound1, and a final
        // countSound2.
        seconds(3);
        assertEquals("RUNNING", state(screen));
        assertDrawn(Assets.gameFont, " 3_");
        assertDrawn(Assets.gameFont, " 2_");
        assertDrawn(Assets.gameFont, " 1_");
        verify(Assets.countSound1, times(3)).play();
        verify(Assets.countSound2).play();

        // A fresh game, to check that startPlay leaves a level already running.
        startGame();
        assertEquals("RUNNING", state(startPlay()));
    }

    @Test
    public void touchFiresADefenseMissileFromTheLauncherOfItsThird() {
        World world = world(startPlay());
        // (100, 300) px is (0.625, 1.875) m; the missile starts about 18 px from the left, half
        // the 36-pixel launcher width.
        touch(100, 300);
        assertEquals(1, world.defenseMissiles.size());
        DefenseMissile missile = world.defenseMissiles.get(0);
        assertEquals(18 / 160f, missile.position.x, 0.07f);
        // Level 1 gives 20 defense missiles; one launch leaves 19.
        assertEquals(19, world.getGameStats().defenseMissilesRemaining());
        // 1.3 s is 39 frames; on exploding the missile sits exactly on its target.
        seconds(1.3f);
        assertEquals(DefenseMissile.DefenseState.EXPLODING, missile.missileState);
        assertEquals(new Vector3(100 / 160f, 300 / 160f, 0), missile.position);
        assertTrue(missile.blastCurrentRadius > 0);
        seconds(1.5f);
        assertTrue(world.defenseMissiles.isEmpty());

        // The first missile is already gone, so 19 more launches use the rest; the next touch,
        // with none left, fires nothing.
        for (int i = 0; i < 19; i++) {
            touch(100, 300);
        }
        assertEquals(0, world.getGameStats().defenseMissilesRemaining());
        assertEquals(19, world.defenseMissiles.size());
        touch(100, 300);
        assertEquals(19, world.defenseMissiles.size());

        startGame();
        world = world(startPlay());
        // x = 400 is the screen centre, so this missile's flight is checked by its height alone.
        touch(400, 300);
        DefenseMissile straightUp = world.defenseMissiles.get(0);
        seconds(1.3f);
        assertEquals(DefenseMissile.DefenseState.EXPLODING, straightUp.missileState);
        assertEquals(300 / 160f, straightUp.position.y, 0.0001f);
    }

    @Test
    public void enemyMissilesSpawnFromTheTopAndNukeTheirCity() {
        World world = world(startPlay());
        // Level 1's shortest gap between launches is 3 s, so after 3.1 s exactly one of its 10
        // warheads is out, leaving 9.
        seconds(3.1f);
        assertEquals(1, world.incomingMissiles.size());
        assertEquals(9, world.getGameStats().enemyMissilesLeft());
        EnemyICBM warhead = world.incomingMissiles.get(0);
        City city = warhead.targetCity;
        // 3 m is the top of the 480-pixel screen.
        assertEquals(3, warhead.position.y, 0.05f);
        assertTrue(world.aliveCities.contains(city));
        // Capped at 300 frames (10 s) so a warhead that never lands ends the loop and fails the
        // asserts.
        for (int i = 0; i < 300 && city.citystate == City.CityState.ALIVE; i++) {
            frames(1);
        }
        assertEquals(City.CityState.EXPLODING, city.citystate);
        assertFalse(world.aliveCities.contains(city));
        assertEquals(5, world.getGameStats().getCitiesRemaining());
        verify(Assets.nukeSound).play();
    }

    @Test
    public void clusterShedsItsCapTurnsReleasesItsWarheadsAndSelfDestructs() {
        // Index 1 is level 2, the first with clusters; up to 1200 updates (40 s) are allowed for
        // the first launch.
        World world = new World(Assets.levels.get(1));
        for (int i = 0; i < 1200 && world.clusterMissiles.isEmpty(); i++) {
            world.update(DELTA);
        }
        EnemyClusterICBM cluster = world.clusterMissiles.get(0);
        // Clusters start within 0.1 m of the left or right edge of the 5 m world.
        assertTrue(cluster.position.x < 0.1f || cluster.position.x > 4.9f);
        List<ClusterState> states = new ArrayList<ClusterState>();
        int warheads = 0;
        for (int i = 0; i < 600 && world.clusterMissiles.contains(cluster); i++) {
            // Records each state only when it changes, building the sequence checked at the end.
            if (states.isEmpty() || states.get(states.size() - 1) != cluster.clusterState) {
                states.add(cluster.clusterState);
                if (cluster.clusterState == ClusterState.DESTRUCTING) {
                    // The destruction effect is placed in pixels, so its x must be the cluster's x
                    // in metres times 160, to within 1 px.
                    assertEquals(cluster.position.x * 160, cluster.destroying.getEmitters().first().getX(), 1);
                }
            }
            if (cluster.clusterState == ClusterState.SLOWING) {
                assertTrue(cluster.cap.isDetached());
            }
            // A drop in warheadsRemaining across one update marks a release; the released warhead
            // is the newest in incomingMissiles.
            int before = cluster.warheadsRemaining;
            world.update(DELTA);
            if (cluster.warheadsRemaining < before) {
                EnemyICBM released = world.incomingMissiles.get(world.incomingMissiles.size() - 1);
                assertTrue(released.fromCluster);
                assertTrue(world.aliveCities.contains(released.targetCity));
                warheads++;
            }
        }
        // Level 2 clusters carry 3 warheads each.
        assertEquals(3, warheads);
        assertEquals(List.of(ClusterState.LAUNCHED, ClusterState.SLOWING, ClusterState.TURNING,
                ClusterState.DEPLOYING, ClusterState.DESTRUCTING, ClusterState.DESTROYED), states);
        assertFalse(world.clusterMissiles.contains(cluster));
    }

    @Test
    public void blastsScoreWarheadsAndClustersWithTheirWarheadsLeftOnTheHud() {
        World world = new World(Assets.levels.get(1));
        EnemyICBM warhead = new EnemyICBM();
        warhead.setOriginAndTarget(new Vector3(1, 2, 0), world.aliveCities.get(0));
        world.incomingMissiles.add(warhead);
        // A two-warhead cluster at (4, 2) heading left; the blasts below catch the single warhead
        // twice and the cluster once.
        EnemyClusterICBM cluster = new EnemyClusterICBM();
        cluster.setNumberOfWarheads(2);
        cluster.setOriginAndTarget(new Vector3(4, 2, 0), new Vector3(0, 2, 0));
        world.clusterMissiles.add(cluster);
        blastAt(world, 1, 2);
        blastAt(world, 1.05f, 2);
        blastAt(world, 4, 2);
        for (int i = 0; i < 5; i++) {
            world.update(DELTA);
        }
        assertEquals(EnemyICBM.State.DISINTEGRATING, warhead.missileState);
        assertEquals(ClusterState.DISINTEGRATING, cluster.clusterState);
        // 420 in total, checked again on the HUD.
        assertEquals(100 + 100 + 2 * 110, world.getGameStats().getScore());
        new WorldRenderer(new SpriteBatch(), world).render(DELTA);
        assertDrawn(Assets.gameFont, "Score: 420");
        // 15 and 25 are level 2's unchanged counts, because these objects were added to the world
        // directly rather than launched.
        assertDrawn(Assets.gameFont, "Enemy missiles: 15");
        assertDrawn(Assets.gameFont, "Defense missiles: 25");
    }

    @Test
    public void levelEndTalliesTheBonusAndCarriesTheScoreToTheLastLevel() {
        GameScreen screen = startPlay();
        // Marks every warhead as launched without flying any, so the next frame ends the level.
        spendEnemyMissiles(world(screen));
        frames(1);
        assertEquals("LEVEL_END", state(screen));
        seconds(8.5f);
        assertDrawn(Assets.gameFont, "Cities remaining: 6");
        assertDrawn(Assets.gameFont, "Defense Missiles remaining: 20");
        // Bonus: 6 cities at 1000 each plus 20 defense missiles at 50 each is 6000 + 1000 = 7000,
        // and 6 + 20 gives the 26 score pings.
        assertDrawn(Assets.gameFont, "Score: 7000");
        verify(Assets.scorePing, times(26)).play();
        touch(400, 240);
        assertEquals("READY", state(screen));
        assertEquals(7000, world(screen).getGameStats().getScore());
        frames(1);
        verify(Assets.countSound1, times(2)).play();
        assertDrawn(Assets.gameFont, "Starting Level 2");

        // For levels 2 and 3 the first touch skips the countdown and the last skips the tally;
        // after level 3 there is no next level, so the game is over.
        for (int level = 2; level <= 3; level++) {
            touch(400, 240);
            spendEnemyMissiles(world(screen));
            frames(1);
            assertEquals("LEVEL_END", state(screen));
            touch(400, 240);
        }
        assertEquals("GAME_OVER", state(screen));
        // Each level adds 1000 per city and 50 per defense missile: level 2 has 6 cities and 25
        // missiles, level 3 has 4 and 30.
        assertEquals(7000 + 6 * 1000 + 25 * 50 + 4 * 1000 + 30 * 50, world(screen).getGameStats().getScore());
    }

    @Test
    public void losingEveryCityEndsTheGameAndStoresANewHighScore() {
        GameScreen screen = startPlay();
        World world = world(screen);
        // 500 beats the empty table of zeros, so it must be stored.
        world.setCurrentScore(500);
        nukeAllCities(world);
        // At most 30 frames (1 s) for the warheads to land.
        for (int i = 0; i < 30 && !"GAME_OVER".equals(state(screen)); i++) {
            frames(1);
        }
        assertEquals(World.WorldState.GAMEOVER, world.worldState);
        verify(Assets.gameOverSound).play();
        frames(1);
        assertDrawn(Assets.gameFont, "Game Over");
        assertDrawn(Assets.gameFont, "Score: 500");
        assertDrawn(Assets.gameFont, "New High Score!");
        // A touch right after game over is ignored; after another second a touch leaves through
        // the static transition.
        touch(400, 240);
        assertTrue(game.getScreen() instanceof GameScreen);
        seconds(1);
        touch(400, 240);
        assertTrue(game.getScreen() instanceof StaticTransition);
        waitFor(MainMenuScreen.class);
        assertEquals(Integer.valueOf(500), Assets.getHighScores().get(0));
        // The score must reach both the table and the saved preferences.
        assertEquals(500, Gdx.app.getPreferences("MissileAlert").getInteger("highScore0"));
    }

    @Test
    public void backOrTheAppPausingShowsThePauseMenu() {
        GameScreen screen = startPlay();
        press(Keys.BACK);
        assertEquals("PAUSED", state(screen));
        verify(Assets.music).pause();
        frames(1);
        assertDrawn(Assets.gameFont, "Paused");
        assertDrawn(Assets.gameFont, "Main Menu");
        Rectangle resume = field(screen, "resumeOption");
        // 5 px inside the option's corner lands the touch on it.
        touch(resume.x + 5, resume.y + 5);
        assertEquals("RUNNING", state(screen));

        // Pausing and resuming the app must also leave the game paused.
        game.pause();
        game.resume();
        assertEquals("PAUSED", state(screen));
        frames(1);
        resume = field(screen, "resumeOption");
        touch(resume.x + 5, resume.y + 5);
        assertEquals("RUNNING", state(screen));

        press(Keys.BACK);
        frames(1);
        Rectangle mainMenu = field(screen, "mainMenuOption");
        touch(mainMenu.x + 5, mainMenu.y + 5);
        waitFor(MainMenuScreen.class);
    }

    @Test
    public void backAgainLeavesThePauseMenuOnlyAfterHalfASecond() {
        GameScreen screen = startPlay();
        press(Keys.BACK);
        // A second BACK 0.3 s (9 frames) later is ignored; one at 0.6 s leaves.
        seconds(0.3f);
        press(Keys.BACK);
        assertEquals("PAUSED", state(screen));
        assertTrue(game.getScreen() instanceof GameScreen);
        seconds(0.3f);
        press(Keys.BACK);
        assertTrue(game.getScreen() instanceof StaticTransition);
    }

    @Test
    public void theGameAsksItsHostToShowAndHideAds() {
        GameScreen screen = startPlay();
        press(Keys.BACK);
        frames(1);
        Rectangle resume = field(screen, "resumeOption");
        touch(resume.x + 5, resume.y + 5);
        spendEnemyMissiles(world(screen));
        frames(1);
        // Ads are hidden in play, shown when paused, hidden again on resume and shown at level
        // end.
        InOrder order = inOrder(ads);
        order.verify(ads).showAds(false);
        order.verify(ads).showAds(true);
        order.verify(ads).showAds(false);
        order.verify(ads).showAds(true);

        startGame();
        frames(1);
        // (185, 158) is the help item on the main menu.
        touch(185, 158);
        verify(ads).showAds(false);
    }
}
