package trial.utils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws one line of text in white, or in yellow when it is the highlighted menu item.
 */
public class TextRenderer
{
	public static void drawText(Graphics g, Font font, String text, int x, int y, int anchor, boolean highLight)
	{
		g.setFont (font);
		
		if (highLight) {
			g.setColor (255, 220, 0);
		}else{
			g.setColor (255, 255, 255);
		}
		
		g.drawString (text, x, y, anchor);
	}
}
