package example;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import testkit.Emulator;

public class FieldsMidletTest {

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
		Emulator.key(Emulator.gameKey(Canvas.FIRE));
		screen = Emulator.screenText();
		assertTrue(screen, screen.startsWith("Interactivity Confirmation\n"));
		assertTrue(screen, screen.indexOf("Search near 94?\n") > 0);
	}
}
