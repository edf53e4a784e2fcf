/*
 * Keeps an ordered list of images and draws one of them by index: plainly, flipped or rotated
 * through the Nokia DirectGraphics extension, or as a sub-region through Assets. Indices are
 * positions in insertion order, so callers must add images before drawing them.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageStrip
{
	/**
	 * Index m given to drawTransformed selects one of these eight values.
	 */
	public static final short[] transforms={0x0000,0x4000,0x2000,0x6000,0x405a,0x010e,0x005a,0x205a};//DirectGraphics flip and rotation values per transform index



	/**
	 * Starts empty and grows by one slot on each add.
	 */
	private Image[] images;

	public final int width(final int idx){
		return images[idx].getWidth();
	}
	
	public final int height(final int idx){
		return images[idx].getHeight();
	}
	
	
	private void initImages()
	{
		images=new Image[0];
	}
	
	public ImageStrip()
	{
		initImages();
	}
	
	/**
	 * Copies the whole array into a new one that is one slot longer, so each add costs time in
	 * proportion to the current count. The new image takes index l.
	 */
	public final void add(Image img)
	{
		final int l=images.length;
		final Image[] oldImages=images;
		images=new Image[l+1];

		System.arraycopy(oldImages,0,images,0,l);
		images[l]=img;
	}
	
	public final void draw(Graphics g,final int n,final int x,final int y){
		// Anchor 20 is Graphics.TOP|LEFT (16+4), so (x,y) is the image's top-left corner.
		g.drawImage(images[n],x,y,20);
	}
	
	public final void drawTransformed(Graphics g,final int n,final int x,final int y,final int m){
		DirectUtils.getDirectGraphics(g).drawImage(images[n],x,y,20,transforms[m]);
	}
	
	public final void drawRegion(Graphics g,final int n,final int x,final int y,final int xr,final int yr,final int wr,int hr){
		Assets.drawImage(g,images[n],x,y,xr,yr,wr,hr);
	}
}
