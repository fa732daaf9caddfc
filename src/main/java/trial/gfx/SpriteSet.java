package trial.gfx;

/**
 * The sprites a level is drawn with: a strip of map tiles (frame 0 wall, 1 floor, 2 trap) and the
 * animated exit.
 */
public class SpriteSet
{
	public AnimatedSprite tiles;
	public AnimatedSprite exit;
	
	public SpriteSet()
	{
		tiles = new AnimatedSprite ("tiles.png", (byte)16, (byte)16, (byte)0);
		exit = new AnimatedSprite ("exit.png", (byte)16, (byte)16, (byte)2);
	}
	
	public void release()
	{
		tiles.release();
		exit.release();
	}
}
