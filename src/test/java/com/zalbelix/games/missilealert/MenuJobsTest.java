/*
 * Checks the menu side of the real headless game: the main menu's typed title and its items, the
 * high-score, settings, credits, debug and help screens, the back key, reloading assets on resume,
 * and letterboxing on resize. Touch points are in 800x480 game coordinates, each pair being the
 * spot of one menu item. Screens reached through the static transition are awaited with waitFor.
 * Some tests put a screen in place with setScreen to check it on its own.
 */
package com.zalbelix.games.missilealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.zalbelix.games.missilealert.gameobjects.DefenseMissile;
import com.zalbelix.games.missilealert.gameobjects.EnemyICBM;
import com.zalbelix.games.missilealert.screens.CreditsScreen;
import com.zalbelix.games.missilealert.screens.DebugScreen;
import com.zalbelix.games.missilealert.screens.GameScreen;
import com.zalbelix.games.missilealert.screens.HelpScreen1;
import com.zalbelix.games.missilealert.screens.HelpScreen2;
import com.zalbelix.games.missilealert.screens.HelpScreen3;
import com.zalbelix.games.missilealert.screens.HighScoreScreen;
import com.zalbelix.games.missilealert.screens.LoadingScreen;
import com.zalbelix.games.missilealert.screens.MainMenuScreen;
import com.zalbelix.games.missilealert.screens.SettingsScreen;
import com.zalbelix.games.missilealert.screens.StaticTransition;

import org.junit.Test;

/** Jobs 1, 2 and 11 to 18: the menus, help, lifecycle and resize. */
public class MenuJobsTest extends GameTestBase {

