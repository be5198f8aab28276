package unnamed;

/**
 * 	Two-row form item with a state image
 */
final class SetupForm extends ItemContainer3 {

	/**
	 * Both rows are non-focusable, so focus and key events stay with the form.
	 */
	public SetupForm(String s0, TextLayoutSource ma_top, String s1, TextLayoutSource ma_bottom, ServiceLocator2 locator) {
		super((byte) 0, (UiFactory) locator);
		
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

		Field field = this;
		field.minHeight = Config.active.headerHeight;
		// The height has no upper bound, so the form can grow with its text.
		field.maxHeight = 0x7fffffff;
		field.setBounds(Config.active.formX , Config.active.formY, Config.active.formWidth, Config.active.formHeight);
		field.setMargin(Config.active.formMargin);

	}

	protected final void paintLayer(GraphicsCanvas g) {		
		Field f = this;
		RouteHost icon;		
		if( f.isFocused() ) {
			
			g.drawImage(ImageCatalog.create(75, 0), 0, 0, 20);
			icon = ImageCatalog.create(49, 0);
			
		}
		else {
			icon = ImageCatalog.create(48, 0);
		}
		
		g.drawImage(icon, f.width - Config.active.iconInset, f.height / 2, 10);

		g.setFont(Config.active.defaultFont);
		g.fillRect(0, Config.active.headerHeight - 1, f.width, Config.active.headerHeight - 1);
	}

	public final void paintTo(GraphicsCanvas canvas, boolean flag) {
		// Everything is marked dirty first, because the background and icon change with focus.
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
		bottomField.reset();
		super.reset();
	}

	public final boolean handleEvent(ActionEvent event) {
		if( event.value == 52 && bottomField != null ) {
			bottomField.handleEvent(event);
		}
		// the fire action is turned into the screen's first command
		if(event.action == owner.getFireAction()) {
			Screen screen = getScreen();
			if(screen != null) {
				CommandEntry[] commands = screen.getCommands((byte) 1);
				if(commands != null && commands.length >= 1) {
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
