package emailapp.compose;

import emailapp.lang.Strings;
import emailapp.store.MailboxList;
import emailapp.store.MailStore;
import emailapp.store.MessageStore;
import emailapp.mailbox.AppContext;
import emailapp.screen.ScreenManager;
import emailapp.sync.MailAccount;
import emailapp.util.StringUtil;
import emailapp.widget.CommandListener;
import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;
import emailapp.widget.LabelItem;
import emailapp.widget.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Builds the message view, the option lists and the dialog screens of the
 * application, and handles the commands issued on them.
 */
public final class MailScreenController implements CommandListener
{
	/** The store the shown message is read from. */
	private MessageStore store;

	/** Generic close command of the message view. */
	private Command closeCommand;

	/**
	 * Left and right commands of the check box dialogs.
	 */
	private Command saveCommand, cancelCommand;

	/** Check box of the flag confirmation dialogs. */
	private FormItem choiceField = null;

	/** The choice field of the toggle dialog. */
	private FormItem groupField = null;

	/** The main application object. */
	private AppContext navigator = null;

	/** The kind of screen currently handled: 0 message view, 1 and 3 option lists, 2 toggle, 5 confirmation, 6 code. */
	private int screenMode;

	/** The object the current screen was opened for. */
	private Object account = null;

	/** The timeout of the limited forms. */
	private static short defaultLimit = (short)2500;

	/** Message view commands. */
	private Command firstCommand, secondCommand, thirdCommand, optionsCommand, openCommand, unreadCommand;

	/** Commands to load more or less text, and to switch the address display. */
	private Command expandCommand, collapseCommand, toggleCommand;

	/**
	 * The item to start at when the message view is loaded.
	 */
	private Widget firstItem;

	/**
	 * The id of the message shown.
	 */
	private String address;

	/** Flag set after content has gone through initial load. */
	private boolean loaded = false;

	/** The address display mode: 0: not yet chosen, 1: address lists, 2: one-line summary. */
	public short mode = (short)0;

	/**
	 * The load-previous and load-more buttons, the search caption, and the button the caption will
	 * replace.
	 */
	private FormItem headerItem, footerItem, searchItem, pendingItem;

	/** The current content loaded region. */
	private int viewFirst, viewLast;

	/* Code entry commands. */
	private static Command backCommand, okCommand;

	/* Inputs: current mail account. */
	private static MailAccount currentAccount;

	/** Inputs: return arguments when done. */
	private Object[] returnArgs;

	/* Inputs: current storage ID. */
	private static int currentId;

	/** The shared text field to enter the code into. */
	private static FormItem codeField;

	/** Required code length. */
	private static int codeLength = 6;

	/** The shared picker of the value editor. */
	private static FormItem pickerField;

	/**
	 * Text field of the value editor.
	 */
	private static FormItem valueField;

	/**
	 * Apply and cancel commands of the value editor.
	 */
	private static Command applyCommand, cancelValueCommand;

	/* Local UI elements. */

	private Command selectCommand;

	/** List field of the main options. */
	private FormItem listField = null;

	/**
	 * Left command of the toggle dialog.
	 */
	private Command sendCommand;

	/**
	 * @param nav The main application object.
	 */
	public MailScreenController(AppContext nav)
	{
		navigator = nav;
	}

	/**
	 * Builds a standard-layout screen with a centered icon at the top and
	 * the text below.<p/>
	 * @param imageId The icon to show, or -1 for none.
	 * @param label The text to show.
	 * @param listener The {@link CommandListener} to listen to interaction on
	 * this screen.
	 * @param formatted <code>true</code> to lay the text out as formatted items.
	 * @param minimal <code>true</code> to omit the title image and the label.
	 * @param windowed <code>true</code> for full screen.
	 * @return <code>Form</code> object.
	 */
	private static CanvasForm buildForm
	(
		int imageId, String label, CommandListener listener,
		boolean formatted, boolean minimal, boolean windowed
	)
	{
		CanvasForm form = new CanvasForm(listener);

		if (imageId == 1114672 || imageId == 1114673 || imageId == 1114674)
		{
			form.clearLayout();
		}

		form.setFullScreen(windowed);

		form.fullScreen = windowed;

		// Only non-minimal forms get the title image and hide the label.
		if (!minimal)
		{
			form.reset();
			form.append(FormItem.createImage(form, 1115136, "", false));
		}

		if (!minimal)
		{
			form.setLabelVisible(false);
		}

		if (imageId > -1)
		{
			FormItem icon;
			// append the icon
			icon = FormItem.createImage(form, imageId, "", true);

			// center the icon within a band of 70 pixels
			int topSpace = Math.max(0, (70 - StringUtil.getFont(imageId).getHeight()) / 2);

			form.append(FormItem.newSpacer(form, topSpace, true));
			form.append(icon);
			form.append(FormItem.newSpacer(form, topSpace, true));
		}

		// Plain text goes in as a single item; formatted text is split into items after the fill
		// prefix.
		if (!formatted)
		{
			form.addItems(FormItem.createItems(form, label, false,
				false, -1, false, 0, false
			), true);

			return form;
		}

		StringBuffer sb = new StringBuffer();

		StringUtil.fillBuffer(sb, '\ue003', (short)0);
		sb.append(StringUtil.toText(label.toCharArray(), true));

		Widget[] text = StringUtil.appendTextItems(form,
			sb.toString().toCharArray(), false, false, CanvasForm.ALIGN_LEFT
		);

		form.addItems(text, true);

		return form;
	}

	/**
	 * Builds a full screen form with icon and plain text.
	 * @param imageId The header icon.
	 * @param label The plain text to display.
	 * @param listener The {@link CommandListener} to listen to interaction on
	 * this screen.
	 * @param retVal The result values.
	 * @return The form.
	 */
	public static CanvasForm openForm
	(
		int imageId, String label, CommandListener listener, Object[] retVal
	)
	{
		CanvasForm form = buildForm(imageId, label, listener, false, true, true);

		form.setLayout(CanvasForm.LAYOUT_PLAIN);

		form.setResult(retVal);

		return form;
	}

