import javax.microedition.lcdui.Graphics;

/**
 * A screen that Controller drives: update() once a frame, then paint().
 */
public interface GameView
{
	public void update();

	public void paint(Graphics g);

	public void hideNotify();

	public void showNotify();
}
