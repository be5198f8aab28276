/*
 * Drives text, numeric, list and button fields on an emulated device through a page stub and a
 * recording subclass. The tests check the factory, the layout of the input view, the touch keypad,
 * how keys are routed, scrolling of the confirmation and filling of templates. Each hook and page
 * call appends a string to calls, so a test can assert the last entry or the whole sequence.
 * Fields read the static Config values, so device() sets them again before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import example.FieldsMidlet;
import testkit.Emulator;

public class InputFieldTest {

	/**
	 * Shared log of the hooks; the page stub and Recording both append to it.
	 */
	final Vector calls = new Vector();

	final Page page = new Page() {
		public void submit(InputField field) {
			calls.addElement("submit");
		}

		public void handleEvent(Element source, Object src) {
			calls.addElement("page " + src);
		}
	};

	/** A text field that records its hooks. */
	class Recording extends TextField {
		Recording(FieldAttributes attributes, String prompt) {
			super(new TextFieldDef(prompt, attributes), page);
		}

		protected void onConfirm() {
			calls.addElement("confirm");
		}

		protected void onComplete() {
			calls.addElement("complete");
		}
	}

	/**
	 * The emulator must run before any field is built, and resetting the static Config keeps one
	 * test's touch mode or zipcode out of the next.
	 */
	@Before
	public void device() throws Exception {
		Emulator.start(FieldsMidlet.class);
		Config.touchMode = false;
		Config.zipcode = null;
	}

	/**
	 * Numeric attributes, or none, give a numeric field, and plain text attributes give null for
	 * both numeric and text definitions. A list gets mode 1 and a choice mode 0, and a choice
	 * without options keeps its source name.
	 */
	@Test
	public void factoryMakesTheFieldOfEachDefinition() {
		FieldAttributes numeric = new FieldAttributes("n", "N", "numeric", 0);
		FieldAttributes plain = new FieldAttributes("t", "T", "text", 0);
		assertTrue(InputField.create(new NumericFieldDef("p", null), page) instanceof NumericField);
		assertTrue(InputField.create(new NumericFieldDef("p", numeric), page) instanceof NumericField);
		assertNull(InputField.create(new NumericFieldDef("p", plain), page));
		assertTrue(InputField.create(new TextFieldDef("p", numeric), page) instanceof TextField);
		assertNull(InputField.create(new TextFieldDef("p", plain), page));
		ListField list = (ListField) InputField.create(new ListDef("p", new String[] {"a", "b"}), page);
		assertEquals(1, list.mode);
		ListField choice = (ListField) InputField.create(new ChoiceDef("p", new String[] {"a"}, null), page);
		assertEquals(0, choice.mode);
		assertEquals("cities", ((ListField) InputField.create(new ChoiceDef("p", null, "cities"), page)).optionSource);
		assertTrue(InputField.create(new ButtonDef("Go"), page) instanceof ButtonField);
	}

	/**
	 * With Config.zipcode set, a zipcode field starts with that value, and a limit of 0 in the
	 * attributes gives maxLength 10. A 60-word prompt is laid out as a TextBlock while a short one
	 * is not, and the limit of 3 is kept.
	 */
	@Test
	public void inputViewWrapsATallPromptPrefillsTheZipcodeAndLimitsTheEntry() {
		Config.zipcode = "12345";
		Recording field = new Recording(new FieldAttributes("zipcode", "Zip", "numeric", 0), "Short");
		field.refresh();
		assertEquals("12345", field.entry.text.toString());
		assertEquals(10, field.entry.maxLength);
		Panel shortPrompter = (Panel) ((Panel) field.inputView.getContent().children.elementAt(0)).children.elementAt(1);
		assertTrue(!(shortPrompter.children.elementAt(0) instanceof TextBlock));

		StringBuffer tall = new StringBuffer();
		for (int i = 0; i < 60; i++) {
			tall.append("word ");
		}
		Recording other = new Recording(new FieldAttributes("city", "City", "numeric", 3), tall.toString());
		other.refresh();
		assertEquals("", other.entry.text.toString());
		Panel prompter = (Panel) ((Panel) other.inputView.getContent().children.elementAt(0)).children.elementAt(1);
		assertTrue(prompter.children.elementAt(0) instanceof TextBlock);
		assertEquals(3, other.entry.maxLength);
	}

	@Test
	public void touchKeypadTypesInBothStyles() {
		Config.touchMode = true;
		for (int style = 1; style <= 2; style++) {
			Config.keypadStyle = style;
			Recording field = new Recording(new FieldAttributes("n", "N", "numeric", 4), "Type");
			field.refresh();
			Panel content = (Panel) field.inputView.getContent().children.elementAt(0);
			// Style 1 puts the keypad at child 4 and types into the field's own entry; style 2
			// puts it at child 5 with an entry of its own.
			Keypad keypad = (Keypad) content.children.elementAt(style == 1 ? 4 : 5);
			assertEquals(style == 1, keypad.entry == field.entry);
			// In style 1 the keys start one spacing below the entry, so a press at keysTop + 1, x
			// 1 hits the top-left key, which types "1".
			int keysTop = style == 1 ? field.entry.height + Config.spacing : 0;
			keypad.pointerPressed(1, keysTop + 1);
			assertEquals("1", field.entry.text.toString());
			if (style == 2) {
				// In style 2 the bottom-right key submits the page.
				keypad.pointerPressed(keypad.width - 1, keypad.height - 1);
				assertEquals("submit", calls.lastElement());
			}
		}
	}

	@Test
	public void eventsAreRoutedInTheOrderTheFieldChecksThem() {
		Recording field = new Recording(new FieldAttributes("n", "N", "numeric", 3), "Type");
		field.refresh();
		View input = field.inputView;
		Display display = Display.getInstance();
		// While the entry is empty, -6 goes to the page as the default command and FIRE submits;
		// once a digit is typed, -6 completes the field instead.
		input.handleKey(-6);
		assertEquals("page " + Strings.defaultCommand, calls.lastElement());
		input.handleKey(display.getKeyCode(Canvas.FIRE));
		assertEquals("submit", calls.lastElement());
		input.handleKey('7');
		input.handleKey(-6);
		assertEquals("complete", calls.lastElement());
		calls.removeAllElements();
		input.handleKey('8');
		input.handleKey('9');
		// the entry is full: it completes the field itself
		assertEquals("[complete]", calls.toString());

		// On the confirmation view, -6 confirms and FIRE sends the enter command to the page.
		field.showConfirmation("Sure?");
		field.confirmView.handleKey(-6);
		assertEquals("confirm", calls.lastElement());
		field.confirmView.handleKey(display.getKeyCode(Canvas.FIRE));
		assertEquals("page " + Strings.enterCommand, calls.lastElement());
	}

	@Test
	public void confirmationScrollsALongText() {
		Recording field = new Recording(new FieldAttributes("n", "N", "numeric", 3), "Type");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 40; i++) {
			text.append("line ").append(i).append('\n');
		}
		field.showConfirmation(text.toString());
		TextLabel label = (TextLabel) ((Panel) field.confirmView.getContent().children.elementAt(0)).children.elementAt(0);
		// Forty lines overflow the label, so DOWN moves the first line to 1; the second UP leaves
		// it at 0 instead of going below.
		field.confirmView.handleKey(Display.getInstance().getKeyCode(Canvas.DOWN));
		assertEquals(1, label.getFirstLine());
		field.confirmView.handleKey(Display.getInstance().getKeyCode(Canvas.UP));
		field.confirmView.handleKey(Display.getInstance().getKeyCode(Canvas.UP));
		assertEquals(0, label.getFirstLine());
	}

	@Test
	public void formatTextFillsSegmentsWithEnteredValuesAndKeepsTheZipcode() {
		Template template = new Template(new String[] {"Near ", " in ", null, "!"},
				new Segment[] {new Segment("zipcode"), new Segment("city"), null});
		Recording field = new Recording(new FieldAttributes("zipcode", "Zip", "numeric", 5), "Zip");
		// Before any entry both segments are empty. After 42 is typed the zipcode segment shows it
		// and Config.zipcode keeps it, while city, which names no field here, stays empty, and the
		// null text and null segment add nothing.
		assertEquals("Near  in !", field.formatText(template));
		field.refresh();
		field.inputView.handleKey('4');
		field.inputView.handleKey('2');
		assertEquals("Near 42 in !", field.formatText(template));
		assertEquals("42", Config.zipcode);
	}
}
