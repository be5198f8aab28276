/*
 * On its first start, this builds LocalizedStrings from the MIDlet and shows a Form titled with
 * the application name, listing eight localized strings one per line. The form carries one exit
 * command, and its listener ends the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Start of the reader program: loads the localized strings for the chosen language and shows
 * them on a plain screen.
 */
public class wikimobileMidlet extends MIDlet implements CommandListener
{
	public LocalizedStrings strings;

	protected void startApp()
	{
		// The form is built only when strings is still null, so a start after a pause keeps the
		// screen already shown.
		if (strings == null)
		{
			strings = new LocalizedStrings(this);
			Form form = new Form(strings.appName);
			String[] shown = { strings.searchButton, strings.helpTitle, strings.aboutTitle,
					strings.changeLanguageTitle, strings.popularTitle, strings.myBookmarksTitle,
					strings.enterSearchTermsText, strings.loadingText };
			for (int i = 0; i < shown.length; i++)
			{
				form.append(shown[i] + "\n");
			}
			form.addCommand(new Command(strings.exitButtonLabel, Command.EXIT, 1));
			form.setCommandListener(this);
			Display.getDisplay(this).setCurrent(form);
		}
	}

	public void commandAction(Command c, Displayable d)
	{
		// The form carries only the exit command, so any command ends the MIDlet.
		notifyDestroyed();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
