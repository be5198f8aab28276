/*
 * Acts as the screen context: a Window that keeps six command text sources and builds widgets with
 * painters from the PainterSet passed to setPainters. The command sources come from
 * BitmapFont.obtain with an image cache that the instance initializer takes from AppContext
 * storage, which Java runs after the Window constructor and before initCommands. Widget factories
 * create each shared painter on first use and store it back in the PainterSet, so later widgets
 * reuse it; setPainters must therefore run before createChoice, createTextField or
 * createInputField.
 */
package unnamed;

public final class MainScreen extends Window implements ScreenContext {

	public MainScreen(TaskQueueRunner runner) {
		super(runner, null);
		initCommands();
	}

	public final void setPainters(PainterSet painters) {
		// Kept locally so the create methods can fill in missing painters of this same set.
		settings = painters;
		super.setPainters(painters);
	}

	public final TextLayoutSource getSelected() {
		if( primaryCommand != null ) {
			return primaryCommand;
		} else {
			return super.getSegment(1);
		}
	}

	/**
	 * Maps command ids 1, 2, 4, 5, 7 and 8 to their source; any other id, such as 3, gets the
	 * primary one. If the chosen source is null, the Window's source for id 1 is returned.
	 */
	public final TextLayoutSource getSegment(int cmd) {
		TextLayoutSource ma = null;

		switch( cmd ) {
			case 1:
				ma = primaryCommand;
				break;

			case 2:
				ma = secondaryCommand;
				break;

			case 4:
				ma = backCommand;
				break;

			case 5:
				ma = selectCommand;
				break;

			case 7:
				ma = helpCommand;
				break;

			case 8:
				ma = exitCommand;
				break;

			default:
				ma = primaryCommand;
				break;
		}

		if( ma == null ) {
			ma = super.getSegment(1);
		}
		return ma;
	}

	public final void initCommands() {
		// Clearing the cache first lets each call rebuild all six sources from the app module of
		// the current locale.
		recordStore.clear();
		exitCommand =
			BitmapFont
				.obtain(
					8,
					recordStore,
					100,
					ModuleRegistry.getModule(
						ModuleRegistry.locale, 2),
					this);
		helpCommand =
			BitmapFont
				.obtain(
					7,
					recordStore,
					100,
					ModuleRegistry.getModule(
						ModuleRegistry.locale, 2),
					this);
		selectCommand =
			BitmapFont
				.obtain(
					5,
					recordStore,
					100,
					ModuleRegistry.getModule(
						ModuleRegistry.locale, 2),
					this);
		backCommand =
			BitmapFont
				.obtain(
					4,
					recordStore,
					100,
					ModuleRegistry.getModule(
						ModuleRegistry.locale, 2),
					this);
		secondaryCommand =
			BitmapFont
				.obtain(
					2,
					recordStore,
					100,
					ModuleRegistry.getModule(
						ModuleRegistry.locale, 2),
					this);
		primaryCommand =
			BitmapFont
				.obtain(
					1,
					recordStore,
					100,
					ModuleRegistry.getModule(
						ModuleRegistry.locale,2),
					this);
	}

	public final GraphicsCanvas getMenuHelper() {
		if( menuHelper == null ) {
			// Checked again under the lock so two threads can't both create the canvas.
			synchronized( this )
			{
				if( menuHelper == null ) {
					menuHelper = new BufferedCanvas();
				}
			}
		}

		return menuHelper;
	}

	public final AutoCompletePanel createPanel(int i) {
		AutoCompletePanel cp = new AutoCompletePanel(i, this);
		cp.setLayoutManager(new TextChoicePainter());
		return cp;
	}

	public final ItemContainer createForm(String s_top, TextLayoutSource ma_top, String s_bottom, TextLayoutSource ma_bottom) {
		return new SetupForm(s_top, ma_top, s_bottom, ma_bottom, this);
	}

	public final TextConsumer createChoice(String st, int alignment) {
		WrappedTextItem s = new WrappedTextItem(st, alignment, this);
		PainterSet t = settings;
		// The line painter is made once and shared by every later choice item.
		if( t.linePainter == null ) {
			t.linePainter = new MultiLineTextPainter(this);
		}
		s.setLayoutManager(t.linePainter);

		return s;
	}

	public final ScrollingText createTextField(String st, int i) {
		ScrollingText field = super.createHit(st, i);
		PainterSet t = settings;
		if( t.textPainter == null ) {
			t.textPainter = new TextFieldRenderer();
		}
		field.setLayoutManager(t.textPainter);
		return field;
	}

	public final ScrollingText createInputField(String st, int i) {
		ScrollingText field = super.createHit(st, i);
		PainterSet t = settings;
		if( t.overlayPainter == null ) {
			t.overlayPainter = new IconTextFieldRenderer();
		}
		field.setLayoutManager(t.overlayPainter);
		return field;
	}

	public final ScrollingText createToggle(String st, boolean flag, int i) {
		ScrollingText field = super.createHit(st, i);
		// A new renderer per field, since each one carries its own flag.
		field.setLayoutManager(new TitleRenderer(this, flag));

		return field;
	}

	public final Screen getTextures(int nodeId) {
		return new FixedContentScreen(nodeId, this.getPainters().getRouteLayer(this), this);
	}

	public final ListMenu getIcon(int nodeId) {
		return new FlatPanel(nodeId, this.getPainters().getAltRouteLayer(this), this);
	}

	private ObjectCache recordStore;
	private TextLayoutSource exitCommand;
  private TextLayoutSource helpCommand;
  private TextLayoutSource selectCommand;
  private TextLayoutSource backCommand;
  private TextLayoutSource secondaryCommand;
  private TextLayoutSource primaryCommand;
  private PainterSet settings;

  {
	recordStore = AppContext.getStorage().getImageResource(10, false);
  }
 
}
