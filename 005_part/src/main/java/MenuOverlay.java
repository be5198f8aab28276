import javax.microedition.lcdui.Graphics;

/**
 * A titled menu drawn over the play field: items with one selected, items whose label shows an
 * option value, or (setText) a page of text lines that the up and down keys scroll.
 */
public class MenuOverlay {
  private String title;
  private String[] items;
  private int rows;
  private String[][] options;
  private int[] values;
  private Object[] lines;
  private int selected;

  /** ids come one for each item from the callers; the menu shows only the labels. */
  public MenuOverlay(String title, String[] items, int[] ids, int rows) {
    this.title = title;
    this.items = items == null ? new String[0] : items;
    this.rows = rows;
    options = new String[this.items.length][];
    values = new int[this.items.length];
  }

  /** Item index shows labels[value] from now on. */
  public void setOptions(int index, String[] labels, int value) {
    options[index] = labels;
    setOptionValue(index, value);
  }

  public void setOptionValue(int index, int value) {
    values[index] = value;
    if (options[index] != null) {
      items[index] = options[index][value];
    }
  }

  /** Steps the option value of the selected item, wrapping around. */
  public void changeOption(int step) {
    String[] labels = selected < options.length ? options[selected] : null;
    if (labels != null) {
      setOptionValue(selected, (values[selected] + step + labels.length) % labels.length);
    }
  }

  public void setText(String title, Object[] lines) {
    this.title = title;
    this.lines = lines;
    selected = 0;
  }

  public int getSelected() {
    return selected;
  }

  public void setSelected(int index) {
    if (index >= 0 && index < Math.max(items.length, 1)) {
      selected = index;
    }
  }

  /** Moves the selection (wrapping), or scrolls a text page by one line. */
  public void moveSelection(int step) {
    if (lines != null) {
      selected = Math.max(0, Math.min(lines.length - 1, selected + step));
    } else if (items.length > 0) {
      selected = (selected + step + items.length) % items.length;
    }
  }

  /** A text page follows a held key; item menus move once a press. */
  public boolean isFocused() {
    return lines != null;
  }

  public void paint(Graphics g) {
    int lineHeight = GameFont.getFont(0).getHeight() + 2;
    int shown = lines != null ? (300 - 40) / lineHeight : Math.min(rows, items.length);
    int top = lines != null ? 10 : 150 - (shown + 2) * lineHeight / 2;
    int height = lines != null ? 300 : (shown + 2) * lineHeight;
    // Text pages are wrapped to 234 pixels by their callers, so their box takes the full width.
    int left = lines != null ? 0 : 8;
    g.setClip(0, 0, 240, 320);
    g.setColor(0x000080);
    g.fillRect(left, top, 240 - 2 * left, height);
    g.setColor(0xFFFFFF);
    g.drawRect(left, top, 239 - 2 * left, height - 1);
    GameFont.drawString(0, title, g, 120, top + 4, Graphics.TOP | Graphics.HCENTER);
    if (lines != null) {
      for (int i = 0; i < shown && selected + i < lines.length; i++) {
        GameFont.drawString(-3, (String) lines[selected + i], g, 3, top + 4 + (i + 1) * lineHeight, Graphics.TOP | Graphics.LEFT);
      }
      return;
    }
    int first = Math.max(0, Math.min(selected - shown + 1, items.length - shown));
    for (int i = 0; i < shown; i++) {
      int y = top + 4 + (i + 1) * lineHeight;
      if (first + i == selected) {
        g.setColor(0x4040C0);
        g.fillRect(12, y - 1, 216, lineHeight);
      }
      GameFont.drawString(0, items[first + i], g, 120, y, Graphics.TOP | Graphics.HCENTER);
    }
  }
}
