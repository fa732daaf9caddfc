/*
 * Draws one frame at a time from a single image whose frames are stacked vertically. It clips to
 * one frame's rectangle and shifts the image up to show the chosen frame. drawAndAdvance also
 * steps a frame counter through the range set by setFrameRange.
 */
package trial.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite
{
	private Image image;
	
	private byte frameWidth;
	private byte frameHeight;
	
	public int xOffset;
	public int yOffset;
	
	private byte currentFrame;
	private byte frameDelay;	//number of ticks between frame updates
	private byte loopFrame;
	private byte lastFrame;
	private byte tickCounter;
		
	private boolean loaded;
	
	/**
	 * If loading fails, loaded stays false and both draw methods draw nothing. currentFrame,
	 * loopFrame and lastFrame are all 0 until setFrameRange is called.
	 */
	public AnimatedSprite (String filename, byte frameWidth, byte frameHeight, byte frameDelay) {
		this.image = null;
				
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		
		this.xOffset = 0;
		this.yOffset = 0;
		
		this.frameDelay = frameDelay;

		
		try {
			System.out.println("pa "+filename);
			this.image = Image.createImage("/"+filename);
			this.loaded = true;
			System.out.println("pb");
		}catch (Exception e) {
			System.out.println("error when loading file "+filename+": "+e.toString());
		}

		this.currentFrame = 0;
	}	
	
	public void drawAndAdvance (Graphics g, int x, int y, boolean cycle) {
		if (!loaded) {
			return;
		}
		
		// The clip stays set on g after this returns. For example, frame 2 with a frame height of
		// 16 draws the image at y-32, so only its rows 32 to 47 show.
		g.setClip (x, y, frameWidth, frameHeight);
		g.drawImage(image, x, y - currentFrame*frameHeight, 0);
		
		// The post-increment moves the frame once every frameDelay+1 calls. With a delay of 2 the
		// counter reads 0, 1, 2 and the frame advances on the third call. At lastFrame the counter
		// wraps to loopFrame only when cycle is true; otherwise the frame holds.
		if (tickCounter++ >= frameDelay) {
			tickCounter = 0;
			
			if (currentFrame != lastFrame) {
				currentFrame++;
			} else {
				if (cycle) {
					currentFrame = loopFrame;
				}
			}
		}		
	}
	
	public void drawFrame (Graphics g, int frame, int x, int y) {
		if (!loaded) {
			return;
		}
		
		g.setClip (x, y, frameWidth, frameHeight);
		g.drawImage(image, x, y - frame*frameHeight, 0);
	}
	
	public void setFrameRange (byte loopFrame, byte lastFrame) {
		this.loopFrame = loopFrame;
		this.lastFrame = lastFrame;
		currentFrame = loopFrame;
	}
	
	public void release() {
		image=null;
	}
	
	public void setFrameDelay(byte frameDelay){
		this.frameDelay=frameDelay;
	}
}
