/*
 * Drives the scripted pages of script.xml and second.xml in the emulator and checks their output:
 * string, loop and array results, node edits and focus, a timer that keeps issuing a tel:123
 * platform request, key triggers and the soft-key menu. Each test first opens a page through the
 * inherited start or run helpers. It then presses keys or hands script straight to ScriptEngine.
 * Finally it waits for screen text or reads the emulator's recorded platform requests. Every test
 * has a 30 second timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class ScriptTest extends PageTest {

	/**
	 * Every script test opens the Strings page of script.xml, so below is the only value that
	 * differs between them.
	 */
	private static void run(int below) throws Exception {
		run("script.xml", "Strings", below);
	}

	@Test(timeout = 30000)
	public void stringMethodsAndNumbers() throws Exception {
		run(0);
		shows("Hello116Wtrue");
	}

	@Test(timeout = 30000)
	public void loopsConditionsAndArithmetic() throws Exception {
		run(1);
		shows("loop 40 34-3");
	}

	@Test(timeout = 30000)
	public void arrayLiteralIndexAndLength() throws Exception {
		run(2);
		shows("array 3y6");
	}

	@Test(timeout = 30000)
	public void nodeTextIsSetAndNodeInsertedKeepingTheFocus() throws Exception {
		run(3);
		shows("node start");
		shows("2 Two");
		assertEquals("nodes", focus().focusedItem.page.attribute(39));
	}

	@Test(timeout = 30000)
	public void nodeRemovedAndFocusSetById() throws Exception {
		run(6);
		shows("Focus");
		// waitFor polls the condition rather than reading the focus once, and assertTrue fails if
		// it never comes to hold.
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return "arrays".equals(focus().focusedItem.page.attribute(39));
			}
		}));
		assertTrue(Emulator.screenText().indexOf("One") < 0);
	}

	@Test(timeout = 30000)
	public void timerRequestsItsAddressUntilStopped() throws Exception {
		run(4);
		requested(2);
		press(4, 1);
		press(5, 1);
		noMoreRequests();
	}

	@Test(timeout = 30000)
	public void timerEndsWhenItsPageIsLeft() throws Exception {
		run(4);
		requested(1);
		press(6, 1);
		press(5, 1);
		shows("Clear goes back.");
		noMoreRequests();
	}

	private static void requested(final int times) {
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Only the first recorded request is checked against tel:123; later entries just
				// count toward times.
				return Emulator.platformRequests.size() >= times && Emulator.platformRequests.get(0).equals("tel:123");
			}
		}));
	}

	/** No request in more than the timer's interval. */
	private static void noMoreRequests() {
		// The count is taken before the pause, so any request made during the 6000 ms wait makes
		// the two sizes differ.
		int count = Emulator.platformRequests.size();
		Emulator.pause(6000);
		assertEquals(count, Emulator.platformRequests.size());
	}

	@Test(timeout = 30000)
	public void keyTriggerRunsItsFunction() throws Exception {
		start("script.xml", "Strings");
		key('5');
		shows("key 1");
		key('5');
		shows("key 2");
	}

	@Test(timeout = 30000)
	public void softKeyMenuGoesToTheChosenPage() throws Exception {
		start("script.xml", "Strings");
		press(6, 1);
		shows("Close");
		press(4, 1);
		press(5, 1);
		shows("Say hello");
	}

	@Test(timeout = 30000)
	public void strayClosingBracketIsPassedOver() throws Exception {
		start("second.xml", "Second page");
		// The script ends with an unmatched closing bracket, and the test passes only if the
		// statements before it still take effect.
		ScriptEngine.run("document.getNodeById('info').text = 'passed'; document.redraw())");
		shows("passed");
	}

	@Test(timeout = 30000)
	public void bodyTakesAnInsertedNode() throws Exception {
		start("second.xml", "Second page");
		ScriptEngine.run("document.body.insertNode('<text>Added</text>'); document.redraw()");
		shows("Added");
	}
}
