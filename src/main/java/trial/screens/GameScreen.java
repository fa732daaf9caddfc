/*
 * A full-screen canvas that runs its own thread and repaints about every 100 ms. It drives the
 * front end as a state machine held in screenState: intro image (0), resource loading (1), menu
 * slide in and out (3, 4), main menu (5), credits (6), level loading (7), exit (8), win and loss
 * images (9, 10) and an out-of-memory notice (11). paint both draws the screen and moves between
 * states, and keyPressed reacts to input in the current state. Once running is set to false, the
 * thread leaves its loop, frees images, and then either starts the chosen level or exits.
 */
package trial.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import trial.Trial;
import trial.utils.SaveData;
import trial.utils.TextRenderer;

public class GameScreen extends Canvas implements Runnable
{
	private Image currentImage;
	
	private Trial game;
    
    private Thread gameThread;
    
    //menu-related
    private byte selectedItem;
    
    /**
     * States are plain numbers. nextState holds the state a slide moves to when it ends.
     */
    private byte screenState;
    private byte nextState;
            
    private long startTime;
    
    /**
     * Height of the visible band of each menu row during a slide, from 0 up to the menu font
     * height.
     */
    private int slideOffset;
    
    private byte maxLevel;
    private byte selectedLevel;
    private byte levelToLoad;
    
    private byte creditIndex;
    
    private boolean imageVisible;

    //stuff for game screen
    private Level level;
    
    //own threading
    private int frameDelayMs;
    private boolean running;
    /**
     * States that stay still (menu, credits) clear this flag, so paint returns early until a key
     * press or a slide sets it again.
     */
    private boolean needsRedraw;
    
    //credits
    private static final String credits[] = {
		"Coding:Coder One#nGfx:Artist Two#n(c)2007, Example Games"
	};
	
	private static final String menuItems[] ={
			"Play Level ",
			"Tutorial",
			"Sound",
			"About",
			"Exit"
	};
	
	public GameScreen (Trial game, byte initialState)
	{
		setFullScreenMode(true);
			
		this.game = game;
		
		//initial software state
		selectedItem = 0;
		screenState = initialState;
		
		slideOffset = 0;
		
		frameDelayMs = 100;
		
		currentImage=null;
		
		// The saved level range is read before the loop thread starts, so maxLevel and
		// selectedLevel are set from the first frame.
		loadSettings();	
		
		needsRedraw = true;
		imageVisible = true;
		startTime = System.currentTimeMillis();
		
		//launch new thread
		gameThread = new Thread (this);
		gameThread.start();
	}
	