	/**
	 * Builds a form with title image, icon and plain text.
	 * @param imageId The header icon.
	 * @param label The plain text to display.
	 * @param listener The {@link CommandListener} to listen to interaction on
	 * this screen.
	 * @param retVal The result values.
	 * @return The form.
	 */
	public static CanvasForm createBareForm
	(
		int imageId, String label, CommandListener listener, Object[] retVal
	)
	{
		CanvasForm form = buildForm(imageId, label, listener, false, false, false);

		form.setLayout(CanvasForm.LAYOUT_PLAIN);

		form.setResult(retVal);

		return form;
	}

	/**
	 * Builds a full screen form with icon and plain text that closes after
	 * the default timeout.
	 * @param imageId The header icon.
	 * @param label The plain text to display.
	 * @param listener The {@link CommandListener} to listen to interaction on
	 * this screen.
	 * @param retVal The result values.
	 * @return The form.
	 */
	public static CanvasForm createLimitedForm
	(
		int imageId, String label, CommandListener listener, Object[] retVal
	)
	{
		CanvasForm form = buildForm(imageId, label, listener, false, true, true);

		form.setTimeout(defaultLimit);

		form.setResult(retVal);

		return form;
	}

	/**
	 * Builds a locked standard-layout screen with a left and a right command.
	 * @param label The text to show.
	 * @param left The left command.
	 * @param right The right command.
	 * @param listener The {@link CommandListener} to listen to interaction on
	 * this screen.
	 * @param imageId The icon to show, or -1 for none.
	 * @param formatted <code>true</code> to lay the text out as formatted items.
	 * @param minimal <code>true</code> to omit the title image and the label.
	 * @param windowed <code>true</code> for full screen.
	 */
	public static CanvasForm createCommandForm
	(
		String label, Command left, Command right, CommandListener listener,
		int imageId, boolean formatted, boolean minimal, boolean windowed
	)
	{
		CanvasForm form = buildForm
		(
			imageId, label, listener, formatted, minimal, windowed
		);

		form.setLocked(true);

		form.setLeftCommand(left);
		form.setRightCommand(right);

		return form;
	}

	/**
	 * Builds a locked form with formatted text and both command keys.
	 */
	public static CanvasForm createDefaultForm
	(
		String label, CommandListener listener,
		Command left, Command right, int imageId
	)
	{
		return createCommandForm(label, left, right,
			listener, imageId, true, false, false
		);
	}

	/**
	 * Builds a form with a text and a check box list.
	 * @param barLabel The text to display above the list.
	 * @param itemLabels The list item texts.
	 * @param checked <code>true</code> to check the first item.
	 * @param leftLabel The label of the left command.
	 * @param right The right command.
	 * @param listener The {@link CommandListener} to listen to commands.
	 * @param imageId The icon to show, or -1 for none.
	 * @param minimal <code>true</code> to omit the title image and the label.
	 * @return The form at index 0, the list at index 1, the left command
	 * at index 2.
	 */
	private static Object[] buildChoiceForm
	(
		String barLabel, String[] itemLabels,
		boolean checked, String leftLabel,
		Command right,
		CommandListener listener, int imageId,
		boolean minimal
	)
	{
		CanvasForm form = buildForm(imageId, barLabel, listener, true, minimal, true);

		FormItem choice = FormItem.createChoice
		(
			form, null, 2,
			itemLabels,
			new int[] {1117248, 1117249}
		);

		if (checked)
			choice.setSelectedIndex(0, true);

		form.append(choice);

		Command completeCommand = form.setLeftCommand
		(
			form.createCommand(leftLabel)
		);

		form.setRightCommand(right);

		return new Object[]{form, choice, completeCommand};
	}

