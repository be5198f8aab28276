package unnamed;

/**
 * Panel that shows the shared panel of the application context.
 */
public class LayoutPanel extends AbstractContainer implements Listener {
    public LayoutPanel(int labelItem, Window util) {
        super(labelItem, util);
        setBorder(3);

        PainterSet painters = util.getPainters();

        // the shared panel is created on first use
        if (painters.iconPainter == null)
            painters.iconPainter = new FontPanel(util);
        // Every LayoutPanel built from the same context adds this one shared instance.
        setLayoutManager(painters.iconPainter);
    }
}