	public void paint (Graphics g)
	{
        GameContext context = GameContext.getInstance();

        // States 13 and 12 are entry points. They start track 5 and load the menu image, then
        // settle on the main menu within the same call.
        if(screenState ==13){
        	screenState =12;
        	context.selectTrack( 5 );
        }
        if(screenState ==12)
        {
        	screenState =5;
        	if(currentImage==null)
        	{
        		try {
        			currentImage = Image.createImage("/menu.jpg");
        			
				}catch (Exception p) {
					System.out.println("Erreur " + p.toString());
				
				}
        	}
        }
        // This check comes after the 12/13 handling, so those state changes still happen when
        // redrawing is off.
        if (!needsRedraw) {
			return;
		}
		
		if (context != null) {
			context.reset();
		}
		
		//configure clipping
		g.setClip (0, 0, 130, 130);
		
		if(screenState == 5)
        {
        	if (currentImage == null) {
				try {
					currentImage = Image.createImage("/menu.jpg");
				}catch (Exception p) {
					System.out.println("Erreur " + p.toString());
				}
				
			}
        }
		
		//screen-appropriate custom background with image
		if (currentImage != null && imageVisible) {			
			//fill available background with black
			if (screenState == 0) {
				g.setColor (0, 0, 0);
				g.fillRect (0, 0, 130, 130);
			}
			
			//draw transition image centered on screen
			g.drawImage (currentImage, 65, 65, Graphics.VCENTER | Graphics.HCENTER);
		}
		
		switch (screenState)
		{
		case 0: //show intro image for a second, then continue to start screen
			//load first image if necessary
			if (currentImage == null) {
				try {
					currentImage = Image.createImage("/logo.png");
				}catch (Exception x) {
				}
				
				if (currentImage == null) {
					try {
						currentImage = Image.createImage("/aim.png");			
					}catch (Exception x) {
					}
				}
				
				// The timer starts when the image loads. If neither logo.png nor aim.png loads,
				// startTime 0 makes the 1000 ms check pass on this same frame, which skips the
				// intro.
				startTime = System.currentTimeMillis();
				
				if (currentImage == null) {
					startTime = 0;
				}
			}
			
			//check for countdown
			if (System.currentTimeMillis() - startTime > 1000) {				
				//release image
				currentImage = null;
			System.gc();
				imageVisible = true;
				screenState = 1;
			}
			
			return;
		
		case 1: //show some logo or background while waiting for data load procedure to complete. abort load of game if out of memory
			//load image if necessary
			if (currentImage == null) {
				try {
					currentImage = Image.createImage("/menu.jpg");
				} catch (Exception p) {
					System.out.println("Erreur " + p.toString());
				}
			
				// Loading takes one step per frame. First the menu image loads. At progress 0 the
				// Loading text is drawn and progress becomes 1. On the next frame the image is
				// hidden and loadResources runs. At 100 the menu slides in, or state 11 shows if
				// ready is false.
				return;
			}
			
			//check for load completion
			if (context.loadProgress == 1) {
				//hide current image while resources are loaded
				imageVisible = false;
				// loadResources runs inside paint, so this frame blocks until it returns.
				context.loadResources();
				
			}else if (context.loadProgress == 100) {
				imageVisible = true;
				
				if (!context.ready) {
					//failed - not enough memory
					screenState = 11;
				}else{
					beginSlideIn ((byte)5);
				
					if (currentImage == null) {
						try {
							currentImage = Image.createImage("/menu.jpg");
						} catch (Exception p) {
							System.out.println("Erreur " + p.toString());
						
						}
					}
					
					context.selectTrack(5);
				}
				
			}else if (context.loadProgress < 1){
				g.setFont (context.menuFont);
				g.setColor (255, 255, 255);		
				g.drawString ("Loading...", 125, 130 - context.menuFont.getHeight() - 5, Graphics.RIGHT | Graphics.TOP);
				
				context.loadProgress++;
			}
						
			return;
		
		case 5: //main menu
			// The main menu clears needsRedraw and then falls through to draw the same menu as
			// slide states 3 and 4.
			needsRedraw = false;		
			
		default:
			Font font = context.menuFont;
			
			// Row spacing: with a 16-pixel font, 16*3/2-3-4 gives 17, so the rows sit at y 50, 67,
			// 84, 101 and 118.
			int dy = font.getHeight()*3/2 - 3;			
			
			int startY = 50;
			dy -= 4;

			
			for (int i=0; i<menuItems.length; i++) {
				boolean highLight = (i == selectedItem);
				
				if (screenState == 3 || screenState == 4) {
					// During a slide, each row is clipped to a band slideOffset tall at its top,
					// so all rows grow in or shrink out together.
					g.setClip (0, startY + i*dy, 130, slideOffset);
				}

					
				// The arrows show which ways the level can still move: '<' when it is above 1, '>'
				// when it is below maxLevel.
				if(i == 0){	
					if(selectedLevel==1){
						if(selectedLevel==maxLevel){
							TextRenderer.drawText (g, font , menuItems[i]+" "+selectedLevel, 65, startY + i*dy, Graphics.TOP | Graphics.HCENTER, highLight);
						}
						else
						{
							TextRenderer.drawText (g, font , menuItems[i]+" "+selectedLevel+" >", 65, startY + i*dy, Graphics.TOP | Graphics.HCENTER, highLight);
						}
					}
					else if(selectedLevel==maxLevel){
						TextRenderer.drawText (g, font , "< "+menuItems[i]+" "+selectedLevel, 65, startY + i*dy, Graphics.TOP | Graphics.HCENTER, highLight);
					}
					else
					{
						TextRenderer.drawText (g, font , "< "+menuItems[i]+" "+selectedLevel+" >", 65, startY + i*dy, Graphics.TOP | Graphics.HCENTER, highLight);
					}
				}			
				else if(i == 2)
				{
					if(context.soundOn)
						TextRenderer.drawText (g, font , menuItems[i]+" On", 65, startY + i*dy, Graphics.TOP | Graphics.HCENTER, highLight);
					else
						TextRenderer.drawText (g, font , menuItems[i]+" Off", 65, startY + i*dy, Graphics.TOP | Graphics.HCENTER, highLight);
				}else
				{
					TextRenderer.drawText (g, font , menuItems[i], 65, startY + i*dy, Graphics.TOP | Graphics.HCENTER, highLight);
					}
				
			}
			
			// Advances any slide by one step after drawing; in the plain menu state it does
			// nothing.
			updateSlide();
			
			break;
		
		case 6: //credits
			int textTop = 55;
		
			// creditIndex is only ever set to 0, which picks the single credits string.
			drawWrappedText (g, credits[creditIndex], 5, textTop, 125, 125);

			
			//draw button prompts
			TextRenderer.drawText (g, context.smallFont, "Back", 125, 130-context.smallFont.getHeight()-5, Graphics.TOP | Graphics.RIGHT, false);
			
			needsRedraw = false;
			
			break;
			
		//level loading    				
	    case 7:
		//show loading text and stop the thread; the level is loaded in run()
		g.setFont(context.menuFont);
		g.setColor(255, 255, 255);
		
		g.drawString("Loading...", 125, 130- context.menuFont.getHeight() - 5,Graphics.RIGHT | Graphics.TOP);
		// Stopping the loop hands control to run, which frees images and builds the level once
		// this paint returns.
		running = false;

			break;
	
		
	    //exit game - stop the thread
	    case 8:	    	
			running = false;
			break;
		
		//win
	    case 9:
	    	// The win or loss image is loaded once, and the centred-image code above draws it from
	    	// the next frame on.
	    	if (currentImage == null) {
				try {
					currentImage = Image.createImage("/win.jpg");
				}catch (Exception x) {
				}
			}
			break;
		
		case 10:
			if (currentImage == null) {
			try {
				currentImage = Image.createImage("/loss.jpg");
			}catch (Exception x) {
			}
			}
			break;
			
			
		case 11: //insufficient memory
			// Reached when loading fails; any key then ends the app through run.
			g.setColor (0, 0, 0);
			g.fillRect (0, 0, 130, 130);
			
			g.setFont (context.menuFont);
			g.setColor (255, 255, 255);
			
			g.drawString ("Not Enough mem!", 5, 5, 0);
			g.drawString ("Please try to close other", 5, context.menuFont.getHeight() + 5, 0);									
			g.drawString ("applications and try again", 5, 2*context.menuFont.getHeight() + 5, 0);
			
			break;			
		}
	}
	
