package com.drarevex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;

/**
 * Owns the single game loop thread; the display and screen are static so other classes can reach
 * them through vibrate and getCanvas.
 */
public class MainMIDlet extends MIDlet implements Runnable {

	private static Display display;

	private static GameScreen gameScreen;

	private static boolean running = false;

	private static boolean firstStart = true;

	public MainMIDlet() {
		gameScreen = new GameScreen(this);
		display = Display.getDisplay(this);
	}

	public void startApp() {
		// The AMS calls startApp again after every pause, so only the first call shows the canvas
		// and starts the loop thread; later calls re-initialize the screen without a second
		// thread.
		if (firstStart) {
			gameScreen.initialize(true);

			display.setCurrent(gameScreen);
			firstStart = false;
			running = true;
			new Thread(this).start();
		} else
			gameScreen.initialize(false);
	}

	public void pauseApp() {
		GameScreen.pauseGame();
	}

	/**
	 * Called if the system software (the AMS) needs to destroy this game (either because the user chose to quit or to
	 * free the resources).
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		running = false;
		notifyDestroyed();
	}

	/**
	 * Stops the main loop; the MIDlet is then destroyed.
	 */
	public void close() {
		running = false;
	}

	public void run() {
		// Exceptions from a frame are swallowed so one bad frame cannot end the loop; only close()
		// or destroyApp stops it.
		while (running) {
			try {
				gameScreen.updateFrame();
				Thread.yield();
			} catch (Exception e) {
			}
		}
		// Destruction happens here, after the loop has left updateFrame, rather than inside
		// close().
		notifyDestroyed();
	}

	public static void vibrate(int ms) {
		display.vibrate(ms);
	}

	public static GameScreen getCanvas() {
		return gameScreen;
	}
}
