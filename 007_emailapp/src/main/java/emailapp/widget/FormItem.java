/*
 * FormItem models every kind of form row in one class, and the kind it is built with selects the
 * branch taken in the constructor, activate, paint and getHeight. The static factories build an
 * item of one kind and set only the fields that kind reads. Key presses reach activate and
 * handleKey, which change the checked array of a choice or open the field editor, and handleKey
 * also tells the form's listener. paint and getHeight must agree on the same layout: a caption
 * line, then a field box, choice options or labels with details. handleKey needs the form that
 * attach stores.
 */
package emailapp.widget;

import emailapp.screen.ScreenManager;
import emailapp.util.StringUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A form row: text, image, spacer, button, editable field or choice list. The item's text
 * (getText) is its value: a field's content, or the id a list row carries; the caption is drawn
 * before it.
 */
public class FormItem extends Widget {

    /**
     * The kind constants pick the branch in paint and getHeight; TEXT and LabelItem fall into the
     * default branch there, and SPACER draws nothing.
     */
    static final short TEXT = 0;
    static final short IMAGE = 1;
    static final short SPACER = 2;
    static final short BUTTON = 3;
    static final short FIELD = 4;
    static final short CHOICE = 5;

    short kind;
    String caption;
    /**
     * Labels drawn side by side on one row; inlineWidth and measure look only at the first entry.
     */
    String[] lines;
    int color = CanvasForm.defaultTextColor;
    Font font = CanvasForm.defaultFont;
    Image image;
    /**
     * A spacer's height in pixels, returned by getHeight as is, without padding.
     */
    int spacing;
    /**
     * Space added on each side of the content; getHeight counts it twice.
     */
    int padding = 2;
    /**
     * Drawn after a field's text but not part of its value, so getText and size leave it out.
     */
    String suffix;
    /**
     * Passed to the editor unchanged; paint also reads bit 0x10000, which shows one star per
     * character instead of the text.
     */
    int flags;
    /**
     * Handed to the editor as the longest text allowed; createTextArea replaces a value of zero or
     * less with 256.
     */
    int maxLength = 256;
    /**
     * For a field, the height of its box in font lines; for other kinds a value above 1 also shows
     * details, like expanded.
     */
    int rows = 1;
    int minWidth;
    boolean multiple;
    /** A choice that shows only its selected option, as "< option >"; fire moves to the next. */
    boolean popup;
    boolean expanded;
    /**
     * options and checked run in parallel: createChoice sizes checked to one entry per option.
     */
    String[] options;
    boolean[] checked;
    /**
     * Extra lines drawn under the labels, each on its own row, only while expanded or rows is
     * above 1.
     */
    String[] details;
    /** Laid out on a row with its neighbours: words of a wrapped text, captions before them. */
    boolean inline;
    /** An inline item that starts a row. */
    boolean breakBefore;

    /**
     * Text, image and spacer rows start unselectable; createTextItem and newLabel can override
     * this afterwards.
     */
    FormItem(short kind) {
        this.kind = kind;
        this.selectable = kind == BUTTON || kind == FIELD || kind == CHOICE;
    }

    // ---- factories

    public static FormItem createChoice(CanvasForm form, String label, int type, String[] options, int[] icons) {
        FormItem item = new FormItem(CHOICE);
        item.caption = label;
        // Only type 2 gives a multiple choice; any other type gives a single one.
        item.multiple = type == 2;
        item.options = options;
        item.checked = new boolean[options.length];
        // A single choice starts with its first option checked, so getSelectedIndex gives 0 and
        // not -1; with no options it stays -1.
        if (!item.multiple && options.length > 0) {
            item.checked[0] = true;
        }
        return item;
    }

    public static FormItem createChoice(CanvasForm form, String[] options, int iconOn, int iconOff) {
        // Type 1 makes it a single choice, so fire and left or right move one check between
        // options.
        FormItem item = createChoice(form, null, 1, options, new int[]{iconOn, iconOff});
        item.popup = true;
        return item;
    }

    public static FormItem createField(CanvasForm form, String label, String value, int flags, int maxLength) {
        return createTextArea(form, label, value, flags, maxLength, 1);
    }

    public static FormItem newCodeField(CanvasForm form, String label, String value, int length) {
        return createField(form, label, value, 0, length);
    }

    public static FormItem createTextArea(CanvasForm form, String label, String value, int flags, int maxLength, int rows) {
        FormItem item = new FormItem(FIELD);
        item.caption = label;
        // A null value becomes "", so size, insert and paint can call methods on getText.
        item.setText(value == null ? "" : value);
        item.flags = flags;
        item.maxLength = maxLength > 0 ? maxLength : 256;
        item.rows = rows;
        return item;
    }