	/**
	 * Starts the menu rows growing from nothing; updateSlide switches to nextState once they reach
	 * the full font height.
	 */
	private void beginSlideIn (byte nextState)
	{
		needsRedraw = true;
		imageVisible = true;
		
		screenState = 3;
		this.nextState = nextState;
		
		slideOffset = 0;
	}
	
	/**
	 * Starts from full height so the rows shrink out before nextState takes over, such as level
	 * loading or exit.
	 */
	private void beginSlideOut (byte nextState)
	{
		needsRedraw = true;
		imageVisible = true;
		
		screenState = 4;
		this.nextState = nextState;
		
		slideOffset = GameContext.getInstance().menuFont.getHeight();
	}
	
	private void updateSlide ()
	{
		if (screenState == 3) { //slide in
			// With a 15-pixel font the offsets go 3, 6, 9, 12, 15; the fifth frame reaches 15 and
			// switches, about half a second at 100 ms per frame.
			slideOffset += 3;
			
			//check for completion
			if (slideOffset >= GameContext.getInstance().menuFont.getHeight()) {
				screenState = nextState;
				needsRedraw = true;
				imageVisible = true;
			}
			
		}else if (screenState == 4) { //slide out
			// The slide ends only below 0, so from 15 it goes 12, 9, 6, 3, 0, -3 and switches on
			// the sixth frame.
			slideOffset -= 3;
			
			//check for completion
			if (slideOffset < 0) {
				screenState = nextState;
				needsRedraw = true;
				imageVisible = true;
			}
		}
	}
	
	public void loadSettings(){

		// An exception from saved data is swallowed, so the level fields keep whatever values they
		// reached.
		try {
			SaveData sd = new SaveData();
	    	if (sd != null) {
	    		this.maxLevel = sd.getMaxLevel();
	    		this.selectedLevel = sd.getCurrentLevel();

	    		sd.close();
	    		sd = null;
	    	}else{
	    		this.selectedLevel = 1;
	    		this.maxLevel = 1;
	    	}
		}catch (Exception e) {
		}	

	}
	
