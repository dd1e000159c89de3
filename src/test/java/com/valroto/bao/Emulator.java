/*
 * Runs the real MIDlet inside MicroEmulator without a window and waits until its GameCanvas is
 * current. Pixels are read back by painting the canvas into an off-screen image.
 */
package com.valroto.bao;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator, headless, inside the test's JVM.
 */
final class Emulator {

	/**
	 * Start the MIDlet on a width x height screen, with the emulator's further arguments, and
	 * return its canvas.
	 */
	static GameCanvas start(int width, int height, String... more) throws InterruptedException {
		System.setProperty("java.awt.headless", "true");
		// The caller's arguments come first, followed by the screen size, the class-loader option
		// and the MIDlet class.
		String[] args = new String[more.length + 6];
		System.arraycopy(more, 0, args, 0, more.length);
		String[] own = { "--resizableDevice", "" + width, "" + height, "--appclassloader", "system",
				GameMIDlet.class.getName() };
		System.arraycopy(own, 0, args, more.length, own.length);
		Headless.main(args);
		// Polls up to 100 times at 50 ms, about five seconds, for startApp to show the canvas.
		for (int i = 0; i < 100; i++) {
			Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			if (current instanceof GameCanvas)
				return (GameCanvas) current;
			Thread.sleep(50);
		}
		throw new AssertionError("the MIDlet showed no GameCanvas");
	}

	/**
	 * The colour of the canvas's pixel, as last drawn.
	 */
	static int pixel(GameCanvas canvas, int x, int y) {
		Image shot = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// paint copies the canvas's off-screen buffer, so the image shows the last frame drawn,
		// whether or not it was flushed.
		canvas.paint(shot.getGraphics());
		return pixel(shot, x, y);
	}

	/**
	 * The colour of the image's pixel.
	 */
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, leaving 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}
}
