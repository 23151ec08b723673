/*
 * Opens the game in a desktop window titled Missile Alert, sized to the 800x480 screen from
 * Assets, and gives the game an ad service object.
 */
package com.zalbelix.games.missilealert.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.zalbelix.games.missilealert.Assets;
import com.zalbelix.games.missilealert.MissileAlert;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Missile Alert");
        config.setWindowedMode(Assets.SCREEN_WIDTH, Assets.SCREEN_HEIGHT);
        new Lwjgl3Application(new MissileAlert(new AdServiceStandIn()), config);
    }
}