	/**
	 * Builds the header part of the message view: sender, subject, date and
	 * recipients.
	 * @param messageId The id of the message in the store.
	 * @param header The subject.
	 * @param title The text shown below the subject.
	 * @param who The object the view is opened for.
	 * @param show <code>true</code> to show the form.
	 * @param newStore The message store to use.
	 * @return The assembled form.
	 */
	public final CanvasForm buildMessageView(String messageId,
		String header, String title, Object who, boolean show,
		MessageStore newStore
	)
	{
		store = newStore;

		String senderName = store.senderName(messageId);
		String senderAddress = store.senderAddress(messageId);

		Vector recipients = store.recipients(messageId);
		Vector recipientNames = store.recipientNames(messageId);

		// The id must exist in the store. Its index is used directly on the per-message arrays
		// below, and an index of -1 throws ArrayIndexOutOfBoundsException.
		int index = store.indexOf(messageId);

		Vector toAddrs = store.toAddresses[index];
		Vector toNames = store.toNames[index];
		String toMore = store.toTruncated[index] ? "..." : "";

		Vector ccAddrs = store.ccAddresses[index];
		Vector ccNames = store.ccNames[index];
		String ccMore = store.ccTruncated[index] ? "..." : "";

		// begin the form
		CanvasForm form = new CanvasForm(this);

		form.setLocked(false);
		form.setFullScreen(true);

		form.setLayout(CanvasForm.LAYOUT_INFO);

		Widget focusedItem;

		if ((focusedItem = (FormItem)form.getSelectedItem()) != null)

			focusedItem.setFocused(true);

		// Marks this as the message view for handleCommand, getCommandsFor and buildSearchBar.
		// loaded stays false until buildAttachmentList has run.
		screenMode = 0;

		address = messageId;

		account = who;

		loaded = false;

		firstItem = null;

		LabelItem label;

		label = FormItem.newLabel(form, Strings.getMessage(119), false, false,
			0x2020A0, false, false
		);

		form.append(label);

		// sender name and address
		Vector senderNames = new Vector(), senderAddrs = new Vector();

		senderAddrs.addElement(senderAddress);

		senderNames.addElement(senderName);

		appendAddresses(senderNames, senderAddrs, form,
			label,
			true
		);

		senderAddrs.removeAllElements();

		senderNames.removeAllElements();

		label = FormItem.newLabel(form, Strings.getMessage(138), false, false,
			0x2020A0, false, false
		);

		form.append(label);

		appendWrappedText(form,
			StringUtil.isEmpty(header) ? " " : header,
			label
		);

		Widget anchor = FormItem.newLabel(form, Strings.getMessage(133), false, false,
			0x2020A0, false, false
		);

		form.append(anchor);

		appendWrappedText(form, title, anchor);

		// choose the display mode on first display
		if (mode == 0)
		{
			if (toNames.size() > 0 && toAddrs.size() > 0
				&& !StringUtil.isEmpty(MailStore.joinPairs(toAddrs, toNames)))

				mode = 2;

			if (mode == 0 && ccNames.size() > 0 && ccAddrs.size() > 0
				&& !StringUtil.isEmpty(MailStore.joinPairs(ccAddrs, ccNames)))

				mode = 2;
		}

		boolean focusSet = false;

		// show the address lists
		if (mode == 1)
		{
			if (toNames.size() > 0 && toAddrs.size() > 0)
			{
				label = FormItem.newLabel(form, Strings.getMessage(137),
					false, false, 0x2020A0, false, false
				);

				form.append(label);

				Widget added;

				if ((added = appendAddresses(toNames, toAddrs,
					form, label, false)) != null)

					anchor = added;

				// Without an earlier start item, the view starts at the to list, or at the last
				// label if nothing was added.
				firstItem = anchor;

				focusSet = true;

				appendWrappedText(form, toMore, added);
			}

			if (ccNames.size() > 0 && ccAddrs.size() > 0)
			{
				label = FormItem.newLabel(form, Strings.getMessage(115),
					false, false, 0x2020A0, false, false
				);

				form.append(label);

				Widget added;

				if ((added = appendAddresses(ccNames, ccAddrs,
					form, label, false)) != null)

					anchor = added;

				// only set the start item if not set previously
				if (!focusSet)

					firstItem = anchor;

				focusSet = true;

				appendWrappedText(form, ccMore, added);
			}
		}

		// show one-line summaries
		else if (mode == 2)
		{
			String niceAddrs;

			if (toNames.size() > 0 && toAddrs.size() > 0
				&& !StringUtil.isEmpty(niceAddrs = MailStore.joinPairs(toAddrs, toNames)))
			{
				label = FormItem.newLabel(form, Strings.getMessage(137),
					false, false, 0x2020A0, false, false
				);

				form.append(label);

				// The width left beside the label, less one pixel. For example, width 240, margin
				// 4 and a label of 40 leave 195.
				LabelItem line = FormItem.newLabel(form, CanvasForm.truncate(niceAddrs,
					form.getWidth() - form.getMargin() -
						FormItem.measure(label, null) - 1
					),
					false, true, 0, false, false
				);

				focusSet = false;

				form.append(line);
			}

			String otherAddrs;

			if (ccNames.size() > 0 && ccAddrs.size() > 0
				&& !StringUtil.isEmpty(otherAddrs = MailStore.joinPairs(ccAddrs, ccNames)))
			{
				label = FormItem.newLabel(form, Strings.getMessage(115),
					false, false, 0x2020A0, false, false
				);

				form.append(label);

				form.append(FormItem.newLabel(form,
					CanvasForm.truncate(otherAddrs,
						form.getWidth() - form.getMargin() -
							FormItem.measure(label, null) - 1
					),
					false, true, 0, false, false
				));
			}
		}

		int size;

		// list the recipients, falling back to their names or a generic label
		if (recipients != null && (size = recipients.size()) > 0)
		{
			StringBuffer sb = new StringBuffer(size);

			for (int i = 0; i < size; i ++)
			{
				String name;

				if ((name = (String)recipients.elementAt(i)) != null
					&& name.length() > 0)

					sb.append(name + (i == size - 1 ? "" : ","));

				else
				{
					String alt;

					// Names are used only when there is one per recipient, so their indices match.
					// An empty entry falls back to the name in <>, or else to message 200.
					if (recipientNames != null
						&& recipientNames.size() == size
						&& (alt = (String)recipientNames.elementAt(i)) != null
						&& alt.length() > 0)

						sb.append("<" + alt + ">" +
							(i == size - 1 ? "" : ",")
						);

					else
						sb.append
						(
							Strings.getMessage(200) +
							(i == size - 1 ? "" : ",")
						);
				}
			}

			// The icon and the line are added only if some text was built. The icon becomes the
			// start item only when no address list set one.
			if (sb.length() > 0)
			{
				Widget icon = FormItem.createImage(form, 1049291, "", true);

				((FormItem)icon).setColumns(4);

				icon.invalidate(false);

				if (!focusSet)

					firstItem = icon;

				form.append(icon);

				appendWrappedText(form, sb.toString(), icon);
			}

			sb.setLength(0);
		}

		form.append(FormItem.newSeparator(form, "-"));

		form.setDefaultItem(null);

		if (show)

			ScreenManager.instance.show(form);

		return form;
	}

