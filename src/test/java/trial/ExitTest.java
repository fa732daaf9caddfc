/*
 * Checks that choosing exit from the menu releases GameContext and ends the MIDlet, and that the
 * saved sound setting outlives it.
 */
package trial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import trial.screens.GameContext;

public class ExitTest extends GameDriver
{
	@Test
	public void exitEndsTheMidletAndTheNextStartReadsTheSavedSound() throws Exception
	{
		// Down twice and fire turns sound off; two more downs reach exit.
		press(DOWN, DOWN, FIRE, DOWN, DOWN, FIRE);
		waitFor(() -> GameContext.getInstance() == null);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);

		// A new init reads sound back from the record store.
		GameContext.init(game);
		assertFalse(GameContext.getInstance().soundOn);
	}
}
