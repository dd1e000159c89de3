package com.valroto.bao;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Device;
import unnamed.Util;

/**
 * Class responsible for drawing main game view
 * 
 */
public class GameBoard {

	protected int screenWidth = Device.getInstance().getWidth();
	protected int screenHeight = Device.getInstance().getHeight();

	protected int pendingCount = 0;
	
	protected int score = 0;
	
	protected int level = 0;
	
	protected int hintCount = 0;
	
	protected int idleTimer = 0;

	protected int rows = 7;
	protected int columns = 8;

	public static final int cellHeight = Cell.HEIGHT;
	public static final int cellWidth = Cell.WIDTH;
	
	/**
	 * Indexed [first][second], with the first below columns and the second below rows, as hasCell
	 * checks. Painting puts the first index on the vertical axis and the second on the horizontal.
	 * dropCells moves cells towards a larger first index.
	 */
	protected Cell[][] cells = null;
	protected Cell[] cellBuffer = null;

	public static int offsetX = 10;
	public static int offsetY = 62;

	/**
	 * Each array holds the first index, the second index and the remaining ticks. tickTimers
	 * counts the ticks down, and nothing is drawn at 0.
	 */
	private int[] highlightCell = new int[3];
	private int[] bombCell = new int[3];
	
	GameCanvas canvas;
	
	protected GameState gameState = GameState.getInstance();
	
	private boolean flashing = false;
	private int flashTimer = 0;
	private int shakeOffset = 0;

	/** The cursor's slot, cells[cursorColumn][cursorRow]. */
	private int cursorColumn = 0;
	private int cursorRow = 0;

	private final Random random = new Random();

	protected Vector events = new Vector();

	// Splash screen state
	private byte phase = 110;

	private int logoStep = 0;
	/**
	 * Both the prompt delay and every logo step use this counter, and each change of phase or step
	 * resets it to 0.
	 */
	private int frameCounter = 0;

	private Image[] logoImages = new Image[3];
	
	/**
	 * Constructor for the displaying board and managing its logic.
	 */
	public GameBoard(GameCanvas canvas) {
		this.canvas = canvas;
		dealCells();
	}

	/**
	 * Fill the grid with face-down cells of random kinds 0-9.
	 */
	private void dealCells() {
		cells = new Cell[columns][rows];
		for (int c = 0; c < columns; c++)
			for (int r = 0; r < rows; r++)
				cells[c][r] = new Cell(random.nextInt(10));
	}

	/**
	 * Select or unselect the cell under the cursor, if there is one.
	 */
	private void selectCursorCell(boolean selected) {
		if (hasCell(cursorColumn, cursorRow))
			cells[cursorColumn][cursorRow].setSelected(selected);
	}

	/**
	 * Move the cursor with the arrows, stopping at the edges; FIRE reveals and clicks its cell.
	 */
	public void onTouch(int keys) {
		selectCursorCell(false);
		if (isKeyDown(keys, GameCanvas.UP_PRESSED) && cursorColumn > 0)
			cursorColumn--;
		if (isKeyDown(keys, GameCanvas.DOWN_PRESSED) && cursorColumn < columns - 1)
			cursorColumn++;
		if (isKeyDown(keys, GameCanvas.LEFT_PRESSED) && cursorRow > 0)
			cursorRow--;
		if (isKeyDown(keys, GameCanvas.RIGHT_PRESSED) && cursorRow < rows - 1)
			cursorRow++;
		selectCursorCell(true);

		if (isKeyDown(keys, GameCanvas.FIRE_PRESSED) && hasCell(cursorColumn, cursorRow)) {
			cells[cursorColumn][cursorRow].reveal();
			if (onCellClick(cursorColumn, cursorRow))
				shakeOffset = cellHeight / 2;
		}
	}

	/**
	 * Advance the flash overlay animation.
	 * <p>
	 * While the flash is active the timer doubles as long as it is at most 30,
	 * then grows by 30 per call; the flash ends once the timer exceeds the
	 * screen height. Returns whether the flash was active.
	 */
	public final boolean advanceFlash() {
		if(flashing) {
			// Doubling 0 would stay 0 forever, so the timer starts at 1. It then runs 2, 4, 8, 16,
			// 32, 62, 92 and on, so on a 320-pixel screen the flash ends when it reaches 332.
			if(flashTimer == 0) {
				flashTimer = 1;
			}
			
			if(flashTimer > 30){
				flashTimer += 30;
			} else {
				flashTimer <<= 1;
			}
			
			if(flashTimer > Device.getInstance().getHeight()){
				flashing = false;
			}
			
			return true;
		}
		
		return false;
	}

