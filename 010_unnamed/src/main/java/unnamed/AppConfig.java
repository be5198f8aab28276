/*
 * One shared set of screen metrics. setSize replaces the 208-pixel defaults.
 */
package unnamed;

/**
 * Display metrics and key codes, set up at start from the canvas size.
 */
public class AppConfig {
    public static AppConfig display = new AppConfig();
    public static Resources images = Resources.images;
    public int height = 208;
    public int screenHeight = 208;
    public int titleHeight = 20;
    public int softkeysHeight = 20;
    public int rowHeight = 20;
    public int lineHeight = 20;
    public int itemWidth = 170;
    public int listStyle;
    public int selectKey = -5;
    public int talkKey = 35;

    /**
     * One line height sizes rows, titles and softkey bars alike. Items get the width less 6: a
     * 176-pixel canvas gives itemWidth 170.
     */
    public void setSize(int width, int height, int lineHeight) {
        this.height = screenHeight = height;
        this.rowHeight = this.lineHeight = titleHeight = softkeysHeight = lineHeight;
        itemWidth = width - 6;
    }
}
