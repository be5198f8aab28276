import javax.microedition.lcdui.Graphics;

/** A framed box of centred text lines: dialogs and the pause score box. */
public class TextBox {
  public int x;
  public int y;
  public int width = 200;
  public int height;
  private Object[] lines;

  public TextBox(String text) {
    lines = GameFont.wrapText(0, new String[] {text}, width - 12);
    setBounds(-1, -1, width, -1);
  }

  public void setLines(String[] lines) {
    this.lines = lines;
    setBounds(-1, -1, width, -1);
  }

  /** -1 centres the box on that axis (x, y) or fits it to its lines (height). */
  public void setBounds(int x, int y, int width, int height) {
    this.width = width;
    this.height = height < 0 ? lines.length * GameFont.getFont(0).getHeight() + 12 : height;
    this.x = x < 0 ? (240 - width) / 2 : x;
    this.y = y < 0 ? (320 - this.height) / 2 : y;
  }

  public void paint(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0x000080);
    g.fillRect(x, y, width, height);
    g.setColor(0xFFFFFF);
    g.drawRect(x, y, width - 1, height - 1);
    int lineHeight = GameFont.getFont(0).getHeight();
    for (int i = 0; i < lines.length; i++) {
      GameFont.drawString(0, (String) lines[i], g, x + width / 2, y + 6 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
    }
  }
}
