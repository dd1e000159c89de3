/*
 * Entry point: builds the canvas, makes it current and starts its frame thread.
 */
package com.valroto.bao;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's start: shows the game canvas and starts its loop.
 */
public class GameMIDlet extends MIDlet {

	protected void startApp() {
		// Every call builds a new canvas and starts another thread.
		GameCanvas canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
		canvas.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