	/**
	 * Appends addresses to the form, each shown with its name if known and
	 * separated by <code>;</code>.
	 * @param names The values set on the appended items.
	 * @param addrs The display texts, used if not empty.
	 * @param form The form to append to.
	 * @param anchor The item the segments are attached to.
	 * @param useMail <code>true</code> to add the value in <code>&lt;&gt;</code>
	 * if the setting for it is on.
	 * @return The first item that received a value.
	 */
	private static Widget appendAddresses
	(
		Vector names, Vector addrs,
		CanvasForm form, Widget anchor,
		boolean useMail
	)
	{
		Widget ret = null, cursor = null;

		// Entries beyond the shorter of the two vectors are ignored. When cap is 0 nothing is
		// added and null is returned.
		int cap = Math.min(names.size(), addrs.size());

		Vector blocks = new Vector();

		int i = 0;

		// The anchor is placed at index 0 so the first segment attaches to it. It is removed
		// before adding because it is already on the form.
		blocks.addElement(anchor);

		int settings = 0;

		String env;

		// The setting is read from setting 0 of the current level. An empty value leaves 0, and a
		// non-numeric value throws NumberFormatException.
		if (!StringUtil.isEmpty(env = MailStore.getField(
			MailStore.getActiveId(), 0)))

			settings = Integer.parseInt(env);

		for (int idx = 0; idx < cap; idx ++)
		{
			String text;

			String addr = (String)addrs.elementAt(idx);
			String who = (String)names.elementAt(idx);

			// The value is added in <> only when useMail is set and flag 16 of the settings reads
			// "1".
			if ("1".equals(MailStore.getSetting(settings, (short)16)) && useMail)
			{
				text = StringUtil.isEmpty(addr) ? who
					: addr + " <" + who + ">";
			}
			else
			{
				text = StringUtil.isEmpty(addr) ? who : addr;
			}

			FormItem.addSegment(form, blocks, CanvasForm.ALIGN_LEFT,
				text, true, -1,
				idx == cap - 1,
				false, false, 0, false,
				form.getWidth(),
				'\ue001', idx == 0
			);

			// set the value on every segment added so far
			for (; i < blocks.size(); i ++)
			{
				(cursor = (Widget)blocks.elementAt(i)).setText(who);

				if (ret == null)

					ret = cursor;
			}

			// A ';' segment separates entries. The last entry's block receives focus instead.
			if (idx != cap - 1)

				FormItem.addSegment(form, blocks, CanvasForm.ALIGN_LEFT,
					String.valueOf(';'), false, 0, false,
					false, false,
					0, true, form.getWidth(),
					'\0', true
				);

			else

				cursor.setFocused(true);
		}

		// now is time to append all items in one shot
		blocks.removeElementAt(0);

		Widget array[] = new Widget[blocks.size()];

		blocks.copyInto(array);

		form.addItems(array, true);

		blocks.removeAllElements();

		return ret;
	}

	/**
	 * Appends the text word by word to the form.
	 * @param form The form to append to.
	 * @param text The text.
	 * @param anchor The item the segments are attached to.
	 */
	private static void appendWrappedText(CanvasForm form, String text, Widget anchor)
	{
		Vector blocks = new Vector();

		blocks.addElement(anchor);

		String[] parts = StringUtil.split(text, ' ', true);

		// A null split result adds nothing, but the anchor is still removed from the vector below.
		if (parts != null)

		for (int idx = 0; idx < parts.length; idx ++)

			FormItem.addSegment(form, blocks, CanvasForm.ALIGN_LEFT,
				parts[idx], false, 0,
				idx == parts.length - 1,
				false, false,
				0, true, form.getWidth(),
				'\0', false
			);

		// now is time to append all items in one shot
		blocks.removeElementAt(0);

		Widget array[] = new Widget[blocks.size()];

		blocks.copyInto(array);

		form.addItems(array, true);

		blocks.removeAllElements();
	}

	/**
	 * Returns the id of the message shown.
	 * @return The string.
	 */
	public final String getAddress() { return address; }

	/**
	 * Shows or replaces the search caption and gives it focus.
	 * @param searchLabel The caption text.
	 * @param form The form to add the caption to.
	 * @return The form, or <code>null</code> if not in the message view or
	 * the form is <code>null</code>.
	 */
	public final CanvasForm buildSearchBar(String searchLabel, CanvasForm form)
	{
		if (screenMode != 0 || form == null)

			return null;

		// A previous caption is replaced, never added twice.
		if (searchItem != null)

			form.removeItem(searchItem);

		searchItem = FormItem.newCaption(form, (short)0, searchLabel);

		searchItem.enabled = true;

		// With a pending load button, the caption takes its place and the button is removed.
		if (pendingItem == null)

			form.append(searchItem);

		else
		{
			form.addPair(searchItem, pendingItem);

			form.removeItem(pendingItem);
		}

		form.focus(searchItem);

		form.setCyclic(true);

		ScreenManager.instance.show(form);

		return form;
	}

	/**
	 * Returns the currently active search field, if any.
	 * @return The object, may be <code>null</code>.
	 */
	public final FormItem getSearchField() { return searchItem; }

	/**
	 * Determines if the message was loaded.
	 * @return <code>true</code> if the body is set.
	 */
	public final boolean isLoaded() { return loaded; }

	/**
	 * Determines if the search field has currently been set.
	 * @return <code>true</code> if the field has been shown.
	 */
	public final boolean hasSearchField() { return searchItem != null; }

