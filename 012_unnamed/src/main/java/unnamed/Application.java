package unnamed;

import java.util.Vector;

/**
 * The application controller: holds the view, the script registry of the current page, its
 * address and the back history, and loads pages (navigate, load, back, reload).
 */
public final class Application {

	private static Application instance;
	/** What deviceDescription() tells scripts. */
	public static String description = System.getProperty("microedition.platform");
	/** The only phone locale, besides "default", under which gpsStart() and clean() run. */
	public static String localeCode = "en-US";

	public BrowserMidlet midlet;
	public GameView view;
	public ScriptBridge registry;
	public String currentUrl;
	private Vector history = new Vector();
	/** The timers that the page's script made (Thread()); they stop when the page is left. */
	public Vector timers = new Vector();

	public Application(BrowserMidlet midlet) {
		instance = this;
		this.midlet = midlet;
	}

	public static Application getInstance() {
		return instance;
	}

	public static Application current() {
		return instance;
	}

	public static Application getCurrent() {
		return instance;
	}

	public final GameView getView() {
		return view;
	}

	public final GameView view() {
		return view;
	}

	public final GameView getPage() {
		return view;
	}

	/** Loads the page of the request in the background; a request with history is kept for back. */
	public final void navigate(final NavigationRequest request) {
		view.setSplashVisible(true);
		new Thread() {
			public void run() {
				show(request.getUrl(), request.fetch(), request.history);
			}
		}.start();
	}

	/** Loads the page that the source gives; for the action of a form, the form's answer. */
	public final void load(ResourceSource source) {
		final ResourceSource request = PageBuilder.formRequest(source.getUrl()) != null
				? PageBuilder.formRequest(source.getUrl()) : source;
		view.setSplashVisible(true);
		new Thread() {
			public void run() {
				byte[] bytes = request.getBytes();
				show(request.getUrl(), bytes, true);
			}
		}.start();
	}

	/** Goes back the given number of pages. */
	public final void back(int pages) {
		String url = null;
		for (int i = 0; i < pages && history.size() > 1; i++) {
			history.removeElementAt(history.size() - 1);
			url = (String) history.lastElement();
		}
		if (url != null)
			navigate(new NavigationRequest(url, null, false, true, true));
	}

	public final void goBack() {
		back(1);
	}

	/** Goes to the start page. */
	public final void home() {
		navigate(new NavigationRequest(midlet.getAppProperty("Start-Page"), null, true, true, true));
	}

	/** Loads the current page again. */
	public final void reload() {
		navigate(new NavigationRequest(currentUrl, null, false, true, true));
	}

	/** Shows the current state of the page. */
	public final void refresh() {
		view.repaintView();
	}

	/** Builds the widgets of the current page again, after its nodes changed; a focused node that stays keeps the focus. */
	public final void relayout() {
		ListView focused = view.mainPanel.focusedItem;
		PageBuilder.build(view, registry.getBodyElement());
		if (focused != null && focused.page.focusTarget != focused)
			view.pushCommand((ListView) focused.page.focusTarget);
	}

	/** Starts the page again from its nodes: variables, scripts and widgets. */
	public final void reset() {
		registry.reset();
		ScriptEngine.prepare();
		registry.parseScript();
		PageBuilder.build(view, registry.getBodyElement());
		registry.close();
	}

	/** Shows a page: its nodes, scripts and widgets. Bytes that cannot be read leave the page as it was. */
	public final synchronized void show(String url, byte[] bytes, boolean keep) {
		if (bytes == null) {
			view.setSplashVisible(false);
			view.showPopup("Cannot load " + url);
			return;
		}
		ScriptEngine page = ScriptEngine.getCompiler().compile(bytes);
		currentUrl = url;
		if (keep && (history.isEmpty() || !url.equals(history.lastElement())))
			history.addElement(url);
		if (view.contentPanel != null)
			view.reset();
		for (int i = 0; i < timers.size(); i++)
			((ThreadCommand) timers.elementAt(i)).stop();
		timers.removeAllElements();
		registry = new ScriptBridge(page);
		registry.parseScript();
		ScriptEngine title = registry.getHeadElement() == null ? null
				: registry.getHeadElement().findChildByType(53);
		view.setPageName(title == null ? null : title.source);
		PageBuilder.buildMenu(view, registry.getHeadElement());
		PageBuilder.build(view, registry.getBodyElement());
		view.setSplashVisible(false);
		registry.close();
	}
}
