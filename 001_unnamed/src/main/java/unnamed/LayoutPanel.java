package unnamed;

/**
 * Panel that shows the shared panel of the application context.
 */
public class LayoutPanel extends AbstractContainer implements Listener {
    public LayoutPanel(int labelItem, Window util) {
        super(labelItem, util);
        setBorder(3);

        PainterSet util2 = util.getAppContext();

        // the shared panel is created on first use
        if (util2.iconPainter == null)
            util2.iconPainter = new FontPanel(util);
        // Every LayoutPanel built from the same context adds this one shared instance.
        setLayoutManager(util2.iconPainter);
    }
}
