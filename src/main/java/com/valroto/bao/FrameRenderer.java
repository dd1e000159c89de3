/*
 * Draws one frame tile centred on a point: a backing image first, then the chosen tile cut from a
 * vertical strip of eleven, drawn one pixel lower; index -1 draws nothing.
 */
package com.valroto.bao;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Util;

public final class FrameRenderer {

	/**
	 * Draw frame tile.
	 */
	public static void drawFrame(Graphics g, byte tile, int x, int y) {
		// Draw tile
		Image tiles = Util.loadImage("/bu.png");
		// The strip holds eleven equal tiles, so a 220-pixel-high strip gives 20-pixel tiles and
		// tile 3 starts at y 60.
		int tileWidth = tiles.getWidth(), tileHeight = tiles.getHeight() / 11;

		if (tile != -1) {
			Util.drawImage(g, Util.loadImage("/bt.png"),
					x, y, Graphics.HCENTER | Graphics.VCENTER);
			Util.drawRegion(g, tiles, 0, tile * tileHeight, tileWidth,
					tileHeight, Sprite.TRANS_NONE, x, y + 1,
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}
}