	/**
	 * Decrement transient timers that control temporary visual effects.
	 * <p>
	 * This currently decrements the highlightCell and bombCell duration counters
	 * (if they have positive remaining ticks). Call once per game tick so effects
	 * complete after their assigned number of ticks.
	 */
	public void tickTimers() {
		if (highlightCell[2] > 0)
			highlightCell[2]--;

		if (bombCell[2] > 0)
			bombCell[2]--;
	}

	/**
	 * Take exploded cells off the grid, one point each, and let the rest fall. Once no hidden cell
	 * is left, the level is passed: a new grid is dealt under the banner.
	 */
	public void onLogic(int dt) {
		selectCursorCell(false);
		boolean hidden = false;
		for (int c = 0; c < columns; c++) {
			for (int r = 0; r < rows; r++) {
				if (cells[c][r] == null)
					continue;
				if (cells[c][r].isExploded()) {
					cells[c][r] = null;
					score++;
				} else if (cells[c][r].isHidden()) {
					hidden = true;
				}
			}
		}
		dropCells();
		if (!hidden) {
			setLevel(level + 1);
			dealCells();
			startFlash(true);
		}
		selectCursorCell(true);
	}

	/**
	 * Whether the given position lies inside the grid and holds a cell.
	 */
	protected boolean hasCell(int c, int r) {
		// The bounds are checked first, so the array is never indexed out of range.
		if (c >= 0 && c < columns && r >= 0 && r < rows)
			if (cells[c][r] != null) {
				return true;
			}
		return false;
	}

	/**
	 * Checks whether a certain key is down.
	 */
	protected static boolean isKeyDown(int keymap, int keycode) {
		return Util.hasKey(keymap, keycode);
	}

	public void paintBackground(Graphics g) {
		Util.clearScreen(g, 0);
	}

	/**
	 * Draw visible cells. Moving cells are rendered last, over the top of other
	 * cells.
	 */
	public final void paintCells(Graphics g) {

		// Let the shake offset settle
		if (shakeOffset > 0) {
			// The shake shrinks by 3 pixels per painted frame and never goes below 0.
			shakeOffset -= 3;
			if (shakeOffset < 0) {
				shakeOffset = 0;
			}
		}

		// Draw non-moving cells first
		for (int i = 0; i < columns; i++) {
			for (int y = 0; y < rows; y++) {
				if (cells[i][y] != null && !cells[i][y].isMoving()) {
					cells[i][y].draw(g, cellX(y), cellY(i) + shakeOffset);
				}
			}
		}

		// Draw moving cells
		for (int i = 0; i < columns; i++) {
			for (int y = 0; y < rows; y++) {
				if (cells[i][y] != null && cells[i][y].isMoving()) {
					cells[i][y].draw(g, cellX(y), cellY(i) + shakeOffset);
				}
			}
		}
	}

	public final void startFlash(boolean success) {
		flashing = true;
		flashTimer = 0;
	}

	public final void paintFlash(Graphics g) {
		if (flashing) {

			// Lowest position of the flash
			int flashHeight = Device.getInstance().getCenterY();

			// paint flash top
			int left = Device.getInstance().getCenterX();
			// The banner slides down with the timer and stops at the screen centre. It stays there
			// until advanceFlash ends the flash at the full screen height.
			int top = flashTimer > flashHeight ? flashHeight : flashTimer;
			
			// level passed bg
			Util.drawImage(g, Util.loadImage("/stbg.png"), left, top, 
					Graphics.HCENTER | Graphics.VCENTER);
			// level pass
			Util.drawImage(g, Util.loadImage("/gate.png"), left - 1, top, 
					Graphics.RIGHT | Graphics.VCENTER);
			
			// level number
			Util.drawNumber(g, Util.loadImage("/gatenum.png"), 
			    false, level + 1, left + 2, top, 
					Graphics.LEFT | Graphics.VCENTER);
		}
	}

	/**
	 * Return the currently loaded level.
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * Set the currently loaded level
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Return the current score.
	 */
	public int getScore() {
		return score;
	}
	
