package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class ScriptTest extends PageTest {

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
	public void nodeTextIsSetAndNodeInserted() throws Exception {
		run(3);
		shows("node start");
		shows("2 Two");
	}

	@Test(timeout = 30000)
	public void nodeRemovedAndFocusSetById() throws Exception {
		run(5);
		shows("Focus");
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return "arrays".equals(focus().focusedItem.page.attribute(39));
			}
		}));
		assertTrue(Emulator.screenText().indexOf("One") < 0);
	}

	@Test(timeout = 30000)
	public void timerRequestsItsAddressWhileRunning() throws Exception {
		run(4);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.platformRequests.size() >= 2 && Emulator.platformRequests.get(0).equals("tel:123");
			}
		}));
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
}