    public static FormItem createTextField(CanvasForm form, String label, String value, int flags, int width, boolean focus) {
        return createField(form, label, value, flags, 256);
    }

    public static FormItem createTextBox(CanvasForm form, String label, int flags, String value, int inputFlags, int height) {
        return createField(form, label, value, flags, 256);
    }

    public static FormItem createImage(CanvasForm form, int id, String text, boolean center) {
        FormItem item = new FormItem(IMAGE);
        item.image = StringUtil.loadImage(id);
        item.setText(text);
        // Alignment 1 makes paint center the image on the clip width; 0 draws it at the left
        // margin.
        item.alignment = (short) (center ? 1 : 0);
        return item;
    }

    public static FormItem create(CanvasForm form, int height, boolean visible) {
        return newSpacer(form, height, visible);
    }

    public static FormItem newSpacer(CanvasForm form, int height, boolean visible) {
        FormItem item = new FormItem(SPACER);
        item.spacing = height;
        return item;
    }

    /** A selectable row of labels; in style 4 (a list entry) the first label is also its value. */
    public static FormItem createItem(CanvasForm form, String[] labels, int[] icons, int[] layout, boolean a, boolean b, short style) {
        FormItem item = new FormItem(BUTTON);
        item.lines = labels;
        // Only style 4 carries its first label as the value; other styles leave the text as Widget
        // sets it.
        if (style == 4 && labels.length > 0) {
            item.setText(labels[0]);
        }
        return item;
    }

    public static FormItem createLabelItem(CanvasForm form, String[] labels, int[] colors, int[] layout, boolean a, boolean b, short style, int extra) {
        FormItem item = createItem(form, labels, colors, layout, a, b, style);
        // The first color becomes the text color; an empty array keeps the form's default.
        item.color = colors.length > 0 ? colors[0] : CanvasForm.defaultTextColor;
        return item;
    }

    public static FormItem createSimpleItem(CanvasForm form, int icon, String label) {
        return createItem(form, new String[]{label}, new int[]{icon}, new int[]{0}, false, false, (short) 0);
    }

    /** One text item per line of the text. */
    public static Widget[] createItems(CanvasForm form, String text, boolean focusable, boolean bold, int color, boolean a, int b, boolean c) {
        // Only the text, focusable and bold reach StringUtil; a null text is treated as empty.
        return StringUtil.appendTextItems(form, (text == null ? "" : text).toCharArray(), focusable, bold, (short) 0);
    }

    public static FormItem createTitleItem(CanvasForm form, String text, boolean focusable, boolean bold, int color, boolean a, int b, boolean c) {
        return createTextItem(form, text, focusable, bold, color, a);
    }

