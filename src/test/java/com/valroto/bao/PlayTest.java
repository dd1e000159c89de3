/*
 * Plays past the intro with sound off, then checks the board through its cells array and sampled
 * pixels. It covers the level banner, cursor clamping and FIRE, what each special kind does when
 * clicked, falling with and without a bounce, and the new grid after a passed level. Grids are
 * filled with inert kind 9 cells, so only the cells placed on purpose act.
 */
package com.valroto.bao;

import static com.valroto.bao.IntroTest.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

	/**
	 * Colours of a face-down tile, the white outline drawn by Cell.draw, and a banner digit.
	 */
	static final int HIDDEN = 0x404040, WHITE = 0xFFFFFF, BANNER_DIGIT = 0xF0F000;

	/** End the intro, then play the given frames; the caller holds the canvas's lock. */
	static GameCanvas play(GameCanvas canvas, int count) {
		// 11 frames bring up the question, -7 answers with the right soft key, and 44 frames end
		// the wide intro before count frames of play.
		frames(canvas, 11);
		canvas.keyPressed(-7);
		frames(canvas, 44 + count);
		return canvas;
	}

	static void press(GameCanvas canvas, int action, int times) {
		for (int i = 0; i < times; i++)
			canvas.keyPressed(canvas.getKeyCode(action));
	}

	/** Deal a grid of face-down cells of kind 9, which does nothing when clicked. */
	static Cell[][] fill(GameBoard board) {
		// Writes into the board's own array, so the board acts on these cells on its next frame.
		for (int c = 0; c < 8; c++)
			for (int r = 0; r < 7; r++)
				board.cells[c][r] = new Cell(9);
		return board.cells;
	}

	@Test
	public void theBannerShowsLevel1ThenTheBoardIsPaintedFromItsCells() throws Exception {
		GameCanvas canvas = Emulator.start(240, 320);
		// Nine frames into play the banner is showing; six more and the face-down board is
		// painted.
		synchronized (play(canvas, 9)) {
			assertEquals(0xF0C000, Emulator.pixel(canvas, 100, 160));
			assertEquals(BANNER_DIGIT, Emulator.pixel(canvas, 126, 155));
			frames(canvas, 6);
			assertEquals(HIDDEN, Emulator.pixel(canvas, 126, 170));
			// Replacing an array entry is enough, because the next frame paints kind 5's tile and
			// an outline at the first cell.
			canvas.board.cells[0][1] = new Cell(5);
			canvas.board.cells[0][1].reveal();
			frames(canvas, 1);
			assertEquals(0x20D0D0, Emulator.pixel(canvas, 59, 81));
			assertEquals(WHITE, Emulator.pixel(canvas, 14, 65));
		}
	}

	@Test
	public void theCursorStopsAtTheEdgesAndFireRevealsItsCell() throws Exception {
		GameCanvas canvas = Emulator.start(240, 320);
		synchronized (play(canvas, 15)) {
			Cell[][] cells = fill(canvas.board);
			// One press up, one press left and FIRE reveal [0][0], so the cursor rests there after
			// those presses.
			press(canvas, GameCanvas.UP, 1);
			press(canvas, GameCanvas.LEFT, 1);
			press(canvas, GameCanvas.FIRE, 1);
			assertFalse(cells[0][0].isHidden());
			// Nine presses exceed the 8 by 7 grid, so the cursor stops at [7][6]. Its neighbours
			// staying face down shows that FIRE reveals only that cell.
			press(canvas, GameCanvas.DOWN, 9);
			press(canvas, GameCanvas.RIGHT, 9);
			press(canvas, GameCanvas.FIRE, 1);
			assertFalse(cells[7][6].isHidden());
			assertTrue(cells[6][6].isHidden() && cells[7][5].isHidden());
			frames(canvas, 1);
			assertEquals(WHITE, Emulator.pixel(canvas, 194, 275));
			assertEquals(0xF0F0F0, Emulator.pixel(canvas, 29, 81));
		}
	}

	@Test
	public void specialCellsActWhenClicked() throws Exception {
		GameCanvas canvas = Emulator.start(240, 320);
		synchronized (play(canvas, 15)) {
			GameBoard board = canvas.board;
			press(canvas, GameCanvas.DOWN, 3);
			press(canvas, GameCanvas.RIGHT, 3);
			// -1 is an empty slot; the kinds that shake the board come last.
			int[] kinds = { -1, 0, 3, 4, 1, 2 };
			for (int i = 0; i < kinds.length; i++) {
				int kind = kinds[i];
				// Each round refills the grid and reads the score first, so one kind's effect does
				// not carry into the next.
				Cell[][] cells = fill(board);
				cells[3][3] = kind < 0 ? null : new Cell(kind);
				int score = board.getScore();
				press(canvas, GameCanvas.FIRE, 1);
				frames(canvas, 1);
				switch (kind) {
				case -1: // nothing happens
					assertEquals(score, board.getScore());
					assertTrue(cells[2][3].isHidden());
					break;
				case 0: // the bomb turns the 3 x 3 block face up
					assertFalse(cells[2][2].isHidden() || cells[4][4].isHidden() || cells[2][4].isHidden());
					assertTrue(cells[1][3].isHidden() && cells[3][1].isHidden());
					assertEquals(0xF06000, Emulator.pixel(canvas, 80, 131));
					break;
				case 1: // the whole line goes and the board shakes
					for (int c = 0; c < 8; c++)
						assertNull(cells[c][3]);
					assertEquals(score + 8, board.getScore());
					assertEquals(0, Emulator.pixel(canvas, 29, 66));
					break;
				case 2: // the cross is outlined under its effect, the board shaken 12 pixels down
					assertEquals(WHITE, Emulator.pixel(canvas, 104, 77));
					assertEquals(WHITE, Emulator.pixel(canvas, 14, 167));
					assertEquals(0x808080, Emulator.pixel(canvas, 14, 77));
					assertEquals(0x00C0F0, Emulator.pixel(canvas, 20, 170));
					assertEquals(0xF000C0, Emulator.pixel(canvas, 119, 90));
					break;
				case 3: // every cell is outlined
					assertEquals(WHITE, Emulator.pixel(canvas, 14, 65));
					assertEquals(WHITE, Emulator.pixel(canvas, 194, 275));
					break;
				case 4: // the cell takes itself off
					assertEquals(score + 1, board.getScore());
					assertNull(cells[0][3]);
				}
			}
		}
	}

	@Test
	public void cellsFallIntoHolesTheLastSlotWithABounce() throws Exception {
		GameCanvas canvas = Emulator.start(240, 320);
		synchronized (play(canvas, 15)) {
			Cell[][] cells = fill(canvas.board);
			Cell above = cells[2][2], bottom = cells[6][5];
			cells[3][2].explode();
			cells[7][5].explode();
			frames(canvas, 1);
			// The first index grows downward: the cell from [2][2] fills the exploded [3][2], and
			// the emptied top slot [0][2] is left null.
			assertSame(above, cells[3][2]);
			assertSame(bottom, cells[7][5]);
			assertNull(cells[0][2]);
			assertNull(cells[0][5]);
			assertTrue(above.isMoving());
			// Without a bounce, the -30 offset closes in five draws. The bottom cell's bounce
			// takes nine: six down to +6 and three back to 0.
			frames(canvas, 4);
			assertFalse(above.isMoving());
			assertTrue(bottom.isMoving());
			frames(canvas, 4);
			assertFalse(bottom.isMoving());
		}
	}

	@Test
	public void aPassedLevelBringsTheBannerAndANewGrid() throws Exception {
		GameCanvas canvas = Emulator.start(240, 320);
		synchronized (play(canvas, 15)) {
			Cell[][] cells = fill(canvas.board);
			for (int c = 0; c < 8; c++)
				for (int r = 0; r < 7; r++)
					cells[c][r].reveal();
			frames(canvas, 1);
			// Revealing every cell passes the level: cells becomes a new face-down array, and the
			// banner returns within 9 frames.
			assertEquals(1, canvas.board.getLevel());
			assertTrue(canvas.board.cells != cells && canvas.board.cells[7][6].isHidden());
			frames(canvas, 9);
			assertEquals(BANNER_DIGIT, Emulator.pixel(canvas, 126, 155));
		}
	}
}