	/**
	 * Appends the loaded text parts and the commands of the message view.
	 * @param enters <code>false</code> to add the button to load the
	 * previous part.
	 * @param position 1: the last part is new, -1: all parts but the first
	 * are new, 0: the view is shown from the start.
	 * @param attachments The text parts.
	 * @param complete <code>true</code> if nothing remains to load.
	 * @param remaining The number of bytes not loaded.
	 * @param loadStart The start of the loaded part of contents.
	 * @param loadEnd The end of the loaded part.
	 * @param appender The form to append to.
	 * @return The form, or <code>null</code> if <code>appender</code> is
	 * <code>null</code>.
	 */
	public final CanvasForm buildAttachmentList
	(
		boolean enters, int position, Vector attachments,
		boolean complete, int remaining,
		int loadStart, int loadEnd,
		CanvasForm appender
	)
	{
		if (appender == null)

			return null;

		// store the loaded region for later reference
		viewFirst = loadStart;

		viewLast = loadEnd;

		// The rebuilt content drops the caption reference, so hasSearchField is false until
		// buildSearchBar runs again.
		searchItem = null;

		if (!enters)
		{
			collapseCommand = appender.createCommand(Strings.getMessage(123));

			headerItem = FormItem.createItem(
				appender, new String[]{Strings.getMessage(123)},
				new int[]{1115680},
				new int[]{2, 0},
				false,
				false,
				(short)4
			);

			appender.append(headerItem);
		}

		StringBuffer buffer = new StringBuffer();

		StringBuffer bottom = null;

		String text, indexed;

		// Position 1 puts every part but the last on top and the last below. For example, with
		// parts 0..2, parts 0 and 1 are on top and part 2 is below. Position -1 puts only part 0
		// on top and the rest below.
		if (position == 1)
		{
			for (int i = 0; i < attachments.size() - 1; i += 1)

				buffer.append((String)attachments.elementAt(i));

			if (attachments.size() - 1 >= 0)

				bottom = new StringBuffer
				(
					(String)attachments.elementAt(attachments.size() - 1)
				);
		}
		else if (position == -1)
		{
			if (attachments.elementAt(0) != null)

				buffer.append((String)attachments.elementAt(0));

			// concatenate the rest of the attachments
			bottom = new StringBuffer();

			for (int i = 1; i < attachments.size(); i += 1)

				bottom.append((String)attachments.elementAt(i));
		}
		else
			for (int i = 0; i < attachments.size(); i += 1)

				buffer.append((String)attachments.elementAt(i));

		indexed = buffer.toString();

		buffer.setLength(0);

		if (!StringUtil.isEmpty(indexed))
		{
			StringBuffer part = new StringBuffer();

			StringUtil.fillBuffer(part, '\ue003', (short)0);

			part.append(StringUtil.toText(indexed.toCharArray(), true));

			Widget[] items = StringUtil.appendTextItems(appender,
				part.toString().toCharArray(),
				false, false,
				CanvasForm.ALIGN_LEFT
			);

			appender.addItems(items, false);

			// Position 1 focuses the last item before the new part, and position -1 focuses the
			// first new item (see the bottom block). Position 0 starts at the item chosen by
			// buildMessageView.
			if (position == 1 || position == -1)

				appender.focus(items[items.length - 1]);

			else if (position == 0 && this.firstItem != null)

				appender.setStartItem(this.firstItem);

			part.setLength(0);
		}

		if (bottom != null)
		{
			text = bottom.toString();

			bottom.setLength(0);

			if (!StringUtil.isEmpty(text))
			{
				StringBuffer part = new StringBuffer();

				StringUtil.fillBuffer(part, '\ue003', (short)0);

				part.append(StringUtil.toText(text.toCharArray(), true));

				Widget[] items = StringUtil.appendTextItems(appender,
					part.toString().toCharArray(),
					false, false,
					CanvasForm.ALIGN_LEFT
				);

				appender.addItems(items, false);

				if (position == -1)

					appender.focus(items[0]);

				part.setLength(0);
			}
		}

		loaded = true;

		closeCommand = appender.setRightCommand(CanvasForm.backCommand);

		this.optionsCommand = appender.setLeftCommand(appender.createCommand(Strings.getMessage(Strings.MSG_OPTIONS)));

		this.firstCommand = appender.setLeftCommand(appender.createCommand(Strings.getMessage(163)));

		this.secondCommand = appender.setLeftCommand(appender.createCommand(Strings.getMessage(164)));

		this.thirdCommand = appender.setLeftCommand(appender.createCommand(Strings.getMessage(158)));

		this.unreadCommand = appender.setLeftCommand(appender.createCommand(Strings.getMessage(Strings.messageIds30)));

		// The toggle command appears only once a mode is chosen. Its label is 159 while lists are
		// shown and 161 for summaries.
		if (this.mode != 0)
		{
			String label = Strings.getMessage(161);

			if (this.mode == 1)

				label = Strings.getMessage(159);

			this.toggleCommand = appender.setLeftCommand(appender.createCommand(label));
		}

		// && binds tighter than ||, so the details command is left out only when viewFirst is 1
		// and viewLast is 3, 4 or 5. For example, region 1..4 gets no details command, while 1..2
		// or 2..4 does.
		if (viewFirst != 1 || viewLast != 3 && viewLast != 5 && viewLast != 4)

			this.openCommand = appender.setLeftCommand(appender.createCommand(Strings.getMessage(Strings.MSG_DETAILS)));

		// The load-more button is added only when content remains and at least 1024 bytes are
		// left. With 1023 bytes remaining, no button is shown.
		boolean below = !complete && remaining >= 1024;

		if (below)
		{
			this.expandCommand = appender.createCommand(Strings.getMessage(116));

			this.footerItem = FormItem.createItem(
				appender, new String[]{Strings.getMessage(116)},
				new int[]{1115681},
				new int[]{2, 0},
				false,
				false,
				(short)4
			);

			appender.append(this.footerItem);
		}

		appender.setDefaultItem(null);

		return appender;
	}

	/**
	 * Builds the code entry form.
	 * @param listener The {@link CommandListener} to listen to interaction on
	 * this screen.
	 * @param screenId The storage ID, or <code>-1</code>.
	 * @param appgr The account the code is for, may be <code>null</code>.
	 * @param retVal The arguments to restore when cancelled.
	 * @return The form.
	 */
	public final CanvasForm buildCodeEntry
	(
		CommandListener listener, int screenId,
		MailAccount appgr,
		Object itemObj,
		Object[] args,
		Object[] retVal
	)
	{
		// The account, storage ID, fields and commands are static, so a second code entry replaces
		// the first one's state.
		screenMode = 6;

		returnArgs = retVal;

		currentId = screenId;

		currentAccount = appgr;

		CanvasForm form = new CanvasForm(listener);

		account = null;

		form.clearLayout();

		codeField = FormItem.newCodeField
		(
			form,
			Strings.getMessage(Strings.MSG_CODE), "",
			codeLength
		);

		codeField.enabled = false;

		form.append(codeField);

		form.append(FormItem.newLabel(form,
			Strings.getMessage(199),
			false, true, 0, true, false
		));

		form.append(FormItem.createImage(form, 1116416, "", true));

		okCommand = new Command(Strings.getMessage(178), Command.OK, 1);

		backCommand = new Command(Strings.getMessage(176), Command.BACK, 1);

		form.setLeftCommand(okCommand);

		form.setRightCommand(backCommand);

		return form;
	}

