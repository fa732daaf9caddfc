package trial.screens;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import trial.gfx.SpriteSet;
import trial.utils.SaveData;

/**
 * One level: 8 lines of 8 cells from its map file, each line ending in '\n'. '#' wall, '.' floor,
 * 'S' start, 'E' exit, 'X' trap. The exit wins, a trap loses and a soft key leaves the level.
 */
public class Level extends Canvas implements Runnable
{
	private static final int SIZE = 8;
	private static final int CELL = 16;
	
	private byte global;
	private byte[] map;
	
	private int playerX;
	private int playerY;
	
	private boolean running;
	
	public Level (byte global)
	{
		setFullScreenMode(true);
		
		this.global = global;
		GameContext context = GameContext.getInstance();
		
		// The levels of a map file follow one another, SIZE lines of SIZE cells and '\n' each.
		map = new byte[SIZE*(SIZE+1)];
		try {
			DataInputStream in = new DataInputStream (getClass().getResourceAsStream (context.mapPath (global)));
			in.skipBytes (context.localLevelIndex (global)*map.length);
			in.readFully (map);
			in.close();
		}catch (Exception e) {
			System.out.println("error loading level "+e.toString());
		}
		
		//the player starts on 'S', which is floor from then on
		for (int i=0; i<map.length; i++) {
			if (map[i] == 'S') {
				map[i] = '.';
				playerX = i % (SIZE+1);
				playerY = i / (SIZE+1);
			}
		}
		
		context.sprites.exit.setFrameRange ((byte)0, (byte)1);
		
		//launch new thread
		running = true;
		new Thread (this).start();
	}
	
	protected void paint (Graphics g)
	{
		GameContext context = GameContext.getInstance();
		SpriteSet sprites = context.sprites;
		
		for (int y=0; y<SIZE; y++) {
			for (int x=0; x<SIZE; x++) {
				byte c = map[y*(SIZE+1) + x];
				
				if (c == 'E') {
					sprites.exit.drawAndAdvance (g, x*CELL, y*CELL, true);
				}else{
					sprites.tiles.drawFrame (g, "#.X".indexOf (c), x*CELL, y*CELL);
				}
			}
		}
		
		g.setClip (0, 0, 130, 130);
		g.drawImage (context.handsImage, playerX*CELL, playerY*CELL, Graphics.TOP | Graphics.LEFT);
	}
	
	public void keyPressed (int keyCode)
	{
		// Once the level has ended, keys that reach it before GameScreen shows are ignored.
		if (!running) {
			return;
		}
		
		// -6 and -7 are the soft keys, which leave the level.
		if (keyCode == -6 || keyCode == -7) {
			end ((byte)13);
			return;
		}
		
		// Number keys are matched on the raw keyCode, other keys on their game action.
		int gameKey = getGameAction (keyCode);
		
		if (keyCode == Canvas.KEY_NUM2 || gameKey == Canvas.UP) {
			move (0, -1);
		}else if (keyCode == Canvas.KEY_NUM8 || gameKey == Canvas.DOWN) {
			move (0, 1);
		}else if (keyCode == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT) {
			move (-1, 0);
		}else if (keyCode == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT) {
			move (1, 0);
		}
	}
	
	private void move (int dx, int dy)
	{
		byte c = map[(playerY+dy)*(SIZE+1) + playerX+dx];
		
		if (c == '#') {
			return;
		}
		
		playerX += dx;
		playerY += dy;
		
		if (c == 'E') {
			win();
		}else if (c == 'X') {
			end ((byte)10);
		}
	}
	
	private void win ()
	{
		// Menu level N is global N+2, so the next menu level is global-1. The tutorial and the
		// last level unlock nothing.
		if (global != 0 && GameContext.getInstance().mapPath ((byte)(global+1)) != null) {
			byte next = (byte)(global-1);
			
			SaveData sd = new SaveData();
			sd.setCurrentLevel (next);
			if (next > sd.getMaxLevel()) {
				sd.setMaxLevel (next);
			}
			
			sd.close();
			sd = null;
		}
		
		end ((byte)9);
	}
	
	// Stops the thread and hands the screen back to GameScreen in the given state.
	private void end (byte screenState)
	{
		running = false;
		GameContext.getInstance().game.endLevel (screenState);
	}
	
	// Repaints about ten times a second so the exit animates.
	public void run()
	{
		while (running) {
			repaint();
			
			try {
				Thread.sleep (100);
			}catch (Exception e) { };
		}
	}
}
