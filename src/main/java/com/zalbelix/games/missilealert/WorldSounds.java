/*
 * Empty interface in the game package; declares no methods or constants.
 */
package com.zalbelix.games.missilealert;

public interface WorldSounds {

}
