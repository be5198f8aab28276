package unnamed;

/**
 * The busy indicator over the shown screen.
 */
public final class Indicator {
    private static Indicator indicator = new Indicator();

    public static Indicator instance() {
        return indicator;
    }

    public void hide() {
        BasePage.dismiss();
    }
}
