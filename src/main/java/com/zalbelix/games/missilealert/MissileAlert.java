/*
 * The libGDX Game entry point. It loads Assets on create, opens the main menu, and frees Assets on
 * dispose. Each frame it disposes a screen replaced during that frame, unless a StaticTransition
 * took over. On resume it reloads assets and shows a LoadingScreen when Assets reports them
 * unloaded. The platform handler passed in is kept so game code can reach it through getHandler.
 */
package com.zalbelix.games.missilealert;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.zalbelix.games.missilealert.screens.LoadingScreen;
import com.zalbelix.games.missilealert.screens.MainMenuScreen;
import com.zalbelix.games.missilealert.screens.StaticTransition;

public class MissileAlert extends Game {
    IActivityRequestHandler myRequestHandler;

    public MissileAlert(
            IActivityRequestHandler handler)
    {
        myRequestHandler = handler;
    }

    public IActivityRequestHandler getHandler() {
        return myRequestHandler;
    }

	@Override
	public void create() {
        // Assets are loaded before the first screen is constructed.
        Assets.load();

        Gdx.app.debug(Debug.TAG, "App-LC:"+this.getClass().getSimpleName()+ " create()");

        setScreen(new MainMenuScreen(this));
	}

    /**
     * A screen that a frame leaves is disposed once that frame is drawn, unless a StaticTransition
     * takes it over: the transition still renders it, and disposes it when it ends.
     */
    @Override
    public void render() {
        // Captured before super.render, because the active screen's render may call setScreen and
        // change getScreen during the call.
        Screen shown = getScreen();
        super.render();
        if (shown != getScreen() && !(getScreen() instanceof StaticTransition)) {
            shown.dispose();
        }
    }

    @Override
    public void pause() {
        super.pause();

        Gdx.app.debug(Debug.TAG, "App-LC:"+this.getClass().getSimpleName()+ " pause()");
    }

    @Override
    public void resume() {
        super.resume();
        // Resuming can find assets unloaded. In that case they are reloaded and the LoadingScreen
        // replaces whatever screen was showing.
        if(!Assets.assetsLoaded)
        {
            Assets.load();
            setScreen(new LoadingScreen(this));
        }
        Gdx.app.debug(Debug.TAG, "App-LC:"+this.getClass().getSimpleName()+ " resume()");
    }

    @Override
    public void dispose() {
        // Assets are freed before super.dispose, which still lets the Game handle its current
        // screen.
        Assets.dispose();

        Gdx.app.debug(Debug.TAG, "App-LC:"+this.getClass().getSimpleName()+ " dispose()");
        super.dispose();
    }

}
