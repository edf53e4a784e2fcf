// A stand-in for Nokia's UI API (com.nokia.mid.ui), written for this project: only what
// ImageStrip calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new DirectGraphics(g);
	}
}
