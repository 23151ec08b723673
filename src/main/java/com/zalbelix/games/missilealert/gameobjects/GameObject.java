/*
 * Base for game objects; it holds the shared position vector, which recycle moves to (-10,-10,0).
 */
package com.zalbelix.games.missilealert.gameobjects;

import com.badlogic.gdx.math.Vector3;

public abstract class GameObject {
	
    public final Vector3 position = new Vector3(0,0,0);

    public GameObject() {
        super();
    }
    
    /**
     * Recycle all these resources.
     */
    public void recycle() {
    	this.position.set(-10,-10,0);
    }
}