	/**
	 * Builds a form to edit the stored value of an account.
	 * @param listener The {@link CommandListener} to listen to interaction on
	 * this screen.
	 * @param owner The {@link MailAccount}.
	 * @return The form.
	 */
	public final CanvasForm buildValueEditor
	(
		CommandListener listener, Object owner,
		boolean initialize
	)
	{
		CanvasForm form = new CanvasForm(listener);

		account = owner;

		form.clearLayout();

		form.setLocked(false);

		int index = MailStore.accountIndex(((MailAccount)account).getId());

		String origValue;

		// An empty label is replaced by the placeholder, which then becomes the field's initial
		// text.
		if ((origValue = MailStore.accountLabel(((MailAccount)account).getId())).length() == 0)

			origValue = Strings.getMessage(Strings.MSG_NO_LABEL);

		String[] option = new String[]{Strings.getMessage(136), Strings.getMessage(135)};

		int[] optionIcons = new int[]
		{
			1117250, 1117251
		};

		pickerField = FormItem.createChoice
		(
			form, Strings.getMessage(134),
			1, option,
			optionIcons
		);

		// The stored index of the account preselects the picker.
		pickerField.setSelectedIndex(index, true);

		valueField = FormItem.createTextArea
		(
			form, Strings.getMessage(124), origValue,
			138412032, 256, 5
		);

		valueField.commit();

		form.append(pickerField);
		form.append(valueField);

		applyCommand = new Command(Strings.getMessage(189), Command.OK, 1);
		cancelValueCommand = new Command(Strings.getMessage(176), Command.BACK, 1);

		form.setLeftCommand(applyCommand);
		form.setRightCommand(cancelValueCommand);

		return form;
	}

	/**
	 * Builds the panel that shows the logo and the application name.
	 * @param listener The {@link CommandListener} to listen to interaction with
	 * the screen.
	 * @return The form.
	 */
	public static CanvasForm buildInfoForm(CommandListener listener, boolean isSelf)
	{
		CanvasForm screen = new CanvasForm(listener);

		screen.reset();

		screen.append(FormItem.createImage(screen, 1118976, "", true));

		screen.append(FormItem.newSpacer(screen, 14, true));

		screen.append(FormItem.createImage(screen, 1114368, "", true));

		StringBuffer text = new StringBuffer(Strings.getMessage(108));

		text.append(MailStore.appName);

		screen.addItems(FormItem.createItems(screen, text.toString(),
			false,
			true,
			-1,
			false,
			0,
			false
		),

		true);

		screen.setLayout(CanvasForm.LAYOUT_PLAIN);

		return screen;
	}

	/**
	 * Builds and shows a list of options.
	 * @param item The {@link MailAccount} the options are read from.
	 * @param type 1 for the current options, 3 for the selection.
	 */
	private void showOptionList
	(
		Object item, int type, int config, String id
	)
	{
		CanvasForm screen = new CanvasForm(this);

		account = item;

		screen.setLocked(false);

		screenMode = type;

		selectCommand = screen.createCommand(Strings.getMessage(190));

		screen.setLeftCommand(selectCommand);

		screen.setRightCommand(CanvasForm.closeCommand);

		String[] items, values = null;

		items = new String[]
		{
			Strings.getMessage(173),
			Strings.getMessage(172)
		};

		if (type == 1)
		{
			MailboxList mailVector;

			// Without a current entry the list is not shown at all.
			if ((mailVector = ((MailAccount)item).getMessage()) == null)

				return;

			items = mailVector.getOptions();

			String[] listValues = mailVector.getValues();

			short select = (short)mailVector.getIndex();

			// The list field is built for each screen with the current values, then the selection
			// is updated.
			listField = FormItem.createChoice(screen, listValues, 1116705, 1116704);

			screen.append(listField);

			screen.ensureVisible(listField);

			listField.setSelectedIndex(select);
		}

		else if (type == 3)
		{
			MailboxList vector = ((MailAccount)item).getMessage();

			if (vector == null)

				return;

			items = vector.getLabels();

			values = vector.getValues();
		}

		FormItem defItem = null, anyItem = null;

		for (int i = 0; items != null && i < items.length; i += 1)
		{
			Widget object;

			object = FormItem.createItem
			(
				screen, new String[]{items[i]}, new int[]{-1},
				new int[]{0},
				false,
				false,
				(short)4
			);

			// Values are used as button texts only when there is one per label; the select handler
			// looks entries up by this text.
			if (type == 3 && values != null && values.length == items.length)

				object.setText(values[i]);

			else

				object.setText(items[i]);

			// The first button becomes the default item.
			if (i == 0)
				defItem = (FormItem)object;

			if (i == 0)
				anyItem = (FormItem)object;

			screen.append(object);
		}

		if (anyItem != null)

			screen.setDefaultItem(anyItem);

		else if (defItem != null)

			screen.setDefaultItem(defItem);

		ScreenManager.instance.show(screen);
	}

	/**
	 * Builds and shows the list of the current options.
	 * @param item The main {@link MailAccount}.
	 */
	public final void showMainOptions(Object item)
	{
		showOptionList(item, 1, 0, null);
	}

	/**
	 * Shows a dialog with a two-way choice.
	 * @param owner The object the dialog is opened for.
	 * @param state <code>true</code> to preselect the first choice.
	 */
	public final void showToggleDialog(Object owner, boolean state)
	{
		CanvasForm form = new CanvasForm(this);

		account = owner;

		screenMode = 2;

		form.setLocked(false);

		String[] option = new String[]
		{
			Strings.getMessage(173),
			Strings.getMessage(172)
		};

		int[] optionIcons = new int[] {1117250, 1117251};

		groupField = FormItem.createChoice
		(
			form, Strings.getMessage(128), 1,
			option, optionIcons
		);

		// true selects index 0, false selects index 1.
		groupField.setSelectedIndex(state ? 0 : 1, true);

		form.append(groupField);
		sendCommand = form.createCommand(Strings.getMessage(187));
		form.setLeftCommand(sendCommand);

		form.setRightCommand(CanvasForm.closeCommand);

		ScreenManager.instance.show(form);
	}

	/**
	 * Builds and shows the list of the selection options.
	 * @param item The main {@link MailAccount}.
	 */
	public final void showPickOptions(Object item)
	{
		showOptionList(item, 3, 0, null);
	}