	private static int cellX(int x) {
		// With offsetX 10, index 0 lands at cellWidth / 2 + 14, and each index adds cellWidth.
		return (cellWidth / 2) + 4 + (offsetX + x * cellWidth);
	}

	private static int cellY(int y) {
		// With offsetY 62, index 0 lands at cellHeight / 2 + 65, and each index adds cellHeight.
		return (offsetY + 3) + cellHeight / 2 + (y * cellHeight);
	}
	
	/**
	 * Trigger the effect of the special cell at the given position.
	 * <p>
	 * Returns true when a whole line or cross of cells was affected.
	 */
	protected final boolean onCellClick(int col, int row) {

		// The cell must exist and both indices must be in range, or this line throws.
		Cell cell = cells[col][row];
		int kind = cell.getKind();

		switch(kind) {
			// This reveals the up to 3 x 3 block around the cell, clipped at the grid edges, and
			// starts a 10-tick bomb effect. It returns false.
			case 0:
				bombCell[0] = col;
				bombCell[1] = row;
				bombCell[2] = 10;

				for (int x = col - 1; x <= col + 1; x++) {
					for (int y = row - 1; y <= row + 1; y++) {
						if (x < 0 || x >= columns)
							continue;

						if (y < 0 || y >= rows)
							continue;

						if (cells[x][y] != null)
							cells[x][y].reveal();
					}
				}
			break;

			// Explodes every cell sharing the second index, across all values of the first.
			case 1:

				for (int x = 0; x < columns; x++) {
					if (cells[x][row] != null) {
						cells[x][row].explode();
					}
				}

				return true;

			// Highlights the whole cross through the cell and starts a 10-tick effect.
			case 2:

				highlightCell[0] = col;
				highlightCell[1] = row;
				highlightCell[2] = 10;

				for (int y = 0; y < rows; y++) {
					if (cells[col][y] != null)
						cells[col][y].highlight();
				}

				for (int x = 0; x < columns; x++) {
					if (cells[x][row] != null)
						cells[x][row].highlight();
				}

				return true;

			// Selects every cell on the board but still returns false.
			case 3:

				for (int x = 0; x < columns; x++) {
					for (int y = 0; y < rows; y++) {
						if(cells[x][y] != null) {
							cells[x][y].setSelected(true);
						}
					}
				}

			break;
		
			case 4:
				cell.explodeBomb();

			return false;
		}

		return false;
	}

