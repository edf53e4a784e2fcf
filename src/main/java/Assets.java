import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Packs, images, text and drawing helpers. A pack (big-endian): u16 entry count, then that many
 * s32 entry lengths, then the entries' bytes back to back.
 */
public final class Assets
{
	public static final int screenX=0, screenY=0, screenWidth=240, screenHeight=320;
	public static final int fps=20;
	public static int frameDelay;
	public static boolean suspended;
	/**
	 * The current font, set by setFont; drawText and MenuPanel use it. Medium until set.
	 */
	static Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	private static byte[][] pack;
	private static String packName;

	/**
	 * Entries up to and including last (all when last < 0); the rest stay null. Null if there is
	 * no such resource.
	 */
	private static byte[][] read(String name, int last)
	{
		final InputStream s=Assets.class.getResourceAsStream(name);
		if(s==null)
			return null;
		final DataInputStream in=new DataInputStream(s);
		byte[][] e=null;
		try{
			final int n=in.readUnsignedShort();
			final int[] len=new int[n];
			for(int i=0;i<n;i++)
				len[i]=in.readInt();
			e=new byte[n][];
			for(int i=0;i<n&&(last<0||i<=last);i++)
				in.readFully(e[i]=new byte[len[i]]);
			in.close();
		}catch(IOException ex){
		}
		return e;
	}

	private static byte[] entry(byte[][] p, int i)
	{
		return p!=null&&i>=0&&i<p.length?p[i]:null;
	}

	public static void openPack(String name)
	{
		pack=read(name,-1);
		packName=name;
	}

	public static void closePack()
	{
		pack=null;
		packName=null;
	}

	/**
	 * Entry i of the open pack; null past its end or with no pack open.
	 */
	public static byte[] loadData(int i)
	{
		return entry(pack,i);
	}

	/**
	 * Entry i of the open pack as an image; null for a missing or empty entry.
	 */
	public static Image image(int i)
	{
		final byte[] d=loadData(i);
		return d==null||d.length==0?null:Image.createImage(d,0,d.length);
	}

	/**
	 * One entry of a named pack; the open pack stays as it is.
	 */
	public static byte[] readEntry(String name, int i)
	{
		return entry(read(name,i),i);
	}

	/**
	 * Opens the named pack (unless it is already open), which stays open until closePack.
	 */
	public static Image loadImage(String name, int i)
	{
		if(!name.equals(packName))
			openPack(name);
		return image(i);
	}

	public static String toText(byte[] b)
	{
		try{
			return new String(b,"UTF-8");
		}catch(UnsupportedEncodingException e){
			return new String(b);
		}
	}

	/**
	 * Every piece between separators, empty ones included: "`a``b`" gives "", "a", "", "b", "".
	 */
	public static String[] split(String s, char c)
	{
		final Vector v=new Vector();
		int p=0, q;
		while((q=s.indexOf(c,p))>=0){
			v.addElement(s.substring(p,q));
			p=q+1;
		}
		v.addElement(s.substring(p));
		final String[] r=new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/**
	 * 8 is the small font, 16 the large one, any other size the medium one.
	 */
	public static void setFont(int size)
	{
		font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,size==8?Font.SIZE_SMALL:size==16?Font.SIZE_LARGE:Font.SIZE_MEDIUM);
	}

	/**
	 * The left (or top) edge of an item n long placed in the span p, p + s by the anchor's centre
	 * bit mid or its right (bottom) bit end; any other anchor keeps it at p.
	 */
	private static int place(int p, int s, int n, int anchor, int mid, int end)
	{
		return (anchor&mid)!=0?p+(s-n>>1):(anchor&end)!=0?p+s-n:p;
	}

	/**
	 * The text in the current font with a 1-px outline, placed in the box like drawImage. No bit
	 * of style changes the drawing.
	 */
	public static void drawText(Graphics g, String text, int color, int outline, int x, int y, int w, int h, int style, int anchor)
	{
		g.setFont(font);
		x=place(x,w,font.stringWidth(text),anchor,Graphics.HCENTER,Graphics.RIGHT);
		y=place(y,h,font.getHeight(),anchor,Graphics.VCENTER,Graphics.BOTTOM);
		g.setColor(outline);
		for(int i=0;i<9;i++)
			g.drawString(text,x+i%3-1,y+i/3-1,20);
		g.setColor(color);
		g.drawString(text,x,y,20);
	}

	/**
	 * The image turned by the MIDP Sprite transform, placed in the box x, y, w, h by the MIDP
	 * anchor (w = h = 0: at the point x, y).
	 */
	public static void drawImage(Graphics g, Image img, int x, int y, int w, int h, int transform, int anchor)
	{
		int iw=img.getWidth(), ih=img.getHeight();
		// Transforms 4..7 turn the image a quarter, swapping its sides.
		if(transform>3){
			iw=ih;
			ih=img.getWidth();
		}
		g.drawRegion(img,0,0,img.getWidth(),img.getHeight(),transform,place(x,w,iw,anchor,Graphics.HCENTER,Graphics.RIGHT),place(y,h,ih,anchor,Graphics.VCENTER,Graphics.BOTTOM),20);
	}

	/**
	 * The alpha byte of argb is ignored.
	 */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int argb)
	{
		g.setColor(argb);
		g.fillRect(x,y,w,h);
	}
}
