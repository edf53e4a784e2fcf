import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text panel: kinds 0 (help) and 2 (about) are menu pages that scroll, kind 1 is the dialogue
 * box. The text is wrapped and drawn in the font current at setText.
 */
public final class MenuPanel
{
	public int padding, textColor, shadowColor, alignment, width, height, textHeight;
	private String[] lines=new String[0];
	private Font font;
	private int scroll;

	/**
	 * The callers fill the background themselves, and only the menu pages (kinds 0 and 2) call
	 * update.
	 */
	public MenuPanel(int kind, int width, int height, int textColor, int shadowColor, int backgroundColor, int padding)
	{
		this.width=width;
		this.height=height;
		this.textColor=textColor;
		this.shadowColor=shadowColor;
		this.padding=padding;
	}

	/**
	 * Wraps text to the width less both paddings: at spaces, and inside a word too long for a
	 * line. Each "\n" ends a line, so "\n\n\n\n\n" is five empty lines and "" none.
	 */
	public final void setText(String text)
	{
		font=Assets.font;
		scroll=0;
		final int w=width-(padding<<1);
		final Vector v=new Vector();
		final String[] ps=Assets.split(text,'\n');
		final int n=ps[ps.length-1].length()==0?ps.length-1:ps.length;
		for(int p=0;p<n;p++){
			final String s=ps[p];
			final int len=s.length();
			int a=0;
			do{
				int b=a, sp=-1, lw=0;
				while(b<len&&(lw+=font.charWidth(s.charAt(b)))<=w){
					if(s.charAt(b)==' ')
						sp=b;
					b++;
				}
				if(b<len){
					// Breaks at the last space that fits, else inside the word (one char at least).
					if(s.charAt(b)==' ')
						sp=b;
					if(sp>a)
						b=sp;
					else if(b==a)
						b++;
				}
				v.addElement(s.substring(a,b));
				a=b;
				while(a<len&&s.charAt(a)==' ')
					a++;
			}while(a<len);
		}
		lines=new String[v.size()];
		v.copyInto(lines);
		textHeight=lines.length*font.getHeight();
	}

	/**
	 * The lines from the top of the panel at x, y, clipped to it, over a shadow 1 px down and
	 * right; alignment 3 centres each line.
	 */
	public final void paint(Graphics g, int x, int y)
	{
		final int cx=g.getClipX(), cy=g.getClipY(), cw=g.getClipWidth(), ch=g.getClipHeight();
		g.clipRect(x,y,width,height);
		g.setFont(font);
		final int fh=font.getHeight();
		for(int i=0;i<lines.length;i++){
			int lx=x+padding;
			if(alignment==3)
				lx+=width-(padding<<1)-font.stringWidth(lines[i])>>1;
			final int ly=y-scroll+i*fh;
			g.setColor(shadowColor);
			g.drawString(lines[i],lx+1,ly+1,20);
			g.setColor(textColor);
			g.drawString(lines[i],lx,ly,20);
		}
		g.setClip(cx,cy,cw,ch);
	}

	/**
	 * Menu pages: UP or 2 held scrolls up, DOWN or 8 down, 4 px a frame, while the text is taller
	 * than the panel.
	 */
	public final void update()
	{
		if(Controller.isHeld(0x1004))
			scroll-=4;
		else if(Controller.isHeld(0x2100))
			scroll+=4;
		scroll=Math.max(0,Math.min(scroll,textHeight-height));
	}

	/**
	 * The dialogue's line is done when FIRE or 5 is pressed while it shows.
	 */
	public final boolean isFinished()
	{
		return Controller.pressed(0x40020);
	}
}
