/*
 * MIDlet entry point: it creates the single GameCanvas at construction, shows it on start,
 * forwards pause to its hideNotify, and on destroy signals completion.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class iApp extends MIDlet {
	static  iApp instance;
	private static GameCanvas canvas;
	
	public iApp() {
		instance = this;
		Display.getDisplay(this);
		canvas = new GameCanvas(this);
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
