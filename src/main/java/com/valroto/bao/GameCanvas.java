/*
 * Drives the game: a thread calls frame about every 50 ms with the elapsed milliseconds and
 * flushes the result. Key presses are turned into bit masks and passed to the board. frame and
 * keyPressed share the canvas's lock, so a key is never handled halfway through a frame.
 */
package com.valroto.bao;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Device;

/**
 * Full-screen canvas that runs the game loop on its own thread, a frame about every 50 ms.
 */
public class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable {

	private static final int FRAME_TIME = 50;

	GameBoard board;

	boolean intro = true;

	public GameCanvas(MIDlet midlet) {
		// false leaves key events on, so keyPressed gets called.
		super(false);
		setFullScreenMode(true);
		// GameBoard reads the device in its field initialisers.
		Device.init(midlet, this);
		board = new GameBoard(this);
	}

	public void start() {
		new Thread(this).start();
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (true) {
			long now = System.currentTimeMillis();
			// dt is wall-clock time since the previous frame, so it includes the sleep and the
			// frame's own cost.
			frame((int) (now - last));
			last = now;
			flushGraphics();
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Draw one frame: the intro until it ends, then the level banner and the board.
	 */
	synchronized void frame(int dt) {
		Graphics g = getGraphics();
		if (intro) {
			if (board.paintIntro(g, true)) {
				intro = false;
				board.startFlash(true);
			}
			return;
		}
		// While advanceFlash returns true, onLogic is skipped, but timers and painting still run.
		if (!board.advanceFlash())
			board.onLogic(dt);
		board.tickTimers();
		board.paintBackground(g);
		board.paintCells(g);
		board.paintEffects(g);
		board.paintFlash(g);
	}

	/**
	 * Hand the key to the board as its bit: 32768 for the left soft key, 65536 for the right one,
	 * else the game action's *_PRESSED bit.
	 */
	protected synchronized void keyPressed(int keyCode) {
		int keys = keyCode == -6 ? 32768 : keyCode == -7 ? 65536 : 1 << getGameAction(keyCode);
		if (intro)
			board.onKeyPressed(keys);
		else
			board.onTouch(keys);
	}
}
