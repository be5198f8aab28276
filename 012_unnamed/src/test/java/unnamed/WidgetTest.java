/*
 * Exercises the widgets of widgets.xml, and the map of map.xml, through key presses: a select box,
 * a list whose entries run an href and can be picked by digit, radio and check boxes, a split list
 * and map zoom. Each test starts a page and then checks the screen text or the focused item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WidgetTest extends PageTest {

	private static void start() throws Exception {
		start("widgets.xml", "Sugar");
	}

	@Test(timeout = 30000)
	public void selectBoxOpensMovesAndKeepsChoice() throws Exception {
		start();
		press(5, 1);
		press(4, 1);
		press(5, 1);
		shows("picked Green");
	}

	@Test(timeout = 30000)
	public void listEntryRunsItsHrefAndDigitPicksEntry() throws Exception {
		start();
		press(4, 2);
		press(5, 1);
		shows("two");
		press(3, 1);
		key('1');
		key('1');
		assertEquals(0, ((ListWidget) focus().focusedItem).getSelectedIndex());
	}

	@Test(timeout = 30000)
	public void radioKeepsOneChoiceAndCheckToggles() throws Exception {
		start();
		press(4, 4);
		press(5, 1);
		shows("(o) Small");
		assertTrue(testkit.Emulator.screenText().indexOf("(o) Large") < 0);
		press(4, 2);
		press(5, 1);
		shows("[x] Milk");
	}

	@Test(timeout = 30000)
	public void splitListShowsItsRightPaneWhileFocused() throws Exception {
		start();
		assertTrue(testkit.Emulator.screenText().indexOf("Right side") < 0);
		// Steps focus with press(4, 1) until a SplitListView holds it, stopping after 15 presses
		// so a missing split list cannot loop forever.
		for (int i = 0; i < 15 && !(focus().focusedItem instanceof SplitListView); i++)
			press(4, 1);
		shows("Right side");
		assertTrue(testkit.Emulator.screenText().indexOf("Left side") < 0);
	}

	@Test(timeout = 30000)
	public void mapZoomIsChosenAndLoaded() throws Exception {
		start("map.xml", "Back");
		press(5, 1);
		key('1');
		shows("zoom true 3 3");
		press(5, 1);
		press(3, 1);
		press(5, 1);
		shows("map city 2 k");
		// loading hid the zoom control
		key('1');
		shows("zoom false 2");
	}
}
