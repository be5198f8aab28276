/*
 * Fills the fields of forms.xml from the keypad or through setText, sends the form, and checks
 * that the reply page shows the method and each name=value pair.
 */
package unnamed;

import org.junit.Test;

public class FormTest extends PageTest {

	@Test(timeout = 30000)
	public void typedTextIsPostedWithTheOtherFields() throws Exception {
		start("forms.xml", "Send by post");
		press(8, 4);
		// Keys 2, 2 and 3 enter the letters bd, as the check below shows.
		key('2');
		key('2');
		key('3');
		shows("bd");
		press(4, 3);
		press(5, 1);
		shows("POST");
		shows("city=bd");
		// The zip field is sent with its starting value 001.
		shows("zip=001");
	}

	@Test(timeout = 30000)
	public void numericFieldTakesDigitsAndGetSendsIt() throws Exception {
		start("forms.xml", "Send by post");
		press(4, 1);
		// Typing 7 into the numeric field appends to 001, giving 0017.
		key('7');
		press(4, 3);
		press(5, 1);
		shows("GET");
		shows("zip=0017");
	}

	@Test(timeout = 30000)
	public void comboOpensOnTypingAndPostsPickedValue() throws Exception {
		start("forms.xml", "Send by post");
		press(4, 2);
		// Typing 2 in the combo opens it at the entry 2 Pear.
		key('2');
		shows("2 Pear");
		press(4, 2);
		press(5, 1);
		press(4, 1);
		press(5, 1);
		shows("fruit=Pear");
	}

	@Test(timeout = 30000)
	public void textOutsideAsciiIsPostedAsTyped() throws Exception {
		start("forms.xml", "Send by post");
		((EditableItem) focus().focusedItem).setText("\u0416\u00e9");
		press(4, 3);
		press(5, 1);
		shows("city=\u0416\u00e9");
	}

	@Test(timeout = 30000)
	public void ampersandAndEqualsSignArePostedAsTyped() throws Exception {
		start("forms.xml", "Send by post");
		((EditableItem) focus().focusedItem).setText("a&b=c");
		press(4, 3);
		press(5, 1);
		// The & and = inside the value must come back unchanged within the city pair.
		shows("city=a&b=c");
		shows("zip=001");
	}
}