    @Test
    public void startShowsMainMenuTypingItsTitleThenBlinkingTheCursor() {
        assertTrue(Assets.assetsLoaded);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        frames(2);
        assertDrawn(Assets.titleFont, "M_");
        // After 2 s (60 frames) the title is fully typed and the cursor blinks, so it is drawn
        // both with and without the trailing underscore.
        seconds(2);
        verify(Assets.textBlip, times(14)).play();
        assertDrawn(Assets.titleFont, "Missile alert_");
        assertDrawn(Assets.titleFont, "Missile alert");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mainMenuItemsOpenTheirScreensThroughTheStaticTransition() {
        // Each row is a touch x, a touch y and the screen that item opens: start, high scores,
        // settings and help.
        Object[][] items = {{160f, 290f, GameScreen.class}, {185f, 228f, HighScoreScreen.class},
                {185f, 193f, SettingsScreen.class}, {185f, 158f, HelpScreen1.class}};
        for (Object[] item : items) {
            // A fresh game for each row, so every item is touched from the main menu.
            startGame();
            frames(1);
            touch((float) item[0], (float) item[1]);
            assertTrue(game.getScreen() instanceof StaticTransition);
            waitFor((Class<Screen>) item[2]);
        }
    }

    @Test
    public void highScoresShowsTheThreeBestKeptInThePreferences() {
        Preferences prefs = Gdx.app.getPreferences("MissileAlert");
        // Written best first, the order getHighScores keeps.
        prefs.putInteger("highScore0", 3000);
        prefs.putInteger("highScore1", 2000);
        prefs.putInteger("highScore2", 1000);
        prefs.flush();
        frames(1);
        touch(185, 228);
        waitFor(HighScoreScreen.class);
        assertDrawn(Assets.gameFont, "3000");
        assertDrawn(Assets.gameFont, "2000");
        assertDrawn(Assets.gameFont, "1000");
        // (160, 122) is the screen's back item.
        touch(160, 122);
        waitFor(MainMenuScreen.class);
        touch(185, 228);
        waitFor(HighScoreScreen.class);
        press(Keys.BACK);
        waitFor(MainMenuScreen.class);
        game.setScreen(new HighScoreScreen(game));
        // On a HighScoreScreen set directly, this first touch leaves the screen in place.
        touch(160, 122);
        assertTrue(game.getScreen() instanceof HighScoreScreen);
    }

    @Test
    public void settingsToggleAndAreLoadedAgainAtTheNextStart() {
        frames(1);
        touch(185, 193);
        waitFor(SettingsScreen.class);
        assertDrawn(Assets.gameFont, "SFX: ON");
        assertDrawn(Assets.gameFont, "music: ON");
        assertDrawn(Assets.gameFont, "Vibration: ON");
        // The touches toggle SFX, music and vibration in turn; turning music off pauses it, and
        // turning it on again plays it.
        touch(160, 292);
        touch(160, 252);
        touch(160, 212);
        frames(1);
        assertDrawn(Assets.gameFont, "SFX: OFF");
        assertDrawn(Assets.gameFont, "music: OFF");
        assertDrawn(Assets.gameFont, "Vibration: OFF");
        verify(Assets.music).pause();
        touch(160, 252);
        verify(Assets.music).play();
        touch(160, 132);
        waitFor(MainMenuScreen.class);

        // A new game reads the saved settings: SFX and vibration off, and music on again after its
        // second toggle.
        new MissileAlert(ads).create();
        assertFalse(Assets.sfxOn);
        assertTrue(Assets.musicOn);
        assertFalse(Assets.vibrationOn);

        frames(1);
        touch(185, 193);
        waitFor(SettingsScreen.class);
        // (160, 172) opens the credits.
        touch(160, 172);
        waitFor(CreditsScreen.class);
    }

    @Test
    public void creditsOpenTheDebugScreenAtTheFifthTouchOnTheFirstLine() {
        game.setScreen(new CreditsScreen(game));
        frames(1);
        assertDrawn(Assets.gameFont, "Game created by Alex Sample alex@studio.example");
        // Four touches on the first line leave the screen in place; the fifth opens the debug
        // screen.
        for (int i = 0; i < 4; i++) {
            touch(60, 294);
            assertTrue(game.getScreen() instanceof CreditsScreen);
        }
        touch(60, 294);
        waitFor(DebugScreen.class);

        game.setScreen(new CreditsScreen(game));
        // BACK from the credits returns to settings, while the item at (160, 168) returns to the
        // main menu.
        press(Keys.BACK);
        waitFor(SettingsScreen.class);
        game.setScreen(new CreditsScreen(game));
        frames(1);
        touch(160, 168);
        waitFor(MainMenuScreen.class);
    }

    @Test
    public void debugScreenTogglesLifetimeMessagesAndLeaves() {
        game.setScreen(new DebugScreen(game));
        frames(1);
        // (160, 292) toggles lifetime messages; the label is drawn with no space before ON or OFF.
        touch(160, 292);
        frames(1);
        assertFalse(Debug.LIFETIME_DEBUG_MSGS);
        assertDrawn(Assets.gameFont, "Lifetime MSGOFF");
        touch(160, 292);
        frames(1);
        assertTrue(Debug.LIFETIME_DEBUG_MSGS);
        assertDrawn(Assets.gameFont, "Lifetime MSGON");
        touch(160, 292);
        touch(160, 242);
        // Four select sounds: the three toggles and the touch at (160, 242).
        verify(Assets.selectSound, times(4)).play();
        touch(160, 92);
        waitFor(MainMenuScreen.class);
        // Set to true and then reloaded, so reading false proves the debug screen's value reached
        // the preferences.
        Debug.LIFETIME_DEBUG_MSGS = true;
        Assets.loadPrefs();
        assertFalse(Debug.LIFETIME_DEBUG_MSGS);

        game.setScreen(new DebugScreen(game));
        press(Keys.BACK);
        waitFor(SettingsScreen.class);
    }

    @Test
    public void helpPagesTypeTheirTextShowTheMissilesAndReturnToTheMenu() {
        frames(1);
        // The count is taken before the help pages and checked after them, so any shader left
        // undisposed shows up.
        int shaders = ShaderProgram.getNumManagedShaderPrograms();
        touch(185, 158);
        HelpScreen1 page1 = waitFor(HelpScreen1.class);
        seconds(3.5f);
        assertDrawn(Assets.gameFont, "Protect the");
        assertDrawn(Assets.gameFont, "the enemy_");
        assertTrue((Boolean) field(page1, "textFinished"));

        touch(400, 240);
        HelpScreen2 page2 = (HelpScreen2) game.getScreen();
        seconds(4);
        assertTrue((Boolean) field(page2, "missilesAtTarget"));
        EnemyICBM[] incoming = field(page2, "incoming");
        // Copied, so later changes to the live position vector cannot alter the saved value.
        Vector3 stopped = incoming[0].position.cpy();
        frames(10);
        assertEquals(stopped, incoming[0].position);

        touch(400, 240);
        HelpScreen3 page3 = (HelpScreen3) game.getScreen();
        DefenseMissile dfm = field(page3, "dfm");
        frames(1);
        assertEquals(DefenseMissile.DefenseState.LAUNCHED, dfm.missileState);
        // After 2.5 s page 3 has stopped showing its missiles.
        seconds(2.5f);
        assertFalse((Boolean) field(page3, "displayMissiles"));

        touch(400, 240);
        waitFor(MainMenuScreen.class);
        assertEquals("the screens left and their transitions are disposed", shaders, ShaderProgram.getNumManagedShaderPrograms());
        game.setScreen(new HelpScreen2(game));
        // BACK on a help page returns to the main menu.
        press(Keys.BACK);
        waitFor(MainMenuScreen.class);
    }

    @Test
    public void resumingWithReleasedAssetsLoadsThemAndPassesThroughLoadingScreen() {
        Screen menu = game.getScreen();
        // With assets still loaded, resuming keeps the same screen.
        game.resume();
        assertSame(menu, game.getScreen());

        Assets.dispose();
        assertFalse(Assets.assetsLoaded);
        // Once the assets are released, resuming loads them again and shows the loading screen,
        // which a frame later gives way to a new main menu.
        game.resume();
        assertTrue(Assets.assetsLoaded);
        assertTrue(game.getScreen() instanceof LoadingScreen);
        frames(1);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        assertNotSame(menu, game.getScreen());

        // Disposing the game also releases the assets.
        game.dispose();
        assertFalse(Assets.assetsLoaded);
    }

    @Test
    public void resizeLetterboxesAndTouchesStillLand() {
        windowSize(1000, 480);
        // A 1000x480 window is wider than 5:3, so the area keeps 480 in height, is 800 wide and is
        // centred with (1000 − 800) / 2 = 100 on each side. An 800x600 window is taller, giving
        // (600 − 480) / 2 = 60 above and below.
        game.resize(1000, 480);
        assertEquals(new Rectangle(100, 0, 800, 480), Assets.viewport);
        frames(1);
        touch(160, 290);
        GameScreen screen = waitFor(GameScreen.class);

        windowSize(800, 600);
        game.resize(800, 600);
        assertEquals(new Rectangle(0, 60, 800, 480), Assets.viewport);
        touch(400, 240);
        // (100, 300) px must still land at (0.625, 1.875) m through the letterboxed viewport.
        touch(100, 300);
        DefenseMissile missile = world(screen).defenseMissiles.get(0);
        assertEquals(100 / 160f, missile.target.x, 0.01f);
        assertEquals(300 / 160f, missile.target.y, 0.01f);
        verify(ads, atLeastOnce()).showAds(false);
    }
}
