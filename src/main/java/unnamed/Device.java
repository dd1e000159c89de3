/*
 * Wraps the MIDlet and canvas given to init as one shared instance, and answers screen size and
 * application properties from them. The Sound is held separately and exists before init.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * The phone the game runs on: its full-screen canvas's size, its soft keys and its sound.
 */
public final class Device {

	/**
	 * Stays null until init runs, so getInstance and anything that sizes the screen depend on init
	 * having run first.
	 */
	private static Device instance;

	private static final Sound sound = new Sound();

	private final MIDlet midlet;
	private final Canvas canvas;

	private Device(MIDlet midlet, Canvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
	}

	/**
	 * Set up the device for the MIDlet's full-screen canvas. Must come before anything reads it.
	 */
	public static void init(MIDlet midlet, Canvas canvas) {
		instance = new Device(midlet, canvas);
	}

	public static Device getInstance() {
		return instance;
	}

	public int getWidth() {
		return canvas.getWidth();
	}

	public int getHeight() {
		return canvas.getHeight();
	}

	public int getCenterX() {
		return getWidth() / 2;
	}

	public int getCenterY() {
		return getHeight() / 2;
	}

	/**
	 * Whether the MIDlet's application property Soft-Keys-Swapped is "true".
	 */
	public boolean isSoftKeysSwapped() {
		// Calling equals on the literal also gives false when the property is absent.
		return "true".equals(midlet.getAppProperty("Soft-Keys-Swapped"));
	}

	public static Sound getSound() {
		return sound;
	}
}
