package com.zalbelix.games.missilealert.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.zalbelix.games.missilealert.MissileAlert;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Missile Alert");
        config.setWindowedMode(800, 480);
        new Lwjgl3Application(new MissileAlert(new AdServiceStandIn()), config);
    }
}
