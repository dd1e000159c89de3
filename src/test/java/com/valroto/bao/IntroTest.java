/*
 * Checks the intro by stepping frames by hand and sampling pixels. It covers the sound question
 * and its soft-key labels, which answer turns sound on, when each logo sequence ends at two screen
 * sizes, which keys are ignored, and how Soft-Keys-Swapped swaps the labels.
 */
package com.valroto.bao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Device;

public class IntroTest {

	/**
	 * Colours expected at the sampled pixels for the game logo, the Yes and No labels and the
	 * logos that follow.
	 */
	static final int LOGO = 0xC03030, YES = 0x3030C0, NO = 0xC0C030, LOGO0 = 0xE08020,
			LOGO1 = 0x20E080, LOGO2 = 0x8020E0, LOGO3 = 0xE02080, LOGO4 = 0x80E020, LOGO50 = 0xA0A0A0;

	/**
	 * Calls frame directly with a fixed 50 ms, so frame counts, not timing, decide what is on
	 * screen.
	 */
	static void frames(GameCanvas canvas, int count) {
		for (int i = 0; i < count; i++)
			canvas.frame(50);
	}

	static boolean soundEnabled() throws Exception {
		// Sound has no getter, so its private flag is read by reflection.
		Field enabled = Device.getSound().getClass().getDeclaredField("enabled");
		enabled.setAccessible(true);
		return enabled.getBoolean(Device.getSound());
	}

	@Test
	public void yesTurnsSoundOnAndTheWideLogoSequenceEnds() throws Exception {
		GameCanvas canvas = Emulator.start(240, 320);
		// Holding the canvas's lock stalls the run thread's own frame calls, so only these frames
		// move the intro on.
		synchronized (canvas) {
			frames(canvas, 11);
			assertEquals(LOGO, Emulator.pixel(canvas, 120, 140));
			assertEquals(0x30C030, Emulator.pixel(canvas, 120, 290));
			assertEquals(0x0588C0, Emulator.pixel(canvas, 120, 299));
			assertEquals(YES, Emulator.pixel(canvas, 5, 315));
			assertEquals(NO, Emulator.pixel(canvas, 235, 315));

			// -6 becomes 32768, the left soft key, which on this screen carries the Yes label.
			canvas.keyPressed(-6);
			assertTrue(soundEnabled());
			frames(canvas, 1);
			assertEquals(LOGO2, Emulator.pixel(canvas, 49, 160));
			assertEquals(LOGO0, Emulator.pixel(canvas, 120, 160));
			assertEquals(LOGO1, Emulator.pixel(canvas, 191, 160));
			frames(canvas, 9);
			assertEquals(LOGO50, Emulator.pixel(canvas, 120, 160));
			frames(canvas, 33);
			assertEquals(LOGO4, Emulator.pixel(canvas, 49, 160));
			assertEquals(LOGO2, Emulator.pixel(canvas, 120, 160));
			assertEquals(LOGO3, Emulator.pixel(canvas, 191, 160));
			// The wide sequence ends on the 44th frame after the answer: 1 + 9 + 33 frames here,
			// then one more.
			assertTrue(canvas.intro);
			frames(canvas, 1);
			assertFalse(canvas.intro);
		}
	}

	@Test
	public void noKeepsSoundOffAndTheNarrowLogoSequenceEnds() throws Exception {
		GameCanvas canvas = Emulator.start(128, 160);
		synchronized (canvas) {
			frames(canvas, 11);
			assertEquals(LOGO, Emulator.pixel(canvas, 64, 10));
			// Enabling sound first shows that No switches it off rather than merely leaving it
			// off.
			Device.getSound().setEnabled(true);
			canvas.keyPressed(-7);
			assertFalse(soundEnabled());
			int[] logos = { LOGO0, LOGO1, LOGO2 };
			for (int i = 0; i < 3; i++) {
				frames(canvas, i == 0 ? 1 : 15);
				assertEquals(logos[i], Emulator.pixel(canvas, 64, 60));
			}
			frames(canvas, 13);
			// Frames after the answer reach 1, 16, 31 and then 44, so this narrow sequence ends
			// one frame later, on the 45th.
			assertTrue(canvas.intro);
			frames(canvas, 1);
			assertFalse(canvas.intro);
		}
	}

	@Test
	public void withoutTheQuestionTheLogosFollowTheGameLogo() throws Exception {
		GameCanvas canvas = Emulator.start(240, 320);
		synchronized (canvas) {
			GameBoard board = new GameBoard(canvas);
			Image screen = Image.createImage(240, 320);
			for (int i = 0; i < 11; i++)
				board.paintIntro(screen.getGraphics(), false);
			assertEquals(LOGO, Emulator.pixel(screen, 120, 140));
			// Called with false, the intro draws no question, so the label corner stays black and
			// the next call moves on to the first logo.
			assertEquals(0, Emulator.pixel(screen, 5, 315));
			board.paintIntro(screen.getGraphics(), false);
			assertEquals(LOGO0, Emulator.pixel(screen, 120, 160));
		}
	}

	@Test
	public void keysBeforeThePromptAndOtherKeysAreIgnored() throws Exception {
		GameCanvas canvas = Emulator.start(240, 320);
		synchronized (canvas) {
			// A fresh board restarts the intro. After 9 frames the left soft key is ignored, and
			// FIRE after frame 10 is ignored too, so the prompt stays on screen.
			canvas.board = new GameBoard(canvas);
			frames(canvas, 9);
			canvas.keyPressed(-6);
			frames(canvas, 1);
			canvas.keyPressed(canvas.getKeyCode(GameCanvas.FIRE));
			frames(canvas, 1);
			assertEquals(LOGO, Emulator.pixel(canvas, 120, 140));
			assertEquals(YES, Emulator.pixel(canvas, 5, 315));
		}
	}

	@Test
	public void swappedSoftKeysSwapTheLabels() throws Exception {
		File jad = File.createTempFile("swapped", ".jad");
		jad.deleteOnExit();
		FileWriter writer = new FileWriter(jad);
		writer.write("Soft-Keys-Swapped: true\n");
		writer.close();
		// --propertiesjad gives the MIDlet the temporary JAD's properties, so getAppProperty
		// returns "true".
		GameCanvas canvas = Emulator.start(240, 320, "--propertiesjad", jad.getPath());
		synchronized (canvas) {
			frames(canvas, 11);
			assertEquals(NO, Emulator.pixel(canvas, 5, 315));
			assertEquals(YES, Emulator.pixel(canvas, 235, 315));
		}
	}
}
