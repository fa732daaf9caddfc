/*
 * Plays levels, either from the menu or built directly by global number, then checks the screen
 * state each outcome leads to (9 won, 10 lost, 5 menu) and the levels saved afterwards.
 */
package trial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

import trial.gfx.AnimatedSprite;
import trial.screens.GameContext;
import trial.screens.Level;
import trial.utils.SaveData;

public class LevelTest extends GameDriver
{
	// the ways through global levels 3 (menu level 1) and 20 (the last)
	static final int[] LEVEL_3 = {DOWN, DOWN, RIGHT, RIGHT, DOWN, RIGHT, RIGHT, RIGHT};
	static final int[] LEVEL_20 = {DOWN, DOWN, DOWN, RIGHT, DOWN, RIGHT, RIGHT, RIGHT, RIGHT, UP};

	/**
	 * FIRE on the first item plays the saved current level; DOWN then FIRE plays the tutorial.
	 */
	static void open(int... menuKeys) throws Exception
	{
		menu();
		press(menuKeys);
		waitFor(() -> screen() instanceof Level);
	}

	static void play(int global, int... keys) throws Exception
	{
		game.startLevel(new Level((byte) global));
		waitFor(() -> screen() instanceof Level);
		press(keys);
	}

	static void assertSaved(int maxLevel, int currentLevel)
	{
		SaveData sd = new SaveData();
		assertEquals(maxLevel, sd.getMaxLevel());
		assertEquals(currentLevel, sd.getCurrentLevel());
		sd.close();
	}

	static void assertMenuWithMusic() throws Exception
	{
		waitForState(5);
		assertEquals(5, GameContext.getInstance().trackNumber);
		assertEquals(Player.STARTED, ((Player) get(GameContext.getInstance(), "player")).getState());
	}

	@Test
	public void winningLevelOneShowsWinScreenAndUnlocksLevelTwo() throws Exception
	{
		save(1, 1);
		open(FIRE);
		press(LEVEL_3);
		waitForState(9);
		// Global 3 unlocks global-1 = 2, which is above the saved max 1, so both values become 2.
		assertSaved(2, 2);
		press(FIRE);
		assertMenuWithMusic();
		assertEquals(2, screenByte("maxLevel"));
	}

	@Test
	public void playLevelThreeOpensThirdLevelOfMapOne() throws Exception
	{
		save(3, 3);
		open(FIRE);
		byte[] expected = new byte[72];
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map1.dat"));
		// Menu level 3 is global 5, which the test expects to be the third level of map1.dat; each
		// level is 72 bytes, 8 lines of 8 cells plus '\n'.
		in.skipBytes(2 * 72);
		in.readFully(expected);
		in.close();
		// The constructor turns 'S' into floor, so the map must equal the file bytes with 'S'
		// replaced.
		assertArrayEquals(new String(expected).replace('S', '.').getBytes(), (byte[]) get(screen(), "map"));
	}

	@Test
	public void tutorialWinSavesNothingAndWallStopsAMove() throws Exception
	{
		save(2, 2);
		open(DOWN, FIRE);
		// LEFT is expected to meet a wall; the tutorial, global 0, saves nothing when won.
		press(LEFT, RIGHT, RIGHT, RIGHT, RIGHT);
		waitForState(9);
		assertSaved(2, 2);
	}

	@Test
	public void trapLosesAndAnyKeyGoesBackToMenu() throws Exception
	{
		open(DOWN, FIRE);
		// The cell below the tutorial start is expected to be a trap.
		press(DOWN);
		waitForState(10);
		press(LEFT);
		assertMenuWithMusic();
	}

	@Test
	public void softKeyLeavesLevelForMenu() throws Exception
	{
		open(DOWN, FIRE);
		press(SOFT_KEY);
		assertMenuWithMusic();
	}

	@Test
	public void winningAnEarlierLevelKeepsMaxLevel() throws Exception
	{
		save(5, 5);
		play(3, LEVEL_3);
		waitForState(9);
		// Next level 2 is below the saved max 5, so only the current level changes.
		assertSaved(5, 2);
	}

	@Test
	public void winningLastLevelUnlocksNothing() throws Exception
	{
		save(5, 5);
		play(20, LEVEL_20);
		waitForState(9);
		// Global 21 has no map, so nothing is saved.
		assertSaved(5, 5);
	}

	@Test
	public void spriteWhoseImageIsMissingDrawsNothing()
	{
		AnimatedSprite sprite = new AnimatedSprite("missing.png", (byte) 16, (byte) 16, (byte) 0);
		Graphics g = Image.createImage(16, 16).getGraphics();
		sprite.drawAndAdvance(g, 0, 0, true);
		// Passes as long as neither draw call throws.
		sprite.drawFrame(g, 0, 0, 0);
	}
}
