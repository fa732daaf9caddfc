/*
 * Checks key handling on a freshly shown menu: moving the highlight, choosing a level, the sound
 * item and the about screen.
 */
package trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import trial.screens.GameContext;
import trial.utils.SaveData;

public class MenuTest extends GameDriver
{
	@Test
	public void highlightWrapsAtBothEnds() throws Exception
	{
		menu();
		// Five items, 0 to 4: UP from the first wraps to the last, DOWN from the last back to 0.
		press(UP);
		assertEquals(4, screenByte("selectedItem"));
		press(DOWN);
		assertEquals(0, screenByte("selectedItem"));
		press(Canvas.KEY_NUM2);
		assertEquals(4, screenByte("selectedItem"));
		press(Canvas.KEY_NUM8, Canvas.KEY_NUM8);
		assertEquals(1, screenByte("selectedItem"));
		// Number keys other than 2 and 8 leave the highlight where it is.
		press(Canvas.KEY_NUM1);
		assertEquals(1, screenByte("selectedItem"));
	}

	@Test
	public void levelChoiceStaysBetweenOneAndMaxLevel() throws Exception
	{
		save(3, 1);
		menu();
		// The choice starts at the saved current level 1, stops at 1 going left and at max level 3
		// going right.
		press(LEFT);
		assertEquals(1, screenByte("selectedLevel"));
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(3, screenByte("selectedLevel"));
		press(Canvas.KEY_NUM4);
		assertEquals(2, screenByte("selectedLevel"));
	}

	@Test
	public void soundOffStopsMusicAndIsSaved() throws Exception
	{
		menu();
		GameContext context = GameContext.getInstance();
		press(DOWN, DOWN, FIRE);
		assertFalse(context.soundOn);
		assertNull(get(context, "player"));
		SaveData sd = new SaveData();
		assertFalse(sd.getSoundOn());
		sd.close();

		// RIGHT on the sound item turns it back on and saves at once.
		press(RIGHT);
		sd = new SaveData();
		assertTrue(sd.getSoundOn());
		sd.close();
	}

	@Test
	public void aboutShowsCreditsAndRightGoesBack() throws Exception
	{
		menu();
		press(DOWN, DOWN, DOWN, FIRE);
		waitForState(6);
		press(LEFT);
		waitForState(6);
		press(RIGHT);
		waitForState(5);
	}
}
