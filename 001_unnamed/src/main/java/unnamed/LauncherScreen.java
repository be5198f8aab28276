/*
 * Starts the app's session once a launch command arrives. handleCommand stores the status, waits
 * one second, then either refreshes a navigator over a route search screen and starts EngineThread
 * (status 1) or calls startApp. startApp sends a session request when the locale check passes,
 * resending a stored transaction first if one is pending, and otherwise starts the session screen
 * directly. processEvent also runs startApp on action -207, opens the menu on -206 and passes key
 * events from an active sender to handleKey with inputMap.
 */
package unnamed;

public final class LauncherScreen extends CommandScreen {
  private SessionScreen launchView;
  private int launchStatus;
  private TextEntry inputMap = new TextEntry();

  public LauncherScreen(BaseScreenFactory factory) {
    super((CommandScreen)null, factory);
    inputMap.set(new char[]{'#','*','1','3'}, new char[]{'1','2','3','4','5','6','7'});
    launchView = new SessionScreen(this);
  }

  public final boolean processEvent(ActionEvent evt, AttributeMap args) {
    switch(evt.action) {
      case -207:
        startApp();
        break;
      case -206:
        this.handleMenu(evt);
        break;
      default:
        break;
    }

    if (evt.value == 2 && ((Screen)evt.sender).isActive()) {
      this.handleKey(evt, args, this.inputMap);
      return true;
    }
    return false;
  }

  public final void handleCommand(int msgId, AttributeMap args) {
    // With the locale check failing the id becomes -1, so the status can never be 1 and startApp
    // runs.
    if (!stackChanged()) {
      msgId = -1;
    }

    launchStatus = msgId;
    if (launchStatus != 1) {
      pushFirst();
      removeTopScreen();
    }

    try {
      Thread.sleep(1000L);
    } catch (Exception e) {
    }

    if (launchStatus == 1) {
      (new NavigatorScreen(new SearchRouteScreen())).refresh();
      (new EngineThread(this)).start();
    } else {
      startApp();
    }

  }

  final void startApp() {
    if (launchStatus != 1) {
      showMessage("Launching app...", "Downloading images...");
    }

    if (stackChanged()) {
      SessionScreen view = this.launchView;
      AppContext.getInstance();
      SessionRequest request = new SessionRequest(TransactionHandler.session, TransactionHandler.cache, view);
      PoiEventLog pending;
      (pending = PoiEventLog.getInstance()).load();
      TxNode node;
      // resend a stored transaction if one is waiting
      if ((node = pending.getStoredState()) != null && node.childCount > 0) {
        node.addValue(215L);
        request.send(0L, Integer.MIN_VALUE, Integer.MIN_VALUE, "", node);
        pending.clear();
        return;
      }
      request.send(0L, Integer.MIN_VALUE, Integer.MIN_VALUE, "", null);
    } else {
      launchView.start();
    }
  }

  /**
   * True only for a non-null locale string at (1, 0) of five or more characters; a four-character
   * string gives false.
   */
  private static boolean stackChanged() {
    String langTag = AppContext.getLocale().getString((byte)1, (byte)0);
    return langTag != null && langTag.length() >= 5;
  }

  public final void onResult(int result, AttributeMap payload) {
    // Results are ignored while status is 1; otherwise 10 opens the navigator and 13 shows a timed
    // connection error.
    if (launchStatus == 1) {
      return;
    }
    switch (result) {
      case 10:
        (new NavigatorScreen(new SearchRouteScreen())).refresh();
        return;
      case 13:
        showTimed("", "Can not connect to server", -201, 0L);
        break;
      default:
        break;
    }
  }

  protected final void onEnter() {
    if (launchView != null && launchView.session != null) {
      launchView.session.getIndex();
    }
  }
}
