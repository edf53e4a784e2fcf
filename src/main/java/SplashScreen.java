/*
 * Shows a sequence of full-screen splash frames, each taken from entry 67+index of a packed image
 * file and drawn over a solid background colour. Each frame advances after 20 update ticks or on a
 * key press. After the last frame, the pack is closed, timer and input modes are reset, and
 * control moves to screen 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements GameView
{
	private Image frameImage;
	
	private int
	color,
	index=0;
	
	private int
	tick=0,
	frameCount;
	
	//background colour of each frame as an RGB byte triple
	private byte[] colorBytes={(byte)255,(byte)255,(byte)255,0,0,0};

	public final void hideNotify()
	{
	}
	
	public final void setMode(final int n){
		index=n;
	}

	public final void applyMode(){
		// Frame n loads pack entry 67+n, so entries 67 and 68 cover the two frames.
		frameImage=Assets.loadImage("/imgmain.pak",67+index);
		final int idx=index*3;
		// If there is no triple for this index, color keeps its previous value. Index 0 reads
		// bytes 255,255,255, giving 0xffffffff. Index 1 reads 0,0,0, giving opaque black.
		if(colorBytes.length>idx) 
			color=
				0xff<<24
				|
				(0xff&colorBytes[idx])
				|
				((0xff<<8) &(colorBytes[idx+1]<<8))
				|
				((0xff<<16)&(colorBytes[idx+2]<<16));
				
		// Restarts the 20-tick countdown for the newly loaded frame.
		tick=0;
	}
	
	public SplashScreen()
	{
		Assets.frameDelay=100;
		Controller.setTimerMode(2);
		Controller.setInputMask(-1);
			// frameCount must be set before applyMode so that update knows when the last frame is
			// reached.
			frameCount=2;
			applyMode();
	}

	public final void showNotify()
	{
	}

	public final void update(){
		// Either condition ends the frame. Before the last frame, it asks the Controller for the
		// next screen mode; on the last frame, it leaves the splash for screen 2.
		if(tick>=20||Controller.pressed(-1)) if(index<(frameCount-1)){
					Controller.setScreenMode(index+1);
				}else{
					Assets.closePack();
					Controller.setTimerMode(1);
					Controller.setInputMask(-1);
					Controller.setScreen(2);
				}
		tick++;
	}

	public final void paint(Graphics g){
		Controller.fillScreen(g,color);
		// Stretches the frame to the full screen size reported by Assets.
		Assets.drawImage(g,frameImage,0,0,Assets.screenWidth,Assets.screenHeight,0,3);
	}
}
