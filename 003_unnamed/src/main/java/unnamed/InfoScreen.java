/*
 * Shows a chart and details for one ChoiceEntry in a scrolling panel, with a back key and a key
 * that requests a browse. Any reply to that request is parsed as a Frame, whose entry and two
 * numbers open an ItemScreen.
 */
package unnamed;

public final class InfoScreen extends FormScreen implements MessageListener {
    private ChoiceEntry item;

    public InfoScreen(ChoiceEntry item) {
        this.item = item;
        Panel panel = new Panel();
        panel.setBackground(new Spacer(1, 1, 1, 1));
        int[] values = item.values;
        int count = values.length;
        // The chart's upper bound is at least count + 1 and at least 6, capped by item.value. For
        // example, 3 values with value 10 give min(6, 10) = 6, while value 4 gives 4.
        int high = Math.min(Math.max(count + 1, 6), item.value);
        LineChart chart = new LineChart(Resources.getFont("Font.small"), AppUtil.getPropertyById(211), AppUtil.getPropertyById(209), values, count, high);
        panel.add(chart);
        panel.add(new SpacerItem(6, 6));
        panel.add(ItemFactory.createTextItem(217, item.hint));
        panel.add(ItemFactory.createTextItem(216, Integer.toString(item.duration)));
        panel.add(ItemFactory.createTextItem(219, item.to.toString()));
        panel.add(new ParentRef(item.text, Resources.getFont("Font.small"), 0, true));
        ScrollPanel scroll = new ScrollPanel(panel, 0);
        scroll.setBackground(new Spacer(1, 1, 1, 1));
        setTitle(item.label, Resources.getFont("Font.small3"), true);
        // A ValueFlag with flag true makes VerticalLayout stretch the scroll panel to fill the
        // space left over.
        add(scroll, new ValueFlag(0, true));
        setFocus(scroll);
        addCommandKey(158, 65658);
        addCommandKey(13, 65543);
    }

    public final boolean handleCommand(int id, Object args) {
        switch (id) {
            case 65543:
                Display.back(this);
                return true;
            case 65658:
                RequestFactory.requestPixBrowse(item.width, item.height, false, this);
                return true;
            default:
                return false;
        }
    }

    public final void onMessage(int id, TokenReader reader) {
        // The reply id is not checked, so every reply is parsed as a Frame.
        Frame frame = new Frame(reader);
        Display.push(new ItemScreen(frame.image, frame.height, frame.width, false));
    }
}
