package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * A numeric text entry field.
 * 
 */
public final class NumberField extends Widget implements ResultHandler, Restorable {
    
    /**
     * The entered text.
     */
    private String text = "";

    /**
     * The rendered text line, or null when the text is empty.
     */
    private TextLine textLine;

    /**
     * The maximum length of the text.
     */
    public int maxLength = -1;

    /**
     * If true, the text is shown as asterisks.
     */
    public boolean masked = false;

    /**
     * If true, a border is drawn around the field.
     */
    public boolean bordered = false;

    /**
     * If true, select the target widget when the maximum length of the text
     * is reached.
     */
    public boolean notifyWhenFull = false;

    /**
     * Widget to select when the maximum number of digits is entered.
     */
    public Widget fullTarget = null;

    /**
     * Creates a new empty number field.
     */
    public NumberField() {
	this("");
    }

    /**
     * Returns the entered text.
     */
    public final Object getValue() {
	return (text != null) ? text : "";
    }

    /**
     * Handles the user selection of a menu command.
     */
    public final void handleResponse(final int responseId,
	@SuppressWarnings("unused") final Hashtable params)

    {

	switch (responseId) {

	// "Clear" command.
	case 1:
	    setText("");
	    break;

	// Delete the last character.
	case 2:
	    deleteLast();
	    break;

	default:
	    break;
	}

    }

    /**
     * Responds to keypress.
     */
    public final boolean onKeyPressed(final int key) {
	switch (key) {
	case 0:
	    appendText("0");
	    return true;

	case 1:
	    appendText("1");
	    return true;

	case 2:
	    appendText("2");
	    return true;

	case 3:
	    appendText("3");
	    return true;

	case 4:
	    appendText("4");
	    return true;

	case 5:
	    appendText("5");
	    return true;

	case 6:
	    appendText("6");
	    return true;

	case 7:
	    appendText("7");
	    return true;

	case 8:
	    appendText("8");
	    return true;

	case 9:
	    appendText("9");
	    return true;

	case 14:
	    return true;

	case 21:
	    deleteLast();
	    return true;

	default:
	    return false;
	}
    }

    /**
     * Draws the field.
     */
    public final void paint(final Graphics g) {
	// Paint the background.
	g.setColor(backgroundColor);
	g.fillRect(0, 0, width, height);

	// Paint the frame.
	if (isSelected()) {
	    g.setColor(UiManager.frameColor);
	    if (bordered) {
		g.drawRect(0, 0, width - 1, height - 1);
		g.drawRect(1, 1, width - 3, height - 3);
	    }
	} else {
	    g.setColor(0xFF000000);
	    if (bordered) {
		g.drawRect(0, 0, width - 1, height - 1);
	    }
	}

	if (textLine == null)
	    return;

	/*
	 * Paint the text.
	 */
	int dx = 0;
	switch (minColumns) {
	case 1:
	    dx = inset;
	    break;
	case 2:
	    dx = (width - textLine.width) / 2;
	    break;
	case 3:
	    dx = width - textLine.width - border;
	    break;
	default:
	    dx = inset;
	    break;
	}
	int dy = 0;
	switch (maxColumns) {
	case 2:
	    dy = (height - textLine.height) / 2;
	    break;
	case 4:
	    dy = gap;
	    break;
	case 5:
	    dy = height - textLine.height - spacing;
	    break;
	default:
	    dy = (height - textLine.height) / 2;
	    break;
	}
	WrappedText.drawLine(g, textLine, foregroundColor, dx, dy);
    }

    /**
     * Returns the preferred width.
     */
    public final int getAnchor() {
	if (anchor == -1) {
	    // Return width of prototype string.
	    final String prototype;
	    if (masked == false)
		prototype = "4";
	    else
		prototype = "*";

	    if (maxLength > 0)
		return ((WrappedText.textWidth(prototype) + 1) * maxLength)
		    - 1 + (2 * inset);
	    else
		return ((WrappedText.textWidth(prototype) + 1) * 6) - 1
		    + (2 * inset);
	} else {
	    return anchor;
	}
    }

    /**
     * Returns the preferred height.
     */
    public final int getCount() {
	if (count == -1) {
	    return WrappedText.getLineHeight() + gap + spacing;
	} else {
	    return count;
	}
    }

    /**
     * Ignores requests to change the background color.
     * 
     * @param c
     *                color
     */
    public final void setBackgroundColor(final int c) {
	// Ignored
    }

    /**
     * Creates a new empty field; the text argument is not used.
     * 
     * @param text
     *                string
     */
    private NumberField(final String text) {
	maxLength = -1;

	children.addElement(new ViewNode(1, this, "Clear"));
	setText("");

	minColumns = 3;
	setGap(3);
	bordered = true;
	focusable = true;
	backgroundColor = 0xFFFFFFFF;
	setForegroundColor(0xFF000000);
    }

    /**
     * Append a string to the end of the text and refresh screen.
     * 
     * @param s
     */
    private void appendText(final String s) {
	if (text.length() < maxLength || maxLength == -1)
	    setText(new String(text + s));

	if (notifyWhenFull && text.length() == maxLength) {
	    screen.contentPane.select(fullTarget);
	}
    }

    /**
     * Set text in NumberField.
     * 
     * @param s
     *                string
     */
    public final void setText(final String s) {
	text = s;

	if (s == null || s.equals("")) {
	    textLine = null;
	} else {
	    String displayText;
	    if (masked) {
		final StringBuffer mask = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
		    mask.append("*");
		}
		displayText = mask.toString();
	    } else {
		displayText = text;
	    }
	    // Build WrappedText line.
	    textLine = WrappedText.makeLine(displayText);
	}
    }

    /**
     * Deletes the last character from the text.
     */
    private void deleteLast()

    {
	if (text.length() > 0) {
	    this.setText(text.substring(0, text.length() - 1));
	}
    }

}
