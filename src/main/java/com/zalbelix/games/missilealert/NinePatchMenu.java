/*
 * Lazily builds one shared nine-patch from Assets.menu9PatchTexture, with 8-pixel borders on every
 * side. dispose only drops the reference, so the next getInstance builds a fresh instance.
 */
package com.zalbelix.games.missilealert;

import com.badlogic.gdx.graphics.g2d.NinePatch;

public class NinePatchMenu extends NinePatch {
    private static NinePatchMenu instance;

    public NinePatchMenu(){
        super(Assets.menu9PatchTexture, 8, 8, 8, 8);
    }

    public static NinePatchMenu getInstance(){
        if(instance == null){
            instance = new NinePatchMenu();
        }
        return instance;
    }

    public static void dispose(){
        instance = null;
    }

}
