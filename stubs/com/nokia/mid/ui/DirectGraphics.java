// A stand-in for Nokia's UI API (com.nokia.mid.ui), written for this project: only what
// ImageStrip calls, drawn through MIDP's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL=0x2000, FLIP_VERTICAL=0x4000;

	private final Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g=g;
	}

	/**
	 * manipulation: a counter-clockwise rotation in degrees (0, 90, 180, 270) in the low bits,
	 * applied first, then the flip bits. Drawn as the equal MIDP Sprite transform.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		// q: clockwise quarter turns, m: mirrored first; MIDP's transform is "mirror, then turn q".
		int q=4-(manipulation&0x1ff)/90&3, m=0;
		if((manipulation&FLIP_HORIZONTAL)!=0){
			m=1;
			q=-q&3;
		}
		// A vertical flip is a horizontal flip and a half turn.
		if((manipulation&FLIP_VERTICAL)!=0){
			m^=1;
			q=2-q&3;
		}
		g.drawRegion(img,0,0,img.getWidth(),img.getHeight(),"05362714".charAt(m*4+q)-'0',x,y,anchor);
	}
}
