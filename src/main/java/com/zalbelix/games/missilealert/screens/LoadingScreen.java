/*
 * Hands straight over to the main menu: its first render clears the display to black and swaps in
 * a new MainMenuScreen, while its other lifecycle methods only log or do nothing.
 */
package com.zalbelix.games.missilealert.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.zalbelix.games.missilealert.Debug;

public class LoadingScreen implements Screen
{
	Game game;
    public LoadingScreen(Game game)
    {
    	this.game = game;
    	Debug.CURRENT_SCREEN = this.getClass().getSimpleName();
    }

    @Override
    public void render(float delta){
    	GL20 gl = Gdx.gl;
		gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Called from render rather than the constructor, so the switch happens on the first
		// frame, after Game has made this the current screen.
		game.setScreen(new MainMenuScreen(game));
      }

    @Override
    public void resize(int width, int height){}

    @Override
    public void show(){
    	Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " show() " );
    }

    @Override
    public void hide(){
    	Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " hide() " );
    }

    @Override
    public void pause(){
    	Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " pause() " );
    }

    @Override
    public void resume(){
    	Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " resume() " );
    }

    @Override
    public void dispose()
    {
    	Gdx.app.debug("MISSILE_ALERT","Screen-LC:" + this.getClass().getSimpleName()  + " dispose() " );
    }

}
