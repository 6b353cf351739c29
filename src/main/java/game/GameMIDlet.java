/*
 * MIDlet entry point: the constructor publishes itself, the display and one started GameScreen in
 * static fields; startApp() shows that screen and quit() ends the application.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class GameMIDlet extends MIDlet
{
	public static GameMIDlet instance=null;
	public static Display display = null;
	public static GameScreen core = null;
	
	public GameMIDlet()
	{
		instance = this;
		display = Display.getDisplay( this );
		core = new GameScreen();
		core.start();
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public void pauseApp()
	{
	}

	public void startApp()
	{
		display.setCurrent( core );
	}

	public static void quit()
	{
		instance.destroyApp(false);
		instance.notifyDestroyed();
		instance = null;
	}
	
}
