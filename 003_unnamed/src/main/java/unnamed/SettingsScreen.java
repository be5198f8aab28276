/*
 * Form with two short text fields whose two commands send either a login request with both texts
 * or a stats request, with this screen listening for replies. Reply 53 marks the controller's
 * selection dirty, closes the form and shows the reply text as a notice; reply 55 only logs its
 * text.
 */
package unnamed;

public final class SettingsScreen extends FormScreen
    implements MessageListener
{
    private TextField nameField;
    private TextField valueField;

    public SettingsScreen()
    {
        Panel container   = new Panel();
        container.setBackground(new Spacer(1, 1, 1, 1));

        container.add(new ParentRef(AppUtil.getPropertyById(124), Resources.getFont("Font.smallWhite"), 0, true));

        this.nameField  = ItemFactory.addTextField(container, 0xc8, "", 6, 12);
        this.valueField = ItemFactory.addTextField(container, 0xc9, "", 6, 12);
        container.setFocus(nameField);

        ScrollPanel formPanel = new ScrollPanel(container, 0);
        formPanel.setBackground(new Spacer(1, 1, 1, 1));

        addDivider(ItemFactory.getCancelId(), 4, 1);

        setTitle(AppUtil.getPropertyById(170), Resources.getFont("Font.small3"), true);
        add(formPanel, new ValueFlag(0, true));
        setContent(formPanel);

        addCommandKey(170, 65652);
        addCommandKey(173, 65653);
        addCommandKey(13, 65543);
    }

    public final boolean handleCommand(final int keyCode, final Object obj)
    {
        switch(keyCode)
        {
        default: return false;

        // The focused field gets the command first; if it doesn't consume it, control falls
        // through to the refresh that 65548 also uses.
        case 65543:
            if(nameField.hasFocus()) {
                if(nameField.handleCommand(keyCode, obj)) {
                    return true;
                }
            } else if(valueField.hasFocus() &&
                      valueField.handleCommand(keyCode, obj)) {
                return true;
            }
            // fall through

        case 65548:
            Display.refresh(this);
            return true;

        case 65652:
            RequestFactory.login(this.nameField.getText(), this.valueField.getText(), this);
            return true;

        case 65653:
            RequestFactory.requestPixStats(1, this);
            return true;

        }
    }

    public final void onMessage(final int msgId, final TokenReader reader)
    {
        switch(msgId)
        {
        default: break;

        // The selection is marked dirty and the form popped before the notice is shown.
        case 53:
            Selection  selection = ((AppController) AppBase.instance).selection;
            selection.setDirty(true);
            Display.pop(this, false);
            String message = reader.readString();
            NoticeScreen.showNotice(message);
            break;

        case 55:
            MessageLog.append(reader.readString());
            break;
        }
    }

}
