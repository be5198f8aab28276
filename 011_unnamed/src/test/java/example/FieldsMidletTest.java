/*
 * Runs FieldsMidlet in the testkit emulator and checks its screen text: one test types digits and
 * submits with the touch keypad's Enter in style 2, the other submits with Fire in style 1, goes
 * back and completes the entry.
 */
package example;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

import testkit.Emulator;
import unnamed.Config;

public class FieldsMidletTest {

	@Before
	public void noZipcodeYet() {
		// Config fields are static, so a zip code left by an earlier test is cleared first.
		Config.zipcode = null;
	}

	@Test
	public void entryIsSubmittedAndConfirmed() throws Exception {
		Emulator.start(FieldsMidlet.class, "Keypad-Style: 2");
		String screen = Emulator.screenText();
		assertTrue(screen, screen.startsWith("Interactivity Input\n"));
		assertTrue(screen, screen.indexOf("Zip code\n") >= 0);
		// the default device is a touch screen: the keypad of style 2 shows, with its enter row
		assertTrue(screen, screen.indexOf("\n1\n2\n3\n4\n5\n6\n7\n8\n9\n0\nDelete\nEnter\n") > 0);
		Emulator.key('9');
		Emulator.key('4');
		// the Enter key sits at the bottom of the content, above the soft key bar
		Canvas canvas = (Canvas) Emulator.current();
		// An x 20 pixels in from the right edge aims at the second of the two enter cells.
		Emulator.display().pointerPressed(canvas.getWidth() - 20,
				canvas.getHeight() - Font.getDefaultFont().getHeight() - 4 - Config.spacing - 2);
		screen = Emulator.screenText();
		assertTrue(screen, screen.startsWith("Interactivity Confirmation\n"));
		assertTrue(screen, screen.indexOf("Search near 94?\n") > 0);
	}

	@Test
	public void fiveDigitsTypedOnTheSecondRoundStayInTheEntry() throws Exception {
		Emulator.start(FieldsMidlet.class, "Keypad-Style: 1");
		Emulator.key('1');
		Emulator.key('2');
		Emulator.key('3');
		Emulator.key(Emulator.gameKey(Canvas.FIRE));
		// The first Fire submits 123; the second, on the confirmation view, returns to the input,
		// whose entry still holds 123.
		Emulator.key(Emulator.gameKey(Canvas.FIRE));
		Emulator.key('4');
		Emulator.key('5');
		String screen = Emulator.screenText();
		assertTrue(screen, screen.indexOf("12345_\n") > 0);
		Emulator.key(Emulator.gameKey(Canvas.FIRE));
		screen = Emulator.screenText();
		assertTrue(screen, screen.indexOf("Search near 12345?\n") > 0);
	}
}
