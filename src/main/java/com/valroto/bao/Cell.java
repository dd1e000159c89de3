/*
 * Models one board cell: a fixed kind, flags for face down, exploded, highlighted and selected,
 * and a short fall animation. fall sets a starting offset, and draw both paints the cell at that
 * offset and steps it toward its slot. The animation therefore advances only as often as the cell
 * is drawn, and isMoving reports whether any steps remain.
 */
package com.valroto.bao;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of the board: a kind 0-9, face down until revealed.
 */
public class Cell {

	public static final int WIDTH = 30;
	public static final int HEIGHT = 30;

	/**
	 * Pixels a falling cell moves down each frame, how far a bounce overshoots, and how fast it
	 * settles back.
	 */
	private static final int FALL_SPEED = 6;
	private static final int BOUNCE = 6;
	private static final int SETTLE_SPEED = 2;

	private final int kind;

	private boolean hidden = true;
	private boolean exploded = false;
	private boolean highlighted = false;
	private boolean selected = false;

	/** How far from its slot the cell is drawn while it falls, and the overshoot still to reach. */
	private int fallOffset = 0;
	private int overshoot = 0;

	public Cell(int kind) {
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}

	public void reveal() {
		hidden = false;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Mark the cell to be taken off the board.
	 */
	public void explode() {
		exploded = true;
	}

	/**
	 * Only sets the exploded flag, exactly as explode does.
	 */
	public void explodeBomb() {
		explode();
	}

	public boolean isExploded() {
		return exploded;
	}

	public void highlight() {
		highlighted = true;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The cell has just moved one slot down. Animated, it is drawn from one cell higher and moves
	 * down over the next frames; with bounce it overshoots a little and settles.
	 */
	public void fall(boolean animate, boolean bounce) {
		// Without animation both offsets stay as they are, so the cell is drawn straight in its
		// new slot.
		if (animate) {
			fallOffset = -HEIGHT;
			overshoot = bounce ? BOUNCE : 0;
		}
	}

	public boolean isMoving() {
		return fallOffset != 0 || overshoot != 0;
	}

	/**
	 * Draw the cell centred on x, y: its kind's tile once revealed, the face-down tile 10 while
	 * hidden, outlined when selected or highlighted. Each draw moves a falling cell on.
	 */
	public void draw(Graphics g, int x, int y) {
		y += fallOffset;
		FrameRenderer.drawFrame(g, (byte) (hidden ? 10 : kind), x, y);
		if (selected || highlighted) {
			g.setColor(0xFFFFFF);
			g.drawRect(x - WIDTH / 2, y - HEIGHT / 2, WIDTH - 1, HEIGHT - 1);
		}
		// With bounce, the offset goes from -30 up by 6 over six draws to +6, then down by 2 to 4,
		// 2 and 0, so isMoving is true for nine draws. Without bounce it reaches 0 in five draws,
		// and the else branch keeps it there.
		if (fallOffset < overshoot) {
			fallOffset = Math.min(fallOffset + FALL_SPEED, overshoot);
		} else {
			overshoot = 0;
			fallOffset = Math.max(fallOffset - SETTLE_SPEED, 0);
		}
	}
}
