/*
 * Shows two stacked, non-focusable text fields built by the widget factory, both placed at 0,0 and
 * added top first, inside bounds and margin from Config.defaults. Painting draws a state icon at
 * the right edge, centred vertically, then a line at the header height. Key handling forwards one
 * event value to the bottom field and turns the fire action into the screen's first command.
 */
package unnamed;

/**
 * 	Two-row form item with a state image
 */
final class SetupForm extends AbstractContainer {

	/** Shows new top and bottom texts in their fonts. */
	public final void setContent(String top, TextLayoutSource topFont, String bottom, TextLayoutSource bottomFont, boolean hasImage) {
		topField.setText(top);
		topField.setFontStyle(topFont);
		bottomField.setText(bottom);
		bottomField.setFontStyle(bottomFont);
	}

	public SetupForm(String s0, TextLayoutSource ma_top, String s1, TextLayoutSource ma_bottom, WidgetFactory locator) {
		super((byte) 0, (Window) locator);
		
		// _Text Title
		topField = locator.createHit(s0, 0);
		topField.setPosition(0, 0);
		topField.setFontStyle(ma_top);
		topField.setFocusable(false);
		
		// _Text Message
		bottomField = locator.createHit(s1, 0);
		bottomField.setPosition(0, 0);
		bottomField.setFontStyle(ma_bottom);
		bottomField.setFocusable(false);
				
		addItem(topField);
		addItem(bottomField);

		AbstractWidget field = this;
		field.minHeight = Config.defaults.headerHeight;
		field.setBounds(Config.defaults.formX , Config.defaults.formY, Config.defaults.formWidth, Config.defaults.formHeight);
		field.setMargin(Config.defaults.formMargin);

	}

	public final void paintLayer(GraphicsCanvas g) {		
		AbstractWidget f = this;
		RouteHost icon;		
		// Focus picks icon 49 and also draws icon 75 at the corner; otherwise icon 48 is used.
		if( f.isFocused() ) {
			
			g.drawImage(FontFactory.create(75, 0), 0, 0, 20);
			icon = FontFactory.create(49, 0);
			
		}
		else {
			icon = FontFactory.create(48, 0);
		}
		
		g.drawImage(icon, f.width - Config.defaults.iconInset, f.height / 2, 10);

		g.setFont(Config.defaults.defaultFont);
		g.fillRect(0, Config.defaults.headerHeight - 1, f.width, Config.defaults.headerHeight - 1);
	}

	public final void paintTo(GraphicsCanvas canvas, boolean flag) {
		// Everything is marked dirty first, so each paint redraws the whole form.
		markAllDirty();
		super.paintTo(canvas, flag);
	}

	public final void clearItems() {
		needsRedraw = true;
		super.clearItems();
	}

	public final void invalidate() {
		topField.setSize(-1, -1);
		bottomField.setSize(-1, -1);
		super.invalidate();
	}

	public final void reset() {
		topField.setSize(0xff000000, 0xff000000);
		bottomField.setSize(0xff000000, 0xff000000);
		// Marked dirty only: the field's own reset climbs back up to this form.
		bottomField.clearItems();
		super.reset();
	}

	public final boolean handleEvent(ActionEvent event) {
		// Value 52 is passed on to the bottom field, and the event still goes through the fire
		// check below.
		if( event.value == 52 && bottomField != null ) {
			bottomField.handleEvent(event);
		}
		// the fire action is turned into the screen's first command
		if(event.action == ((GameScreenCanvas) getEventSink()).getFireAction()) {
			Screen screen = getEventSink();
			if(screen != null) {
				CommandEntry[] commands = screen.getEntries((byte) 1);
				if(commands != null && commands.length >= 1) {
					// Rewrites the event in place to the index of the first category 1 command
					// with value 1; returning false lets it travel on to that command.
					int i = commands[0].index;
					event.value = 1;
					event.action = i;
				}
			}
		}

		return false;
	}

	private ScrollingText topField;
	private ScrollingText bottomField;

}
