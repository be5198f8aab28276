package example;

import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.Display;
import unnamed.Element;
import unnamed.FieldAttributes;
import unnamed.InputField;
import unnamed.Page;
import unnamed.Segment;
import unnamed.Template;
import unnamed.TextFieldDef;

/**
 * Example of the input field component: a page with a zip code field made by the field factory.
 * Its input view takes the digits (on a touch screen also from the keypad, in the style that JAD
 * Keypad-Style names); Enter submits the field, and the page shows the entry in the confirmation
 * view. Fire on the confirmation view goes back to the input.
 */
public class FieldsMidlet extends MIDlet {

	static final Template CONFIRM = new Template(new String[] {"Search near ", "?"},
			new Segment[] {new Segment("zipcode")});

	InputField field;

	protected void startApp() {
		if (field == null) {
			Display display = Display.getInstance();
			Config.touchMode = display.hasPointerEvents();
			String style = getAppProperty("Keypad-Style");
			if (style != null) {
				Config.keypadStyle = Integer.parseInt(style.trim());
			}
			javax.microedition.lcdui.Display.getDisplay(this).setCurrent(display);
			field = InputField.create(new TextFieldDef(
					"Enter the zip code of the area to search. Places near it are listed first.",
					new FieldAttributes("zipcode", "Zip code", "numeric", 5)), new Page() {
				public void submit(InputField submitted) {
					submitted.showConfirmation(submitted.formatText(CONFIRM));
				}

				public void handleEvent(Element source, Object src) {
					field.refresh();
				}
			});
			field.refresh();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
