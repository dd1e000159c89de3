/*
 * Static helpers for drawing code: an image cache keyed by resource name, a null-guarded image
 * draw, number rendering from a digit strip, a key-bit test, and a full-screen fill sized from
 * Device.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers and the image cache.
 */
public final class Util {

	private static final Hashtable images = new Hashtable();

	/**
	 * The image from the resource, created once and then taken from the cache; null when the
	 * resource does not exist.
	 */
	public static Image loadImage(String name) {
		// A failed load is not cached, so each later call tries the resource again.
		Image image = (Image) images.get(name);
		if (image == null) {
			try {
				image = Image.createImage(name);
			} catch (IOException e) {
				return null;
			}
			images.put(name, image);
		}
		return image;
	}

	public static void releaseImages() {
		images.clear();
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if (image != null)
			g.drawImage(image, x, y, anchor);
	}

	public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height,
			int transform, int x, int y, int anchor) {
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	/**
	 * Draw the number's decimal digits, cut from an image of ten equal frames 0-9 side by side,
	 * the whole number placed by the anchor. With leadingZero a one-digit number gets a 0 before it.
	 */
	public static void drawNumber(Graphics g, Image digits, boolean leadingZero, int number, int x,
			int y, int anchor) {
		// With leadingZero, 7 becomes "07" while 12 stays "12".
		String text = (leadingZero && number < 10 ? "0" : "") + number;
		int width = digits.getWidth() / 10, height = digits.getHeight();
		// Anchoring moves x and y to the top-left of the whole string: two 10-pixel digits shift x
		// left by 10 with HCENTER, or by 20 with RIGHT.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= text.length() * width / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= text.length() * width;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= height / 2;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= height;
		for (int i = 0; i < text.length(); i++) {
			// Each character's code minus '0' picks its frame, so digit d is cut from x offset d *
			// width.
			drawRegion(g, digits, (text.charAt(i) - '0') * width, 0, width, height, Sprite.TRANS_NONE,
					x + i * width, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Whether the key's bit is set in the keymap.
	 */
	public static boolean hasKey(int keymap, int keycode) {
		// keycode is a bit mask, such as the 32768 or the 1 << game action built in
		// GameCanvas.keyPressed.
		return (keymap & keycode) != 0;
	}

	public static void clearScreen(Graphics g, int colour) {
		g.setColor(colour);
		g.fillRect(0, 0, Device.getInstance().getWidth(), Device.getInstance().getHeight());
	}
}