	/**
	 * Shows a confirmation dialog with a check box that is stored as flag 9.
	 * @param owner The object the dialog is opened for.
	 * @param isForce First value passed on when confirmed.
	 * @param multiSelect Second value passed on when confirmed.
	 */
	public final void showConfirmation
	(
		Object owner, boolean isForce, boolean multiSelect
	)
	{
		account = owner;

		screenMode = 5;

		cancelCommand = new Command(Strings.getMessage(186), Command.SCREEN, 1);

		Object[] fields = buildChoiceForm(
			Strings.getMessage(48),
			new String[]{Strings.getMessage(43)},

			MailStore.getSetting((short)9) == 1,

			Strings.getMessage(195),
			cancelCommand,
			this,
			1114673, false
		);

		CanvasForm form = (CanvasForm)fields[0];
		choiceField = (FormItem)fields[1];
		saveCommand = (Command)fields[2];

		// The result is read back in the confirmation handler as two Booleans, in this order.
		form.setResult(new Boolean[]{new Boolean(isForce), new Boolean(multiSelect)});
		navigator.show(form);
	}

	/**
	 * Builds a list of buttons with the specified initial selected item.
	 * @param message The label to display at the screen top.
	 * @param items The list elements to choose from.
	 * @param selectedItem The label of the selected item, or empty to
	 * select the first one.
	 * @param listener The {@link CommandListener} to process commands.
	 * @return The form.
	 */
	public static final CanvasForm buildSelectionForm(String message,
		String[] items, String selectedItem, CommandListener listener
	)
	{
		CanvasForm screen = new CanvasForm(listener);

		screen.setLocked(false);

		screen.append(FormItem.createLabel(screen, message, false, false));

		for (int i = 0; i < items.length; i ++)
		{
			FormItem object;

			object = FormItem.createItem(screen,
				new String[]{items[i]},
				new int[]{-1},
				new int[]{0}, false, false, (short)4
			);

			screen.append(object);

			// && binds tighter, so an empty selectedItem selects the first button. A non-empty
			// label matching no button leaves no default item.
			if (items[i].equals(selectedItem) || StringUtil.isEmpty(selectedItem)
				&& i == 0)

				screen.setDefaultItem(object);
		}

		screen.setLeftCommand(CanvasForm.selectCommand);

		screen.setRightCommand(CanvasForm.backCommand);

		return screen;
	}

	/**
	 * Returns the commands for the given item of the message view.
	 */
	public final Command[] getCommands(Widget object)
	{
		Vector names = new Vector();

		// Only the message view's load buttons carry item commands; every other case yields an
		// empty array.
		if (screenMode == 0)
		{
			if (object == headerItem)

				names.addElement(collapseCommand);

			else if (object == footerItem)

				names.addElement(expandCommand);
		}

		if (names.size() == 0)

			return new Command[0];

		Command[] cmds = new Command[names.size()];

		names.copyInto(cmds);

		return cmds;
	}

