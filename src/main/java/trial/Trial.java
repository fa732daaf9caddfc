package trial;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import trial.screens.GameContext;
import trial.screens.GameScreen;
import trial.screens.Level;

/**
 * The MIDlet. It sets up GameContext on the first start and switches the display between
 * GameScreen and a Level.
 */
public class Trial extends MIDlet
{
	protected void startApp()
	{
		// A resume after pauseApp keeps the screen that is on show.
		if (Display.getDisplay(this).getCurrent() != null) {
			return;
		}
		
		GameContext.init(this);
		Display.getDisplay(this).setCurrent(new GameScreen(this, (byte)0));
	}
	
	protected void pauseApp()
	{
	}
	
	protected void destroyApp(boolean unconditional)
	{
	}
	
	//called by GameScreen after exit was chosen
	public void exit()
	{
		GameContext.getInstance().release();
		notifyDestroyed();
	}
	
	public void startLevel(Level level)
	{
		Display.getDisplay(this).setCurrent(level);
	}
	
	// Back from a level: 9 won, 10 lost, 13 left for the menu.
	public void endLevel(byte screenState)
	{
		Display.getDisplay(this).setCurrent(new GameScreen(this, screenState));
	}
}
