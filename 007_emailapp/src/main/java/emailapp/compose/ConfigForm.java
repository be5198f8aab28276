/*
 * Builds a settings screen with four two-option choices, each mirroring a stored setting (1, 2, 3
 * and 9) read from MailStore. The constructor loads the stored values into both the fields and the
 * choices. refresh re-selects the choices from the fields and shows the form. On OK, commandAction
 * copies the selections into the fields and MailStore, saves, and returns to the screen given at
 * construction. Back returns without saving, and the next refresh overwrites any unsaved
 * selections from the fields.
 */
package emailapp.compose;

import emailapp.store.MailStore;
import emailapp.lang.Strings;
import emailapp.mailbox.AppContext;
import emailapp.screen.ScreenManager;
import emailapp.widget.CommandListener;
import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;
import emailapp.widget.Widget;

import javax.microedition.lcdui.Command;

public final class ConfigForm implements CommandListener {
    private CanvasForm form;
    private AppContext appContext;
    private FormItem setting1Choice;
    private FormItem setting2Choice;
    private FormItem setting3Choice;
    private FormItem setting9Choice;
    private int setting1Value = 0;
    private boolean setting2Enabled = false;
    private boolean setting3Enabled = false;
    private boolean setting9Enabled = false;
    /**
     * The commands and return screen are static, so each construction replaces them for all
     * instances. commandAction tells OK from Back by comparing identity with the current pair.
     */
    private static Command okCommand;
    private static Command backCommand;
    private static Object returnScreen;

    public ConfigForm(AppContext mainForm, Object screen, boolean standalone, String title) {
        returnScreen = screen;
        this.appContext = mainForm;
        this.form = new CanvasForm(this);
        // When not standalone, the form is reset and an image item is placed ahead of the title
        // label.
        if (!standalone) {
            this.form.reset();
            this.form.append(FormItem.createImage(this.form, 1115136, "", false));
        }
        this.form.setFocusable(false);
        this.setting1Value = MailStore.getSetting((short)1);
        // Settings 2 and 9 count as enabled when stored as 0, which matches choice index 0.
        // Setting 3 is the reverse and counts as enabled when stored as 1.
        this.setting2Enabled = MailStore.getSetting((short)2) == 0;
        this.setting3Enabled = MailStore.getSetting((short)3) == 1;
        this.setting9Enabled = MailStore.getSetting((short)9) == 0;
        FormItem item = FormItem.createLabel(this.form, title, 1);
        this.form.append(item);
        // Both options of every choice share the same pair of ids.
        int[] ids = new int[]{1117250, 1117251};
        this.setting1Choice = FormItem.createChoice(this.form, Strings.getMessage(10), 1, new String[]{Strings.getMessage(12), Strings.getMessage(13)}, ids);
        this.setting1Choice.setSelectedIndex(MailStore.getSetting((short)1), true);
        this.setting2Choice = FormItem.createChoice(this.form, Strings.getMessage(118), 1, new String[]{Strings.getMessage(195), Strings.getMessage(186)}, ids);
        this.setting2Choice.setSelectedIndex(MailStore.getSetting((short)2), true);
        this.setting3Choice = FormItem.createChoice(this.form, Strings.getMessage(113), 1, new String[]{Strings.getMessage(195), Strings.getMessage(186)}, ids);
        // Setting 3 maps stored 1 to index 0 and stored 0 to index 1, so its stored value is not
        // used as an index directly the way settings 1, 2 and 9 are.
        this.setting3Choice.setSelectedIndex(this.setting3Enabled ? 0 : 1, true);
        this.setting9Choice = FormItem.createChoice(this.form, Strings.getMessage(11), 1, new String[]{Strings.getMessage(195), Strings.getMessage(186)}, ids);
        this.setting9Choice.setSelectedIndex(MailStore.getSetting((short)9), true);
        this.form.append(this.setting1Choice);
        this.form.append(this.setting2Choice);
        this.form.append(this.setting3Choice);
        this.form.append(this.setting9Choice);
        okCommand = new Command(Strings.getMessage(189), 4, 1);
        backCommand = new Command(Strings.getMessage(176), 2, 1);
        this.form.setLeftCommand(okCommand);
        this.form.setRightCommand(backCommand);
    }

    public final void refresh() {
        this.setting1Choice.setSelectedIndex(this.setting1Value, true);
        // Index 0 always stands for enabled, whatever the stored encoding.
        this.setting2Choice.setSelectedIndex(this.setting2Enabled ? 0 : 1, true);
        this.setting3Choice.setSelectedIndex(this.setting3Enabled ? 0 : 1, true);
        this.setting9Choice.setSelectedIndex(this.setting9Enabled ? 0 : 1, true);
        ScreenManager.instance.show(this.form);
    }

    public final void commandAction(Command command, Widget item, CanvasForm source) {
        if (command == okCommand) {
            this.setting1Value = this.setting1Choice.getSelectedIndex();
            // Settings 1, 2 and 9 store the selected index itself. Setting 3 stores 1 for index 0
            // and 0 for index 1, matching how the constructor reads it.
            MailStore.setSetting((short)1, (int)(short)this.setting1Value);
            this.setting2Enabled = this.setting2Choice.getSelectedIndex() == 0;
            MailStore.setSetting((short)2, (int)(short)this.setting2Choice.getSelectedIndex());
            this.setting3Enabled = this.setting3Choice.getSelectedIndex() == 0;
            MailStore.setSetting((short)3, this.setting3Enabled ? 1 : 0);
            this.setting9Enabled = this.setting9Choice.getSelectedIndex() == 0;
            MailStore.setSetting((short)9, (int)(short)this.setting9Choice.getSelectedIndex());
            // Persisting happens once after all four writes, before leaving the screen.
            MailStore.saveSettings();
            this.appContext.show(returnScreen);
        } else if (command == backCommand) {
            this.appContext.show(returnScreen);
        }
    }

    public final Command[] getCommands(Widget widget) {
        // There are no per-item commands, so only the left and right commands set in the
        // constructor act.
        return new Command[0];
    }

    public final void handleItemChange(Widget widget) {
    }
}
