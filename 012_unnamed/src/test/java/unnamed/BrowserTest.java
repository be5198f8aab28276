/*
 * Drives the browser in the emulator against the loopback page server. The tests follow a link and
 * go back with clear, scroll a long page, run script functions from the page and from an included
 * script, and send a form by GET. They also show pages that start with an XML declaration, that
 * have a form without an action, and that have a map without a zoom.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrowserTest extends PageTest {

	@Test(timeout = 30000)
	public void linkLoadsPageAndClearGoesBack() throws Exception {
		start("index.xml", "Start page");
		press(5, 1);
		shows("Clear goes back");
		press(8, 1);
		shows("Start page");
		GameView view = Application.getInstance().view;
		// Right after navigate returns, the loading splash must be up; once the new page's text is
		// on screen it must be gone.
		Application.getInstance().navigate(new NavigationRequest("second.xml", null, true, true, true));
		assertTrue(view.splashVisible);
		shows("Clear goes back");
		assertFalse(view.splashVisible);
	}

	@Test(timeout = 30000)
	public void downScrollsLongPageToLastLink() throws Exception {
		start("index.xml", "Start page");
		// After fifteen down presses on the long page, the focused item is the panel's owner, and
		// focusPos has dropped below zero because the page scrolled.
		press(4, 15);
		assertEquals(focus().getOwner(), focus().focusedItem);
		assertTrue(focus().focusPos < 0);
		// Fifteen up presses bring focus back to the link whose attribute 39 is next, with the
		// scroll back at 0.
		press(3, 15);
		assertEquals("next", focus().focusedItem.page.attribute(39));
		assertEquals(0, focus().focusPos);
	}

	@Test(timeout = 30000)
	public void scriptFunctionRunsAlertWithVariables() throws Exception {
		start("index.xml", "Start page");
		press(4, 1);
		press(5, 1);
		shows("Hello you 1");
		press(5, 2);
		shows("Hello you 2");
	}

	@Test(timeout = 30000)
	public void includedScriptFunctionRuns() throws Exception {
		start("index.xml", "Start page");
		press(4, 2);
		press(5, 1);
		shows("abab");
	}

	@Test(timeout = 30000)
	public void includedScriptFunctionRunsOnPageWithoutScript() throws Exception {
		start("index.xml", "Start page");
		// The page is shown under a loopback address, so the relative lib.js is loaded from the
		// server even though the page has no script of its own.
		Application.getInstance().show("http://localhost:" + server.port() + "/include.xml", ("<page>"
				+ "<include src=\"lib.js\"/><body><url href=\"twice('cd')\">Include only</url></body></page>").getBytes(), true);
		shows("Include only");
		press(5, 1);
		shows("cdcd");
	}

	@Test(timeout = 30000)
	public void buttonSendsFormByGet() throws Exception {
		start("index.xml", "Start page");
		press(4, 3);
		press(5, 1);
		shows("city=Rome");
	}

	@Test
	public void xmlDeclarationBeforeThePageIsPassedOver() throws Exception {
		// Compiles the bytes directly, without the emulator. The root must still be named page, so
		// the declaration before it has to be passed over.
		ScriptEngine page = new Compiler().compile("<?xml version=\"1.0\"?><page><body/></page>".getBytes());
		assertEquals("page", page.name);
	}

	@Test(timeout = 30000)
	public void pageWithFormWithoutActionAndMapWithoutZoomShows() throws Exception {
		start("index.xml", "Start page");
		// Passes once the text after the form and the map is rendered.
		Application.getInstance().show("plain.xml", ("<page><body><form><input name=\"a\">Form</input></form>"
				+ "<map src=\"map.png\" name=\"city\"/><text>Shown</text></body></page>").getBytes(), true);
		shows("Shown");
	}
}