    public static FormItem createTextItem(CanvasForm form, String text, boolean focusable, boolean bold, int color, boolean a) {
        FormItem item = new FormItem(TEXT);
        item.lines = new String[]{text == null ? "" : text};
        item.selectable = focusable;
        if (bold) {
            // Bold swaps the default font for the bold, proportional, medium-sized one.
            item.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        return item;
    }

    public static FormItem createLabel(CanvasForm form, String text, int style) {
        return createTextItem(form, text, false, style == 1, 0, false);
    }

    public static FormItem createLabel(CanvasForm form, String text, boolean focusable, boolean bold) {
        return createTextItem(form, text, focusable, bold, 0, false);
    }

    public static LabelItem newLabel(CanvasForm form, String text, boolean focusable, boolean wrap, int color, boolean a, boolean b) {
        LabelItem item = new LabelItem();
        item.lines = new String[]{text == null ? "" : text};
        item.inline = true;
        // A label that does not wrap starts a row of its own.
        item.breakBefore = !wrap;
        item.selectable = focusable;
        item.color = color;
        return item;
    }

    public static FormItem newCaption(CanvasForm form, short style, String text) {
        return createItem(form, new String[]{text}, new int[]{-1}, new int[]{0}, false, false, style);
    }

    public static FormItem newSeparator(CanvasForm form, String text) {
        return createTextItem(form, text, false, false, 0, false);
    }

    public static TextLink createLink(CanvasForm form, String text, boolean selectable, boolean focused) {
        TextLink link = new TextLink(text, selectable, focused);
        link.setText(text);
        return link;
    }

    /**
     * Adds one word or address of a wrapped text to blocks: an item that shows text, and carries
     * it as its value until the caller sets another.
     */
    public static void addSegment(CanvasForm form, java.util.Vector blocks, short align, String text, boolean focusable,
            int color, boolean last, boolean a, boolean b, int c, boolean d, int width, char icon, boolean first) {
        // The shown text is also set as the value, so a caller can later swap the value for an
        // address while the shown word stays.
        FormItem item = createTextItem(form, text, focusable, false, color, false);
        item.setText(text);
        item.alignment = align;
        item.inline = true;
        // A padding of 1, not the default 2, keeps the inline words of a wrapped text close
        // together.
        item.padding = 1;
        blocks.addElement(item);
    }

    /** A link shown as label that opens target: type 10 a web address, 11 a phone number. */
    public static TextLink createLink(CanvasForm form, String label, String target, short type) {
        TextLink link = new TextLink(label, true, false);
        // The value is the target, not the label, so code that reads getText gets the address or
        // number to open.
        link.setText(target);
        link.actionType = type;
        link.underlined = true;
        return link;
    }

    /** The width the item's first line takes. */
    public static int measure(FormItem item, Font f) {
        // A null font falls back to the item's own font; an item without lines measures 0.
        Font use = f != null ? f : item.font;
        return item.lines != null && item.lines.length > 0 ? use.stringWidth(item.lines[0]) : 0;
    }

    /** The width an inline item takes: its text and a space. */
    int inlineWidth() {
        return CanvasForm.leftMargin + 2 * padding + font.stringWidth(lines == null || lines.length == 0 ? "" : lines[0]) + 2;
    }

    // ---- state

    public short getSelectedIndex() {
        // Returns the lowest checked index, so a multiple choice reports its first checked option;
        // -1 when none is checked or there are no options.
        for (int i = 0; checked != null && i < checked.length; i++) {
            if (checked[i]) {
                return (short) i;
            }
        }
        return -1;
    }

    public void setSelectedIndex(short index) {
        setSelectedIndex(index, true);
    }

    public void setSelectedIndex(int index, boolean selected) {
        // Indexes outside the options are ignored without an error.
        if (checked == null || index < 0 || index >= checked.length) {
            return;
        }
        // Only setting a single choice clears the other options; clearing one with selected false
        // can leave no option checked.
        if (!multiple && selected) {
            for (int i = 0; i < checked.length; i++) {
                checked[i] = false;
            }
        }
        checked[index] = selected;
    }

    public boolean isSelected(int index) {
        return checked != null && index >= 0 && index < checked.length && checked[index];
    }

    /** The domain shown after a field's text. */
    /** A field's text length, as a device text field gives it. */
    public int size() {
        return getText() == null ? 0 : getText().length();
    }

    /** Inserts text into a field's text at position. */
    public void insert(String text, int position) {
        String value = getText() == null ? "" : getText();
        // position must lie between 0 and the text length, or substring throws
        // StringIndexOutOfBoundsException.
        setText(value.substring(0, position) + text + value.substring(position));
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setConstraint(int flag, boolean on) {
        // Turns one flag bit on or off and keeps the other bits.
        flags = on ? flags | flag : flags & ~flag;
    }

    public void commit() {
    }

    public void setColumns(int columns) {
    }

    public void setHighlighted(boolean on) {
        highlighted = on;
    }

    public void setDetails(String[] details) {
        this.details = details;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setMultiLine(boolean multi) {
        // Multi-line means two rows: a taller field box, or details shown on other kinds.
        rows = multi ? 2 : 1;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setMinWidth(int width) {
        minWidth = width;
    }

    public void requestFocus() {
        if (form != null) {
            form.focus(this);
        }
    }

    /** The item joins a new form, where it takes keys again (a form disables it while its answer runs). */
    public void attach(CanvasForm form) {
        this.form = form;
        // Joining a form sets the owner that requestFocus and handleKey need, and enables the item
        // again.
        enabled = true;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Fire on the item: a choice moves or toggles its check, a field opens its editor. Returns
     * true when the item took the key.
     */
    boolean activate() {
        if (kind == CHOICE) {
            int at = getSelectedIndex();
            // A multiple choice toggles only its first option.
            if (multiple) {
                checked[0] = !checked[0];
            } else {
                // A single choice moves to the next option and wraps around: with 3 options, index
                // 2 gives (2 + 1) % 3 = 0, and with none checked -1 gives 0.
                setSelectedIndex((at + 1) % checked.length, true);
            }
            return true;
        }
        if (kind == FIELD) {
            // The editor gets the caption, current text, length limit and flags; the key counts as
            // taken whether or not the text changes.
            ScreenManager.instance.edit(this, caption, getText(), maxLength, flags);
            return true;
        }
        return false;
    }

    /** Left and right move a popup choice to the option before or after. */
    public boolean handleKey(int keyCode) {
        // Keys go to the item only when it is a popup choice and attached to a form.
        if (!popup || form == null) {
            return false;
        }
        int action = 0;
        // getGameAction throws IllegalArgumentException for a key code with no meaning; action
        // then stays 0 and the key is declined.
        try {
            action = form.view.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        if (action != javax.microedition.lcdui.Canvas.LEFT && action != javax.microedition.lcdui.Canvas.RIGHT) {
            return false;
        }
        int n = options.length;
        // Left adds n - 1, which is one step back modulo n and keeps the sum positive: with 3
        // options, index 0 gives (0 + 2) % 3 = 2, and right from 2 gives 0.
        setSelectedIndex((getSelectedIndex() + (action == javax.microedition.lcdui.Canvas.LEFT ? n - 1 : 1)) % n, true);
        // The listener hears of the change only after the new option is set.
        if (form.getListener() != null) {
            form.getListener().handleItemChange(this);
        }
        return true;
    }

    // ---- drawing

    protected void paint(Graphics g, boolean focused, boolean vertical) {
        g.setColor(color);
        g.setFont(font);
        // Content starts at the form's left margin plus this item's padding; y is relative to the
        // item's top.
        int x = CanvasForm.leftMargin + padding;
        int y = padding;
        int fh = font.getHeight();
        switch (kind) {
            case IMAGE:
                if (image != null) {
                    g.drawImage(image, alignment == 1 ? g.getClipWidth() / 2 : x, y,
                            Graphics.TOP | (alignment == 1 ? Graphics.HCENTER : Graphics.LEFT));
                }
                break;
            case FIELD:
                if (caption != null) {
                    g.drawString(caption, x, y, Graphics.TOP | Graphics.LEFT);
                    y += fh;
                }
                // The box spans the clip width minus the margin on both sides and is rows font
                // lines tall plus 1, which getHeight covers with its extra 2 pixels.
                g.drawRect(x - 1, y, g.getClipWidth() - 2 * x, fh * rows + 1);
                String shown = getText() + (suffix == null ? "" : suffix);
                // The star mask is skipped for an empty text, and the mask drops the suffix.
                if ((flags & 0x10000) != 0 && getText().length() > 0) {
                    StringBuffer stars = new StringBuffer();
                    StringUtil.fillBuffer(stars, '*', (short) getText().length());
                    shown = stars.toString();
                }
                g.drawString(shown, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                break;
            case CHOICE:
                if (caption != null) {
                    g.drawString(caption, x, y, Graphics.TOP | Graphics.LEFT);
                    y += fh;
                }
                if (popup) {
                    int at = getSelectedIndex();
                    // A popup shows only the selected option, or "<  >" when none is checked.
                    g.drawString("< " + (at < 0 ? "" : options[at]) + " >", x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                for (int i = 0; i < options.length; i++) {
                    // Multiple choices use square marks and single choices round ones, each option
                    // on its own line.
                    g.drawString((checked[i] ? (multiple ? "[x] " : "(o) ") : (multiple ? "[ ] " : "( ) ")) + options[i],
                            x, y, Graphics.TOP | Graphics.LEFT);
                    y += fh;
                }
                break;
            default:
                // Labels advance left to right with a 4 pixel gap; a null label is skipped without
                // taking space.
                for (int i = 0; lines != null && i < lines.length; i++) {
                    if (lines[i] != null) {
                        g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
                        x += font.stringWidth(lines[i]) + 4;
                    }
                }
                if ((expanded || rows > 1) && details != null) {
                    for (int i = 0; i < details.length; i++) {
                        y += fh;
                        g.drawString(details[i], CanvasForm.leftMargin + padding, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
        }
    }

    protected void onSelectionChanged(boolean selected) {
    }

    /**
     * -1 says the item has no width of its own.
     */
    protected int getWidth() {
        return -1;
    }

    protected int getMinHeight() {
        return getHeight();
    }

    protected int getHeight() {
        int fh = font.getHeight();
        switch (kind) {
            case IMAGE:
                return (image == null ? 0 : image.getHeight()) + 2 * padding;
            case SPACER:
                return spacing;
            case FIELD:
                // With a 16 pixel font, a caption, one row and padding 2: 16 + 16 + 4 + 2 = 38
                // pixels.
                return (caption != null ? fh : 0) + fh * rows + 2 * padding + 2;
            case CHOICE:
                // A popup needs one line whatever its option count; a list needs one line per
                // option.
                return (caption != null ? fh : 0) + fh * (popup ? 1 : options.length) + 2 * padding;
            default:
                // One line of labels plus one line per detail while details show.
                return fh * (1 + ((expanded || rows > 1) && details != null ? details.length : 0)) + 2 * padding;
        }
    }
}
