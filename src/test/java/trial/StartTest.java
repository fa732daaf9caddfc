/*
 * Checks the state the first start leaves after boot has waited for the menu: resources loaded and
 * menu music, track 5, playing.
 */
package trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import trial.screens.GameContext;

public class StartTest extends GameDriver
{
	@Test
	public void startLoadsResourcesAndPlaysMenuMusic() throws Exception
	{
		GameContext context = GameContext.getInstance();
		assertTrue(context.ready);
		assertNotNull(context.sprites.tiles);
		assertNotNull(context.handsImage);
		assertEquals(5, context.trackNumber);
		// The player field is private, so it is read by reflection.
		assertEquals(Player.STARTED, ((Player) get(context, "player")).getState());
	}
}
