/*
 * Turns input events into address-entry actions. An event with value 46 and an AddressField
 * payload builds that field's city text plus the typed character, and passes it with the field's
 * index to the subclass's commitKey. Values 4 and 47 call the clear and back hooks. attach
 * registers this handler on a field and then has the subclass apply the field's text. The static
 * helpers move a field's pending street into its city and test for digit-only strings.
 */
package unnamed;

public abstract class AddressInputHandler implements InputListener {
    public final boolean accept(ActionEvent event) {
        String text = null;
        int key = event.action;
        if (event.value == 46) {
            if (event.payload != null && event.payload instanceof AddressField) {
                AddressField form;
                String city = (form = (AddressField) event.payload).getCity();
                text = city;
                // Action -1 or 0 carries no character, so the text stays the bare city. For
                // example, key 65 on city "Ab" gives "Ab" + 'A' = "AbA".
                if (key != -1 && key != 0) {
                    char typed = (char) key;
                    text = city + typed;
                }

                return this.commitKey(form.getIndex(), text);
            }
        } else if (event.value == 4) {
            this.onClear();
        } else if (event.value == 47) {
            this.onBack();
        }

        // Events with value 4 or 47 also return false, because onBack's result is ignored here.
        return false;
    }

    public final void attach(AddressField form) {
        form.addListener(this);
        this.applyText(form);
    }

    /**
     * Appends the form's pending completion (its street) to its city text, treating a null city as
     * empty, and then clears it. Returns false for a null form or an empty completion.
     */
    public static boolean appendPending(AddressField form) {
        if (form == null) {
            return false;
        } else {
            String pending;
            if ((pending = form.getStreet()) != null && pending.length() != 0) {
                String current;
                if ((current = form.getCity()) == null) {
                    current = "";
                }

                form.setCity(current + pending);
                form.setStreet((String) null);
                return true;
            } else {
                return false;
            }
        }
    }

    protected void onClear() {
    }

    protected boolean onBack() {
        return false;
    }

    protected abstract boolean commitKey(int index, String text);

    protected abstract void applyText(AddressField form);

    /**
     * Returns true for an empty string, since the loop never runs. Only ASCII '0' to '9' count:
     * "12a" stops at index 2 and returns false. A null text throws NullPointerException.
     */
    public static boolean isNumeric(String text) {
        boolean numeric = true;

        for (int i = 0; i < text.length(); ++i) {
            char ch;
            if ((ch = text.charAt(i)) < '0' || ch > '9') {
                numeric = false;
                break;
            }
        }

        return numeric;
    }
}