	/**
	 * Draw all visual effects.
	 */
	protected final void paintEffects(Graphics g) {
		
		Image effect;
		
		// sheng.png holds two frames stacked vertically and sshu.png two side by side. The frame
		// flips each tick as the count alternates between odd and even. sheng is centred at rows /
		// 2 horizontally and sshu at columns / 2 vertically.
		if (highlightCell != null && highlightCell[2] > 0) {
			effect = Util.loadImage("/sheng.png");
			int width = effect.getWidth(), height = effect.getHeight() / 2;
			
			Util.drawRegion(g, effect, 0, height * (highlightCell[2] % 2), width, height, 
					Sprite.TRANS_NONE, cellX(rows / 2), cellY(highlightCell[0]), 
					Graphics.VCENTER | Graphics.HCENTER);
			
			effect = Util.loadImage("/sshu.png");
			width = effect.getWidth() / 2;
			height = effect.getHeight();
			
			Util.drawRegion(g, effect, width * (highlightCell[2] % 2), 0, width, height, 
					Sprite.TRANS_NONE, cellX(highlightCell[1]), cellY(columns / 2), 
					Graphics.VCENTER | Graphics.HCENTER);
		}

		// Draw bomb
		if (bombCell != null && bombCell[2] > 0) {
			// baoz.png holds three frames side by side, chosen by ticks modulo 3, so 10, 9, 8, 7
			// ticks show frames 1, 0, 2, 1.
			effect = Util.loadImage("/baoz.png");
			int width = effect.getWidth() / 3, height = effect.getHeight();
			
			Util.drawRegion(g, effect, width * (bombCell[2] % 3), 0, width, height, 
					Sprite.TRANS_NONE, cellX(bombCell[1]), cellY(bombCell[0]), 
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/**
	 * Shift all cells over to fill holes in the grid.
	 */
	protected final void dropCells() {

		// rows
		for (int y = 0; y < rows; y++) {
			// columns
			boolean drop = false;
			// Once a hole is found, every non-moving cell at a smaller index shifts one slot
			// towards it. A gap of several slots therefore needs one call per slot.
			for (int x = columns - 1; x >= 0; x--) {
				if (!drop) {
					if (cells[x][y] == null)
						drop = true;
				} else if (cells[x][y] != null && !cells[x][y].isMoving()) {

					// Animate cell to drop with bounce if 
					// it falling to bottommost cell
					boolean bounce = (x > rows - 2);
					
					cells[x][y].fall(true, bounce);
					cells[x + 1][y] = cells[x][y];
					cells[x][y] = null;

				}
			}
		}

	}

	/**
	 * Handle key input on the sound prompt.
	 */
	public final void onKeyPressed(int keyCode) {
		// Wait for 10 frames before allowing dismiss
		if (phase == 110 && frameCounter >= 10) {
			// Keys count only after the same 10 frames paintIntro waits before drawing the prompt.
			// Both answers reset the counters so the logo sequence starts at step 0. Any other key
			// leaves the prompt up.
			if (Util.hasKey(keyCode,
					32768)) {
				Device.getSound().setEnabled(true); // turn on sound
				// Music starts only on screens wider than 129 pixels.
				if (screenWidth > 129)
					Device.getSound().play("/bbx/sound1.mid", 1);
				logoStep = 0;
				frameCounter = 0;
				phase = 111;
				return;
			} else {
				if (Util.hasKey(keyCode,
						65536)) {
					Device.getSound().setEnabled(false); // keep sound off
					logoStep = 0;
					frameCounter = 0;
					phase = 111;
				}
			}
		}
	}

	/**
	 * Draw game splash screen.
	 */
	public final boolean paintIntro(Graphics g, boolean showSoundAsk) {
		// Returns true only once the logo sequence has finished; phase 110 is the sound prompt and
		// always returns false.
		if (phase == 110) {
			Util.clearScreen(g, 0);
			// Screens up to 160 pixels tall pin the logo 5 pixels from the top. Taller ones centre
			// it in the area above the bottom 40 pixels.
			if (Device.getInstance().getHeight() <= 160)
				Util.drawImage(g, Util.loadImage("/bbx/gamelogo.png"), 
						screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
			else
				Util.drawImage(g, Util.loadImage("/bbx/gamelogo.png"), screenWidth >> 1,
						(this.screenHeight - 40) >> 1, Graphics.VCENTER
								| Graphics.HCENTER);

			if (frameCounter < 10) {
				frameCounter++;
			} else {
				if (!showSoundAsk) {
					frameCounter = 0;
					phase = 111;
				} else {
					// h is the height of the yes/no labels, so the question and separator sit just
					// above them.
					int h = Util.loadImage("/bbx/no.png").getHeight();
					Util.drawImage(g, Util.loadImage("/bbx/soundask.png"), 
					    Device.getInstance().getCenterX(), this.screenHeight - h - 7, Graphics.BOTTOM
					    | Graphics.HCENTER);
					
					Image separator = Util.loadImage("/bbx/xian.png"); 
					
					if(separator != null){
						g.drawImage(separator, 0, this.screenHeight - h - 4, 
							Graphics.BOTTOM | Graphics.LEFT);
					} else{
						// Without xian.png, the separator is three 1-pixel lines of different
						// colours.
						g.setColor(0xB9CDCC);
						g.drawLine(0, this.screenHeight - h - 6, this.screenWidth, this.screenHeight - h - 6);
						g.setColor(0x0588C0);
						g.drawLine(0, this.screenHeight - h - 5, this.screenWidth, this.screenHeight - h - 5);
						g.setColor(0x11405F);
						g.drawLine(0, this.screenHeight - h - 4, this.screenWidth, this.screenHeight - h - 4);
					}
					
					// When the device reports swapped soft keys, the yes and no labels change
					// corners.
					if (Device.getInstance().isSoftKeysSwapped()) {
					    Util.drawImage(g, Util.loadImage("/bbx/no.png"), 0, this.screenHeight - 2,
                            Graphics.BOTTOM | Graphics.LEFT);			              
			            Util.drawImage(g, Util.loadImage("/bbx/yes.png"), this.screenWidth,
			                this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
					} else {
				        Util.drawImage(g, Util.loadImage("/bbx/yes.png"), 0, this.screenHeight - 2,
                                Graphics.BOTTOM | Graphics.LEFT);                         
                        Util.drawImage(g, Util.loadImage("/bbx/no.png"), this.screenWidth,
                                this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
			}
			return false;
		} else {
			// Narrow screens show logo0, logo1 and logo2 for about 15 frames each. The screen is
			// cleared before the end check, so the call that returns true leaves it blank.
			// logoStep goes back to 2 so a later call still names an existing image.
			if (screenWidth < 129) {
				Util.clearScreen(g, 0);
				if (++frameCounter == 15) {
					logoStep++;
					frameCounter = 0;
				}
				if (logoStep >= 3) {
					logoStep = 2;
					frameCounter = 0;
					Util.releaseImages();
					System.gc();
					return true;
				}

				g.drawImage(Util.loadImage("/bbx/logo" + logoStep + ".png"),
						screenWidth >> 1, (this.screenHeight - 40) >> 1,
						Graphics.VCENTER | Graphics.HCENTER);

			} else {
				Util.drawImage(g, Util.loadImage("/bbx/bg.png"), 
						Device.getInstance().getCenterX(), Device.getInstance().getCenterY(), 
						Graphics.VCENTER | Graphics.HCENTER);

				// Step 0 lasts 10 frames, step 1 lasts 25 and step 2 lasts 10. After that the
				// images are released and true is returned.
				switch (logoStep) {
				case 0:
					logoImages[0] = Util.loadImage("/bbx/logo2.png");
					logoImages[1] = Util.loadImage("/bbx/logo0.png");
					logoImages[2] = Util.loadImage("/bbx/logo1.png");
					// On the tenth frame all three slots become logo50, which this frame draws
					// before step 1 starts.
					if (++frameCounter == 10) {
						logoStep++;
						frameCounter = 0;
						logoImages[0] = Util.loadImage("/bbx/logo50.png");
						logoImages[1] = Util.loadImage("/bbx/logo50.png");
						logoImages[2] = Util.loadImage("/bbx/logo50.png");
					}
					break;
				case 1:
					// frameCounter % 2 + 1 alternates logo51 and logo52, and the middle slot uses
					// the opposite phase. The left slot settles after frame 15, the middle after
					// frame 20.
					logoImages[0] = frameCounter > 15 ? Util
							.loadImage("/bbx/logo4.png")
							: Util.loadImage("/bbx/logo5"
									+ (frameCounter % 2 + 1) + ".png");
					logoImages[1] = frameCounter > 20 ? Util
							.loadImage("/bbx/logo2.png") : Util.loadImage("/bbx/logo5"
							+ ((frameCounter + 1) % 2 + 1) + ".png");
					logoImages[2] = Util.loadImage("/bbx/logo5"
							+ (frameCounter % 2 + 1) + ".png");
					if (++frameCounter == 25) {
						logoStep++;
						frameCounter = 0;
					}
					break;
				case 2:
					logoImages[0] = Util.loadImage("/bbx/logo4.png");
					logoImages[1] = Util.loadImage("/bbx/logo2.png");
					logoImages[2] = Util.loadImage("/bbx/logo3.png");
					break;
				}
				// Gap between logos: 71 pixels on screens 240 wide or at least 360 wide, else 51.
				int gap = 51;
				if (this.screenWidth == 240 || this.screenWidth >= 360) {
					gap = 71;
				}
				Util.drawImage(g, logoImages[0],
						(this.screenWidth >> 1) - gap, 
						this.screenHeight >> 1,
						Graphics.VCENTER | Graphics.HCENTER);
				Util.drawImage(g, logoImages[1],
						this.screenWidth >> 1,
						this.screenHeight >> 1,
						Graphics.VCENTER | Graphics.HCENTER);
				Util.drawImage(g, logoImages[2],
						(this.screenWidth >> 1) + gap, 
						this.screenHeight >> 1, 
						Graphics.VCENTER | Graphics.HCENTER);

				if (logoStep == 2) {
					if (++frameCounter == 10) {
						Util.releaseImages();
						logoImages[0] = null;
						logoImages[1] = null;
						logoImages[2] = null;
						System.gc();
						return true;
					}
				}
			}

			return false;
		}
	}

}
