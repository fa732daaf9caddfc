package trial;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import trial.screens.GameContext;
import trial.screens.GameScreen;
import trial.screens.Level;
import trial.utils.SaveData;

/**
 * Starts the game in-process as the emulator does (one JVM per test class) and presses keys on
 * the screen it shows.
 */
public abstract class GameDriver
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_KEY = -6;

	static Trial game;

	interface Condition
	{
		boolean holds() throws Exception;
	}

	@BeforeClass
	public static void boot() throws Exception
	{
		new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "trial.Trial"})).start();
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Trial);
		game = (Trial) MIDletBridge.getCurrentMIDlet();
		// The emulator makes a MIDlet's Display on first use, unguarded: let startApp make it first.
		waitFor(() -> GameContext.getInstance() != null);
		waitForState(5);
	}

	static Displayable screen()
	{
		return Display.getDisplay(game).getCurrent();
	}

	static Object get(Object owner, String field) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(owner);
	}

	// A byte field of the screen on show, such as screenState.
	static int screenByte(String field) throws Exception
	{
		return (Byte) get(screen(), field);
	}

	static void press(int... keys)
	{
		for (int key : keys) {
			if (screen() instanceof Level) {
				((Level) screen()).keyPressed(key);
			} else {
				((GameScreen) screen()).keyPressed(key);
			}
		}
	}

	static void waitFor(Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void waitForState(int state) throws Exception
	{
		waitFor(() -> screen() instanceof GameScreen && screenByte("screenState") == state);
	}

	// A fresh menu, shown the way a level that is left shows it, so the saved levels are read again.
	static void menu() throws Exception
	{
		Object old = screen();
		game.endLevel((byte) 13);
		waitFor(() -> screen() != old);
		waitForState(5);
	}

	static void save(int maxLevel, int currentLevel)
	{
		SaveData sd = new SaveData();
		sd.setMaxLevel((byte) maxLevel);
		sd.setCurrentLevel((byte) currentLevel);
		sd.close();
	}
}
