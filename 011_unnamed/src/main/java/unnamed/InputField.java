package unnamed;

import java.util.Hashtable;

// Base class for the input fields shown on a page.
public abstract class InputField implements Interactable {
	public FieldDef item;
	public String name;
	public View inputView;
	public View confirmView;
		
	public final Page host;
	private String tag;
	private Keypad keypad;
	private Hashtable valuesByName;
	protected TextBox entry;
	
	/**
	 * Returns null for unmatched item types, and for numeric or text defs whose attributes carry a
	 * format other than "numeric".
	 */
	public static InputField create(FieldDef item, Page host) {
		InputField result = null;
		
		if (item instanceof NumericFieldDef) {
			FieldAttributes attributes = ((NumericFieldDef) item).attributes;
			
			if (attributes == null ||
				(attributes.format != null && attributes.format.equals("numeric"))) {
				result = new NumericField((NumericFieldDef) item, host);
			}
			
		} else if (item instanceof TextFieldDef) {
			FieldAttributes attributes = ((TextFieldDef) item).attributes;
			
			if (attributes == null ||
				(attributes.format != null && attributes.format.equals("numeric"))) {
				result = new TextField((TextFieldDef) item, host);
			}
			
		} else if (item instanceof ListDef) {
			ListDef list = (ListDef) item;
			result = new ListField(item, list.options, 1, host);
			
		} else if (item instanceof ChoiceDef) {
			ChoiceDef choice = (ChoiceDef) item;
			
			if (choice.options != null) {
				result = new ListField(item, choice.options, 0, host);
			} else {
				result = new ListField(item, choice.optionSource, host);
			}
			
		} else if (item instanceof ButtonDef) {
			result = new ButtonField((ButtonDef) item, host);
		}
				
		return result;
	}
	
	/**
	 * The name and tag fields are the command objects later given to the confirmation and input
	 * transactions. handleEvent matches them by identity.
	 */
	public InputField(FieldDef item, Page host) {
		this.item = item;
		this.host = host;
		name = Strings.defaultCommand;
		tag = Strings.defaultCommand;
	}
	
	public abstract void refresh();

	// Confirmation handlers.
	protected void onConfirm() {}
	protected void onComplete() {}
	
	public void onEnter() {
		host.submit(this);
	}
	
	public boolean ownsView(View view) {
		return view == confirmView || view == inputView;
	}
	
	/**
	 * Builds and shows a view whose enter command is this field's name, with this field as its
	 * listener.
	 */
	public final void showConfirmation(String text) {
		Transaction confirm = host.createTransaction(Strings.enterCommand, name);
		confirm.setListener(this);
		confirmView = host.createView(confirm);
		confirmView.setTitle("Interactivity Confirmation");
		
		// Construct the confirmation view.
		Display display = Display.getInstance();
		TextLabel confirmLabel = new TextLabel(text, display);
		confirmLabel.setScrollIcons(Resources.loadImage("/arrowupwhite.png"),
				Resources.loadImage("/arrowdownwhite.png"));
		
		Panel viewport = confirmView.getContent();
		Panel container = Panel.createPadded(Config.margin);
		Element bottomSpace = new Spacer(-1);
		
		confirmLabel.setAlignment(9);
		confirmLabel.setAnchor(8);
		container.add(confirmLabel);
		viewport.add(container);
		viewport.add(bottomSpace);
		confirmLabel.setSize(container.getWidth(), container.getHeight());
		bottomSpace.setSize(-1, display.getHeight());
		
		// Attach the listener of the confirmation view.
		confirmView.setListener(new ConfirmListener(this, confirmLabel, container));
		confirmView.activate();
		host.showView(confirmView);
	}
	
	/**
	 * The checks run in order: confirmation, completed input, enter, then keypad keys. Anything
	 * unmatched goes to the host page.
	 */
	public void handleEvent(Element source, Object src) {
		View eventSourceView = source.getView();
		
		// If the source of the event is the confirmation dialog, trigger logic.
		if (eventSourceView == confirmView && src == name) {
			onConfirm();
			return;
		}
		
		// Process text input.
		if (eventSourceView == inputView &&
			(src == tag || source == entry) &&
			(entry.text.toString() != null && entry.text.toString().length() > 0)) {
			onComplete();
			return;
		}
		
		if (src.equals(Strings.enterCommand) &&
			((eventSourceView == confirmView && inputView == null) ||
			(eventSourceView == inputView))) {
			onEnter();
			return;
		}
		
		// Keypad events carry an Integer key code, which is replayed as a key press on the view.
		if (keypad != null && source.equals(keypad)) {
			eventSourceView.handleKey((Integer) src);
			return;
		}
		
		host.handleEvent(source, src);
	}
	
	// Replace segments of a template with appropriate values as long as they can be extracted.
	public final String formatText(Template template) {
		String raw[] = template.textParts;
		Segment segs[] = template.segments;
		
		int i = 0, length = 0;
		int rawLength = (raw != null) ? raw.length : 0;
		int segsLength = (segs != null) ? segs.length : 0;
		StringBuffer buffer = new StringBuffer();
		
		length = Math.max(rawLength, segsLength);

		// Attempt to format the string up to the maximum length between segments
		// and text chunks. If either array is too short then any null or out of
		// bounds requests are skipped over.
		for (i = 0; i < length; ++i) {
			if (i < rawLength && raw[i] != null) {
				buffer.append(raw[i]);
			}
			
			if (i < segsLength && segs[i] != null) {
				String name = segs[i].name;
				String segment = null;
				
				if (valuesByName != null) {
					Object userValueContainer = valuesByName.get(name);
					if (userValueContainer != null &&
						userValueContainer instanceof TextBox) {
						String value = ((TextBox)
								userValueContainer).text.toString();
						
						// Use the entered string.
						if (value != null) {
							segment = value;
						}
					}
					
					// Preserve the zipcode entered as part of the form.
					if (segment != null && "zipcode".equals(name)) {
						// This stores the value in Config.zipcode, so a later input for a field
						// named zipcode starts prefilled with it.
						Config.zipcode = segment;
					}
				}
				
				if (segment != null) {
					buffer.append(segment);
				}
			}
		}
		
		return buffer.toString();
	}
	
