/*
 * Builds a scrolling form for editing a ChoiceEntry: the entry's image, a title field, a value
 * field, a checkbox and one focusable label per MenuItem. The submit command checks the title and
 * the chosen label, then sends the edit through RequestFactory with this screen as the reply
 * listener. onMessage handles that reply by updating the entry and closing the screen.
 */
package unnamed;

import java.util.Vector;

/**
 * Edit form for a ChoiceEntry with a title, a value, a checkbox and a list of MenuItem choices;
 * 65649 submits.
 */
public final class EntryEditScreen extends FormScreen
    implements MessageListener
{
    /**
     * Entry being edited; its width value is sent as the first submit argument, and its kind and
     * text change once the reply arrives.
     */
    private ChoiceEntry owner;
    private FocusManager entryList;
    private TextField titleField;
    private TextField valueField;
    private TextLabel enabledCheckBox;

    public EntryEditScreen(final ChoiceEntry entry, final Vector items)
    {
        owner = entry;
        Panel container = new Panel();
        container.setBackground(new Spacer(1, 1, 1, 1));

        // The cast to Entry reaches the image shown at the top, framed by a one-pixel border in
        // color 66.
        container.add(new IconItem(((Entry)entry).target, new ColorBorder(66, 1)));

        container.add(createLabel(203));

        titleField = new TextField("", 3, 30);
        container.add(titleField);
        container.setFocus(titleField);
        container.add(new SpacerItem(6, 6));

        container.add(createLabel(204));

        valueField = new TextField("", 0, 300);
        container.add(valueField);
        container.add(new SpacerItem(6, 6));

        enabledCheckBox = new TextLabel(AppUtil.getPropertyById(180), true);
        container.add(enabledCheckBox);
        container.add(new SpacerItem(6, 6));

        container.add(createLabel(205));

        // Tracks focus among the entry labels only; the focused label is the chosen MenuItem.
        entryList = new FocusManager();

        // Every element must be a MenuItem; each label keeps its MenuItem in data so
        // getSelectedEntry can map focus back to it.
        for(int indx = 0; indx < items.size(); indx++)
        {
            MenuItem pixEntry = (MenuItem)items.elementAt(indx);
            MessageLabel itemEntry   = new MessageLabel(pixEntry.name);
            itemEntry.data = pixEntry;
            container.add(itemEntry);
            entryList.add(itemEntry);
        }

        ScrollPanel formPanel = new ScrollPanel(container, 0);
        formPanel.setBackground(new Spacer(1, 1, 1, 1));

        addDivider(ItemFactory.getCancelId(), 4, 1);

        add(formPanel, new ValueFlag(0, true));
        setContent(formPanel);

        addCommandKey(17, 65542);
        addCommandKey(153, 65649);
        addCommandKey(13, 65543);
    }

    public final boolean handleCommand(final int commandCode, final Object obj)
    {
        switch(commandCode)
        {
        default: return false;

        case 65649:
            // A checked box needs permission 0x74 first; when that check fails the command is
            // still consumed and nothing is sent.
            boolean isMarkedHere = enabledCheckBox.isChecked();
            if(isMarkedHere) {
                AppController session = ((AppController) AppBase.instance);
                if(!session.checkPermission(0x74)) {
                    return true;
                }
            }

            MenuItem selectedEntry = getSelectedEntry();
            // Only the first failing check shows a message: a title error wins over a missing
            // choice, and the request goes out only when both pass.
            if(titleField.getError() != null)
                MessageLog.showMessage(0x83);
            else
            if(selectedEntry == null)
                MessageLog.showMessage(0x84);
            else
                RequestFactory.submitPixEdit(owner.width, selectedEntry.id, titleField.getText(), valueField.getText(), isMarkedHere, this);
            return true;

        case 65543:
            Display.refresh(this);
            return true;

        }
    }

    /**
     * Ignores every message but 14; the entry is marked before the screen is popped, and the
     * reply's string is read and added to the log.
     */
    public final void onMessage(final int messageId, final TokenReader reader)
    {
        if(messageId != 14) {
            return;
        }
        owner.setKind(1);
        owner.text = AppUtil.getPropertyById(106);
        String message = reader.readString();
        Display.pop(this, false);
        MessageLog.append(message);
    }

    /**
     * Returns null while no entry label holds focus, for example when items was empty.
     */
    private MenuItem getSelectedEntry()
    {
        MessageLabel current = (MessageLabel)entryList.focused;
        if(current == null) {
            return null;
        } else {
            return (MenuItem)current.data;
        }
    }

    private static Component createLabel(final int nameId)
    {
        ParentRef parentRef   = new ParentRef(AppUtil.getPropertyById(nameId), Resources.getFont("Font.small3"));
        parentRef.setColor(Resources.getColor(64));
        return parentRef;
    }
}
