package com.zalbelix.games.missilealert.desktop;

import com.badlogic.gdx.Gdx;
import com.zalbelix.games.missilealert.Debug;
import com.zalbelix.games.missilealert.IActivityRequestHandler;

/**
 * Stand-in for the ad service, which is not rebuilt: it shows no ads and only reports each request
 * the game makes of its host.
 */
public class AdServiceStandIn implements IActivityRequestHandler {
    @Override
    public void showAds(boolean show) {
        Gdx.app.log(Debug.TAG, "Ads: showAds(" + show + ")");
    }
}