	public void keyPressed(int keyCode)
	{
        // In the menu, number keys 2, 4, 6, 8 and 5 are matched by key code first. Any other key
        // falls through to its game action, so both the number keypad and the direction keys work.
        int gameKey = getGameAction(keyCode);
        GameContext context = GameContext.getInstance();
            
        switch (screenState)
        {
        //menu selection
        case 5:
        	needsRedraw = true;
        	
        	switch (keyCode) 
        	{	
        	case Canvas.KEY_NUM8:
			// Selection wraps: going down from the last item (4) returns to 0, and going up from 0
			// goes to 4.
			if (selectedItem == menuItems.length-1) {
				selectedItem = 0;
			}else{
				selectedItem++;				
			}			
			break;
        	case Canvas.KEY_NUM4 :
			if (selectedItem == 0) {						
				// The level choice stays between 1 and maxLevel. On the Sound row, left and right
				// toggle sound instead.
				if(selectedLevel!=1)
					selectedLevel--;
				
				
			}else if(selectedItem == 2)
			{
				toggleSound();
			}
			break;
		case Canvas.KEY_NUM6:
			if (selectedItem == 0) {						
				if(selectedLevel!=maxLevel)
					selectedLevel++;
				
				
			}else if(selectedItem == 2)
			{
				toggleSound();
			}
			break;
		case Canvas.KEY_NUM2 :
			if (selectedItem == 0) {
				selectedItem = (byte) (menuItems.length-1);
			}else{
				selectedItem--;			
			}
			break;
		case Canvas.KEY_NUM5 :
			activateMenuItem();
			break;
		default:
        	switch (gameKey)
            {
	         case Canvas.UP :
					if (selectedItem == 0) {
						selectedItem = (byte) (menuItems.length-1);
					}else{
						selectedItem--;			
					}
					break;
					
				case Canvas.DOWN:
					if (selectedItem == menuItems.length-1) {
						selectedItem = 0;
					}else{
						selectedItem++;				
					}
					break;
					
				case Canvas.LEFT:
					if (selectedItem == 0) {						
						if(selectedLevel!=1)
							selectedLevel--;
						
						
					}else if(selectedItem == 2)
					{
						toggleSound();
					}
					break;
					
				case Canvas.RIGHT:
					if (selectedItem == 0) {						
						if(selectedLevel!=maxLevel)
							selectedLevel++;
						
						
					}else if(selectedItem == 2)
					{
						toggleSound();
					}
					break;
					
					
					
				case Canvas.FIRE:
					activateMenuItem();
					break;
            }
            break;
        	}
            break;
                     
        case 1: //switch to menu if finished loading
			// imageVisible is false from the moment the image is hidden for loading until progress
			// 100 is seen. A key pressed in that window starts the menu slide.
			if (!imageVisible) {
			beginSlideIn ((byte)5);
				
				if (currentImage == null) {
					try {
						currentImage = Image.createImage("/menu.jpg");
					} catch (Exception p) {
						System.out.println("Erreur " + p.toString());
					
					}
				
				}
			}
			
			break;
			
		//return to menu screen
		case 6:
			switch (keyCode)
			{
			// Only key code -4 leaves the credits.
			case -4: //back
			beginSlideIn ((byte)5);
				break;
			}
			
			break;
		
		//win
	    case 9:
		//Loss
		case 10:
			// Any key on the win or loss image drops that image, slides the menu in with menu.jpg
			// and restarts track 5.
			this.currentImage = null;
			System.gc();
			beginSlideIn ((byte)5);
			if (currentImage == null) {
				try {
					currentImage = Image.createImage("/menu.jpg");
				} catch (Exception p) {
					System.out.println("Erreur " + p.toString());
				
				}
			
			}
			context.selectTrack(5);
			break;
			
			
		//close application
		case 11: //not enough memory
			// Any key on the memory notice ends the loop, and run then calls game.exit.
			running = false;
			break;
		}
	}
	 
	/**
	 * Turning sound off stops the player. Turning it on does not restart music until selectTrack
	 * is next called. The new value is written to saved data on every toggle.
	 */
	private void toggleSound()
	{		
		GameContext context = GameContext.getInstance();
		
		if (context.soundOn) {
			context.soundOn = false;
			context.stopMusic();
		} else {
			context.soundOn = true;
		}

		SaveData sd = new SaveData();
		sd.setSoundOn(context.soundOn);

		sd.close();
		sd = null;	
	}
	
