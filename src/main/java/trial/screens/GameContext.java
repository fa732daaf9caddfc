/*
 * Holds shared state in one instance, which init creates and getInstance returns; getInstance
 * returns null before init. The state includes the sound setting read from saved data, fonts,
 * loaded images and sprites, a load progress counter that the screen polls, and the current music
 * player. loadResources follows construction, and release is for exit. mapPath and localLevelIndex
 * split a global level number into a map file and an index within that file, using levelSizes.
 */
package trial.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import trial.Trial;
import trial.gfx.SpriteSet;
import trial.utils.SaveData;

public class GameContext
{
	public Trial game = null;
	
	//persistent runtime data    
	//----------------------------------------------------------------
	
	//settings
	public boolean soundOn;
	
	private static GameContext instance = null; //alias to singleton
			
	//loaded resources
	//----------------------------------------------------------------
	
	//fonts
	public Font menuFont;
	public Font titleFont;
	public Font smallFont;
	
	//music
	private Player player;
	public int trackNumber;
	
	//graphics
	public SpriteSet sprites;	
	public Image handsImage;
	public Image overlayImage;

	//temporary runtime data
	//----------------------------------------------------------------
	public Image backgroundImage;
	//loading-related
	public int selectedIndex;
		
	/**
	 * Starts at 0. loadResources sets it to 99 while it works and to 100 once done, and ready then
	 * tells whether loading succeeded.
	 */
	public byte loadProgress;
	public boolean ready;
		
	//level data
	private static final byte[] levelSizes = {3,4,4,4,4,2}; //level distribution
	
	//construction, initialization & destruction
    //----------------------------------------------------------------  
   
    private GameContext (Trial game)
    {
    	try {
	    	this.game = game;
	    	
			//set default values for saved data
	    	loadProgress = 0;
	    	SaveData sd = new SaveData();
	    	if (sd != null) {
	    		this.soundOn = sd.getSoundOn();
	    		
	    		sd.close();
	    		sd = null;
	    	}else{
	    		this.soundOn = true;
	    	}
			
			//load fonts
			ready = false;
			smallFont = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			menuFont = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            titleFont = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    	}catch (Exception e) {	    		
    	}
		
		selectedIndex = 0;	
    }
    
    //loads sprites and hand images
    public void loadResources()
    {
    	loadProgress = 99;
    	
		//load sprites
        sprites = new SpriteSet();
                
        //load hand images
        try {
        	handsImage = Image.createImage("/hands.png");
        	backgroundImage = null;
		}catch (Exception e) {
			System.out.println("error loading "+e.toString());
			ready = false;
			return;
		}        

		selectedIndex = -1;
		player = null;
		
		if (sprites == null) {
			ready = false;
		}else{
			ready = true;
		}
		
		loadProgress = 100;
    }
    
    public static void init (Trial game)
	{
		if (instance == null) {
			instance = new GameContext (game);
		}
	}
	
	public static GameContext getInstance()
	{
		return instance;
	}
	
	//producing the appropriate level map file path string depending on the given global index
	public String mapPath (byte global)
	{
		// Keeps a running total of levelSizes; the first group whose end exceeds global names the
		// file. For global 5 the totals are 3 and then 7, so 5 falls in group 1 and the result is
		// /map1.dat. Any value from 21 up returns null.
		byte lowerLimit = 0;
		
		for (int i=0; i<levelSizes.length; i++) {
			lowerLimit += levelSizes[i];
			
			if (global >= lowerLimit) {
				continue;
			}
			
			return "/map"+i+".dat";
		}
		
		return null;
	}
	
	//converting a global level number to a local one depending on the sorting of levelSizes[]
	public byte localLevelIndex (byte global)
	{
		// Subtracts the sizes of the whole groups that global passes. Global 5 skips group 0 (size
		// 3) and returns 2 within group 1. A value past the last group returns 0.
		byte lowerLimit = 0;
		
		for (int i=0; i<levelSizes.length; i++) {
			if (global >= lowerLimit+levelSizes[i]) {				
				lowerLimit += levelSizes[i];
				continue;				
			}
						
			return (byte)(global - lowerLimit);
		}
		
		return 0;
	}
	
	public void selectTrack (int trackNumber)
	{
		// With sound off, the method returns before trackNumber changes, so the stored track keeps
		// its previous value.
		if (!soundOn) 
			return;
		
		this.trackNumber = trackNumber;
		playMusic (false);
	}
			
	public void playMusic (boolean stop)
	{
		if (stop) {
			stopMusic();
			return;
		}
		
		if (player != null) {
			stopMusic();
		}

		// Plays the resource /<trackNumber>.mid as MIDI once, at volume level 50. Any failure is
		// printed and not rethrown.
		try {
			
			player = Manager.createPlayer(getClass().getResourceAsStream("/"+trackNumber+".mid"), "audio/midi");
			player.realize();	
			player.setLoopCount(1);			
			((VolumeControl)player.getControl("VolumeControl")).setLevel( 50 );
			player.start();

		} catch (Exception e) {	
			System.out.println("error sound play"+e.toString()+" /"+trackNumber+".mid");	
		}		
	}
	
	public void stopMusic ()
	{
		if (player == null) {
			return;
		}
		
		// player is set to null only after all three calls succeed; if one of them throws, the
		// field keeps the old player.
		try {
			player.stop();
			player.deallocate();
			player.close();
			player = null;
		} catch (Exception e) {	
			System.out.println("error sound stop"+e.toString());				
		}		
	}
	
  	public void reset()
  	{
  		
  	}
    
  	//destructor, to be called at exit
    public void release()
    {
    	menuFont = null;
    	titleFont = null;
    	smallFont = null;
    	// sprites must be non-null at this point, which holds only after loadResources has run.
    	// Clearing instance lets a later init build a new context.
    	sprites.release();
    	sprites = null;
    	backgroundImage = null;
    	overlayImage = null;
    	
    	if (player != null) stopMusic ();
    	
    	instance = null;    	
    	System.gc ();
    }
}
