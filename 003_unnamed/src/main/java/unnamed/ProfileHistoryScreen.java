/*
 * Asks for a name and sends it as a search. On the reply it records the query in a RecentStore
 * kept in profilehistory.dat, then replaces itself with a profile screen. A history key, added
 * only when the store already has entries, opens a picker whose choice is copied into the input.
 */
package unnamed;

public final class ProfileHistoryScreen extends FormScreen implements MessageListener {
    private RecentStore history;
    private String titleText;

    public ProfileHistoryScreen(String prompt, String initial) {
        titleText = prompt;
        history = new RecentStore("profilehistory.dat", 30);
        addDivider(ItemFactory.getCancelId(), 4, 1);
        setTitle(prompt, Resources.getFont("Font.smallWhite"), false);
        addInput(initial, "", 1, 1, 6, 20);
        removeCommandKey(184, 65545);
        if (history.items.size() > 0) {
            removeCommandKey(182, 65671);
        }

        addCommandKey(13, 65543);
    }

    public final boolean handleCommand(int stringId, Object data) {
        if (super.handleCommand(stringId, data)) {
            return true;
        }

        switch (stringId) {
            case 65543:
            case 65548:
                Display.close(this);
                return true;
            case 65545:
                // The input gets the first chance at this key; only if it does not consume it is
                // the text validated and searched.
                if (input.handleEvent(65542, data)) {
                    return true;
                }

                if (validateInput()) {
                    String query = input.getText();
                    RequestFactory.searchByName(query, this);
                }

                return true;
            case 65671:
                String title = AppUtil.getPropertyById(182);
                HistoryPickerScreen picker = new HistoryPickerScreen(title, history, this);
                Display.show(picker);
                return true;
            case 65672:
                // Command 65672 carries the chosen history string back from the picker.
                String selected = (String) data;
                input.setText(selected);
                return true;
            default:
                return false;
        }
    }

    public final void onMessage(int id, TokenReader reader) {
        String query = input.getText();
        // Any reply is treated as success, with no check of its id, and the query is recorded
        // before the screen closes.
        history.add(query);
        String title = titleText;
        Display.close(this);
        MenuEntry entry = new MenuEntry(reader);
        ProfileScreen screen = new ProfileScreen(title, entry);
        Display.push(screen);
    }
}
