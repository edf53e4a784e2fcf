import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the Controller, shows it and sets its loop going on the splash screen.
 */
public final class GameMIDlet extends MIDlet {
	private Controller controller;

	protected final void startApp() {
		if (controller != null)
			return;
		controller = new Controller(this);
		Display.getDisplay(this).setCurrent(controller);
		controller.start();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