	private void activateMenuItem()
	{
		GameContext context = GameContext.getInstance();
		
		switch (selectedItem)
		{
		case 0: //start game
			// Images are dropped and music is stopped before the slide, so the memory is free when
			// run builds the level.
			currentImage = null;
			System.gc();
			context.stopMusic();
			// selectedLevel 1 becomes index 3 and 2 becomes 4, while the tutorial uses index 0.
			levelToLoad = (byte)((selectedLevel+3)-1);
			beginSlideOut ((byte)7);
			break;
		
		case 1: //Tutorial
			currentImage = null;
			System.gc();
			context.stopMusic();
			levelToLoad = 0;
			beginSlideOut ((byte)7);
			break;
			
		case 2: //sound
			toggleSound();
			
			break;
			
		case 3: //credits
			creditIndex = 0;
			beginSlideOut ((byte)6);
			break;
			
		case 4: //exit game
			beginSlideOut ((byte)8);
			break;			
		}
	}
	
	/**
	 * Walks the text while keeping lastNL, the start of the current line, and lastSpace, the last
	 * break point. A line from lastNL up to lastSpace is drawn when '#n' appears or when the width
	 * so far exceeds maxWidth-20. Line k is drawn at y+k*lineHeight, counting from 0, and whatever
	 * remains is drawn after the loop.
	 */
	private void drawWrappedText (Graphics g, String text, int x, int y, int maxWidth, int maxHeight)
	{
		int lastNL = 0;
		int lastSpace = 0;
		int lineCount = -1;
					
		GameContext context = GameContext.getInstance();
		int lineHeight = context.smallFont.getHeight();
				
		boolean newLine = false;
		boolean skipSpace = false;
				
		//configure clipping
		g.setClip (x, y, maxWidth, maxHeight);
				
		try {                	
			for (int i=0; i<text.length(); i++) {
				char c = text.charAt(i);
				
				//check for line break symbol
				if (c == '#') {
					// Example: in "A#nB" the '#' is at index 1, so lastSpace becomes 1, "A" is
					// drawn, lastNL moves to 3 past both marker characters, and the next line
					// begins at "B". If '#' is the last character, charAt throws; the catch below
					// absorbs that and the remainder is still drawn.
					i++;
					c = text.charAt(i);
					
					switch (c)
					{
					case 'n':
						lastSpace = i-1;
						newLine = true;
						skipSpace = true;
						break;
							
					}
							
				}else{
					if (c == ' ') {
						lastSpace = i;
					}
							
					//check if line width exceeded
					if (context.smallFont.substringWidth (text, lastNL, i-lastNL) > maxWidth-20) {
						newLine = true;
					}
				}
						
				//draw line (if new line symbol read or width exceeded)
				if (newLine) {									
					TextRenderer.drawText (g, context.smallFont, text.substring (lastNL, lastSpace), x, y + (++lineCount)*lineHeight, 0, false);
					// lastNL skips the space used as the break, plus one more character for the
					// 'n' of a '#n' marker.
					lastNL = lastSpace + 1;
					
					if (skipSpace) {
						lastNL++;
					}
							
					lastSpace = i+1;					
					newLine = false;
					
					skipSpace = false;
				}
			}
		}catch (Exception e) {
		
		}
				
		//draw the remaining text - if not empty string
		if (lastNL != text.length()) {
			TextRenderer.drawText (g, context.smallFont, text.substring (lastNL, text.length()), x, y + (++lineCount)*lineHeight, 0, false);
		}			
	}
	
	protected void hideNotify()
	{
		super.hideNotify();
		
		repaint();
	}
	
	//releases all non-persistent resources
	public void releaseResources()
	{
		
		// Called from run after the loop ends and before a level is built, so the menu image is
		// freed first.
		level = null;
            
		currentImage = null;
		System.gc();
        
	}
	
	public void run()
	{
		running = true;
		
		// Each pass paints synchronously, then sleeps for the rest of frameDelayMs. A 30 ms paint
		// sleeps 70 ms, and a paint over 100 ms goes straight on.
		while (running) {
			long frameStartTime = System.currentTimeMillis();
									
			try {
				repaint();
				serviceRepaints();
			}catch (Exception e) {				
			}
			
			//calculate framespeed and delay accordingly
			int elapsed = (int)(System.currentTimeMillis() - frameStartTime);
			if (elapsed < frameDelayMs) {
				try {
				Thread.sleep (frameDelayMs-elapsed);
				}catch (Exception e) { };
			}
		}
		
		//kill thread
		gameThread = null;
		
		//release non-persistent data
		releaseResources();
		
		// The final state decides what happens next: 7 builds the chosen level and passes it to
		// game, while 8 and 11 exit.
		switch (screenState)
		{		
		//load level
		case 7:
			
			level = new Level(levelToLoad); 	
		
			game.startLevel (level);
			break;
			
		//close application
		case 8:
		case 11: //not enough memory
			game.exit();
			break;
			
		}
	}
}