	public final void showInput(FieldAttributes attrs, String text) {
		Transaction transaction = host.createTransaction(Strings.enterCommand, tag);
		transaction.setListener(this);
		View view = host.createView(transaction);
		view.setTitle("Interactivity Input");
		
		Panel viewport = view.getContent();
		// The width leaves a margin on both sides. A 240 wide content with margin 8 gives 224.
		int width = view.getContent().width - (Config.margin << 1);
		int height = view.getContent().height;
		
		// Set up the page that holds the input inside the viewport.
		Panel page = new Panel(Config.margin, width, height);
		page.setPosition(Config.margin, 0);
		page.setSize(width, height);
		page.setPreferredSize(width, height);
		
		// Spacers at the top, between prompt and label, and at the bottom.
		Element topSpace = new Spacer(-1);
		Element innerSpace = new Spacer(-1);
		Element bottomSpace = new Spacer(-1);
		
		// This functionality sets it up so that input prompt that doesn't fit
		// in the label is wrapped in a text block instead to make sure it is
		// fully readable.
		TextBlock block = null;
		TextLabel prompt = new TextLabel(text, null);
		prompt.setAlignment(1);
		prompt.setWidth(width);
		
		int promptLabelHeight = prompt.getHeight();
		int sizeRemaining = 0;
		Panel prompter = new Panel();
		
		// Label showing the label text of the field.
		TextLabel name = new TextLabel(attrs.label, null);
		name.setWidth(width);
		name.setAlignment(1);
		
		// This is recreated on every call, so formatText sees only the latest entry.
		valuesByName = new Hashtable();
		entry = new TextBox(
			("zipcode".equals(attrs.name)) ? Config.zipcode : null,
			(attrs.maxLength > 0 ? attrs.maxLength : 10));
		entry.setIcon(Resources.loadImage("zipcode.png"));
		entry.setAnchor(1);
		entry.setPosition(0, 0);
		
		// Height left for the prompt after the label, the entry and, in touch
		// mode, the keypad buttons.
		Image keyImg = host.loadImage("touch_button_press.png");
		Image enterImg = host.loadImage("touch_button_delete_normal.png");
		
		// The prompt gets the height left after three spacings, the label and the entry. In touch
		// mode two key rows are also subtracted, plus an enter row for keypad styles other than 1.
		if (Config.touchMode) {
			if (Config.keypadStyle == 1) {
				int remaining = height - (Config.spacing * 3) -
						name.getHeight() - entry.getHeight();
				sizeRemaining = (remaining - (keyImg.height << 1));
			} else {
				int remaining = height - (Config.spacing * 3) -
						name.getHeight() - entry.getHeight();
				sizeRemaining = (remaining - (keyImg.height << 1) - enterImg.height);
			}
		} else {
			int remaining = height - (Config.spacing * 3) -
					name.getHeight() - entry.getHeight();
			sizeRemaining = (remaining);
		}
		
		// A prompt taller than the space left is wrapped in a text block clipped to that height.
		if (promptLabelHeight > sizeRemaining) {
			block = new TextBlock(1);
			block.setText(text);
			block.setTextAlignment(1);
			block.setSize(width, sizeRemaining);
			prompter.setSize(width, sizeRemaining);
			prompter.add(block);
		} else {
			prompter.setSize(width, promptLabelHeight);
			prompter.add(prompt);
		}
		
		page.add(topSpace);
		page.add(prompter);
		page.add(innerSpace);
		page.add(name);
		
		// Listen to the text box and remember it by field name. In touch mode
		// a keypad is added as well.
		entry.setListener(this);
		valuesByName.put(attrs.name, entry);
		
		if (Config.touchMode) {
			if (Config.keypadStyle == 1) {
				Image normalKeyBg = host.loadImage("touch_button_normal.png");
				Image pressKeyBg = host.loadImage("touch_button_press.png");
				// In style 1 the entry is handed to the keypad and is not added to the page
				// directly.
				keypad = new Keypad(entry, normalKeyBg, pressKeyBg,
						KeyLayout.create(Config.keyLayoutType, Display.getInstance()),
						this);
				page.add(keypad);
			} else {
				Image normalKeyBg = host.loadImage("touch_button_normal.png");
				Image pressKeyBg = host.loadImage("touch_button_press.png");
				Image normalEnterBg = host.loadImage(
						"touch_button_delete_normal.png");
				Image pressEnterBg = host.loadImage(
						"touch_button_delete_press.png");
				keypad = new Keypad(normalKeyBg, pressKeyBg,
						normalEnterBg, pressEnterBg,
						KeyLayout.create(Config.keyLayoutType, Display.getInstance()),
						this);
				page.add(entry);
				page.add(keypad);
			}
		} else {
			page.add(entry);
		}
		
		page.add(bottomSpace);

		// Add the page to the viewport.
		viewport.setContent(page);
		view.setListener(new EntryListener(this, view, page, name,
				prompt, prompter, text));
		view.activate();
		// This is set before the view is shown, so ownsView and handleEvent recognise events
		// coming from it.
		inputView = view;
		host.showView(view);
	}
	
}
