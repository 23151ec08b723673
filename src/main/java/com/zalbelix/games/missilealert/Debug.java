/*
 * Holds global debug switches and the log tag, plus two mutable strings that record the current
 * screen and game state names, set through the two setters.
 */
package com.zalbelix.games.missilealert;

public class Debug
{
    public static final String TAG = "MISSILE_ALERT";

    /**
     * These four are compile-time constants. The two flags below are plain statics, so they can
     * change at run time.
     */
    public static final boolean ENABLED = false;
    public static final boolean FPS = true;
    public static final boolean GAME_TEXT = false;
    public static final boolean COLLISION_BOXES = false;

    public static boolean LIFETIME_DEBUG_MSGS = true;
    public static boolean GAMESTATE_MSGS = false;

    public static String CURRENT_SCREEN = "";
    public static String CURRENT_GAMESTATE = "";
    public static void currentScreen(String s)
    {
        CURRENT_SCREEN = s;
    }
    public static void currentGameState(String s)
    {
        CURRENT_GAMESTATE = s;
    }

}