	/**
	 * Handles the commands of all screens built here.
	 * @param command The command.
	 * @param item The selected item.
	 * @param form The screen the command was issued on.
	 */
	public final void commandAction
	(
		Command command, Widget item, CanvasForm form
	)
	{
		// The code entry and value editor commands are matched before any screenMode test, because
		// buildCodeEntry and buildValueEditor do not all set screenMode. These commands live in
		// static fields, so only the most recently built code entry or editor is recognised.
		if (command == okCommand)
		{
			String code;

			// Input whose length differs from codeLength (6) is ignored and the form stays open.
			if ((code = codeField.getText()).length() != codeLength)

				return;

			if (currentId != -1)

				MailStore.setField(currentId, 18, "0", true);

			if (currentAccount != null)
			{
				currentAccount.setCode(null, code);

				currentAccount.draftText = "";

				// Passes -1 when there is no storage ID, otherwise setting 0 of that ID parsed as
				// an int. A non-numeric setting throws NumberFormatException.
				navigator.router.showMailboxMenu(
					Strings.getMessage(Strings.MSG_OPENING),
					currentId == -1 ? -1 :
						Integer.parseInt(MailStore.getField(currentId, 0))
				);

				return;
			}

			// Reached only without an account; the target is setting 6 of the ID followed by "/"
			// and the code.
			navigator.router.openMessage(currentId,
				MailStore.getField(currentId, 6) + "/" + code,
				Strings.getMessage(Strings.MSG_OPENING),
				false,
				false,
				null
			);

			return;
		}

		if (command == backCommand)
		{
			if (currentId != -1)

				MailStore.setField(currentId, 18, "0", true);

			ScreenManager.instance.show(returnArgs);

			return;
		}

		if (command == applyCommand)
		{
			// An empty value is always saved with index 1, whatever the picker shows.
			if (valueField.getText().length() > 0)

				MailStore.saveAccountValue(((MailAccount)account).getId(),
					pickerField.getSelectedIndex(),
					valueField.getText()
				);

			else

				MailStore.saveAccountValue(((MailAccount)account).getId(),
					1,
					valueField.getText()
				);

			navigator.returnTo(account);

			return;
		}

		if (command == cancelValueCommand)
		{
			navigator.returnTo(account);

			return;
		}

		// Checked before the mode switch, so the back command of the message view is routed by
		// whichever screen mode is current.
		if (command == closeCommand)
		{
			switch (screenMode)
			{
				case 0:
					ScreenManager.instance.show(ScreenManager.createStatusScreen(null));
					return;

				case 1:
					navigator.showSelection((String[])null, false);
					return;

				default:
					navigator.returnTo(account);
					return;
			}
		}

		switch (screenMode)
		{
		case 0: // message view

			if (command == firstCommand)
			{
				ScreenManager.instance.show(ScreenManager.createScreen
				(
					(short)4098, null,
					ScreenManager.createChildScreen((short)0, ScreenManager.createStatusScreen(null)),
					false
				));

				return;
			}

			if (command == thirdCommand)
			{
				ScreenManager.instance.show(ScreenManager.createScreen
				(
					(short)4100, null,
					ScreenManager.createChildScreen((short)0, ScreenManager.createStatusScreen(null)),
					false
				));

				return;
			}

			if (command == this.toggleCommand)
			{
				if (this.mode == 2)

					this.mode = 1;

				else

					this.mode = 2;

				loaded = false;

				// loaded is cleared and the view wrapped again, so it is rebuilt with the other
				// address display. The mode only alternates between 1 and 2.
				ScreenManager.instance.show(ScreenManager.createChildScreen
				(
					(short)0, ScreenManager.createStatusScreen(null)
				));

				return;
			}

			if (command == this.secondCommand)
			{
				ScreenManager.instance.show(ScreenManager.createScreen
				(
					(short)4099, null,
					ScreenManager.createChildScreen((short)0, ScreenManager.createStatusScreen(null)),
					false
				));

				return;
			}

			if (command == this.optionsCommand)
			{
				// When flag 2 is already set, the check box dialog is skipped and the result shown
				// at once.
				if (MailStore.getSetting((short)2) == 1)
				{
					navigator.showResult(true, true);

					return;
				}

				cancelCommand = new Command(Strings.getMessage(176), Command.SCREEN, 1);

				Object[] fields = buildChoiceForm(
					Strings.getMessage(47),
					new String[]{Strings.getMessage(43)},

					MailStore.getSetting((short)2) == 1,

					Strings.getMessage(187),
					cancelCommand,

					this, 1114673,
					true
				);

				CanvasForm choiceForm = (CanvasForm)fields[0];
				this.choiceField = (FormItem)fields[1];
				saveCommand = (Command)fields[2];

				navigator.show(choiceForm);

				return;
			}

			if (command == this.openCommand)
			{
				navigator.openDetails(account);

				return;
			}

			// The reply shows the mailbox list with "Marked as unread" (see MailboxScreen).
			if (command == this.unreadCommand)
			{
				navigator.router.setFlagged(((MailAccount)account).getCurrentMailbox(), address, false);

				return;
			}

			if (command == this.expandCommand)
			{
				// Remembered so that buildSearchBar puts its caption in place of this button and
				// removes it.
				this.pendingItem = footerItem;

				ScreenManager.instance.show(ScreenManager.createChildScreen
				(
					(short)1, ScreenManager.createStatusScreen(null)
				));

				return;
			}

			if (command == collapseCommand)
			{
				this.pendingItem = headerItem;

				ScreenManager.instance.show(ScreenManager.createChildScreen
				(
					(short)-1, ScreenManager.createStatusScreen(null)
				));

				return;
			}

			// saveCommand and cancelCommand are shared by the options check box dialog, which
			// keeps screenMode 0, and the confirmation dialog in mode 5. screenMode alone decides
			// which of the two handlers runs.
			if (command == saveCommand)
			{
				MailStore.setSetting((short)2,
					this.choiceField.getSelectedIndex() >= 0 ? 1 : 0
				);

				MailStore.saveSettings();

				navigator.showResult(true, true);

				return;
			}

			if (command == cancelCommand)
			{
				MailStore.setSetting((short)2,
					this.choiceField.getSelectedIndex() >= 0 ? 1 : 0
				);

				MailStore.saveSettings();

				navigator.returnTo(account);

				return;
			}

			break;

		case 1:
		case 3:

			if (command == selectCommand)
			{
				if (screenMode == 1)
				{
					// Without a selected item nothing happens and the list stays open.
					if (form.getSelectedItem() != null)
					{
						navigator.showSelection(new String[]{item.getText()}, false);

						return;
					}

					break;
				}

				if (screenMode == 3)
				{
					MailboxList mailVector = ((MailAccount)this.account).getMessage();

					// setIndex receives the distance from the current index, not the absolute
					// position. For example, with the current index at 2 and the picked text at
					// index 5, it is passed 3. The text looked up is the value set on the button
					// when values matched the labels in count, otherwise the label.
					int offset = mailVector.indexOf(form.getSelectedItem().getText())
						- mailVector.getIndex();

					mailVector.setIndex(offset);

					String label = mailVector.getLabels()[(short)mailVector.getIndex()];

					ScreenManager.instance.show(
						ScreenManager.createStatusScreen(
							Strings.getMessageWithArgs(206, new String[]{label})
						)
					);

					return;
				}

				break;
			}

			if (command == CanvasForm.closeCommand)
			{
				if (screenMode == 1)
				{
					navigator.showSelection((String[])null, false);

					return;
				}

				if (screenMode == 3)
				{
					ScreenManager.instance.show(ScreenManager.createStatusScreen(null));

					return;
				}
			}

			break;

		case 2: // on/off option
		{
			// The selection is read before the command is tested, for every command on this
			// screen.
			boolean enable = groupField.getSelectedIndex() == 0;

			if (command == sendCommand)
			{
				navigator.setToggle(enable);

				return;
			}

			if (command == CanvasForm.closeCommand)

				ScreenManager.instance.show(ScreenManager.createStatusScreen(null));

			break;
		}

		case 5: // confirmation

			// the check box is stored whichever command was chosen
			MailStore.setSetting((short)9,
				this.choiceField.getSelectedIndex() >= 0 ? 1 : 0
			);

			MailStore.saveSettings();

			if (command == saveCommand)
			{
				Boolean[] option = (Boolean[])form.getResult();

				navigator.startSync(option[0].booleanValue(),
					option[1].booleanValue()
				);

				return;
			}

			if (command == cancelCommand)
			{
				navigator.returnTo(account);

				return;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Called when an item has been changed; applies a new selection of the
	 * options list and shows the list again.
	 * @param item The changed item.
	 */
	public final void handleItemChange(Widget item)
	{
		if (item == listField)
		{
			short selected;

			if ((selected = listField.getSelectedIndex())
				< ((MailAccount)account).getMessage().getValues().length)
			{
				MailboxList mailVector = ((MailAccount)this.account).getMessage();

				// The same relative step as in the selection list: from index 1 to entry 4,
				// setIndex(3) is called. Selections at or beyond the number of values are ignored,
				// but the list is shown again either way.
				mailVector.setIndex(selected - mailVector.getIndex());
			}

			showMainOptions(account);
		}
	}

}
