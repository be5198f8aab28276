package unnamed;

import com.lanbedex.midlet.Remix;

/**
 * A menu that hands its selection and events on to its child menu.
 */
public final class NonPlayableMenu extends MenuBase {
  public NonPlayableMenu(String name, MenuObject model) {
    super(name, model);
  }

  public final void onItemSelected() {
    Remix.remixAssert((rows[selectedIndex] != null),
        "NonPlayableMenu.onFire(): precondition not met");

    MultiTapInput.getInstance().reset();

    // Update the child menu only if its model would change.
    MenuBase childMenu = getChild();
    // setContents is skipped when the model is unchanged, so the child keeps its current rows.
    MenuObject childModel = menuModel.createSubmenu(menuIndex);
    if (!childModel.equals(childMenu.menuModel)) {
      childMenu.setContents(rows[selectedIndex], childModel);
    }

    ScreenManager.getInstance().popScreen(childMenu);
  }

  public final void onItemLongPressed() {}

  public final void handleEvent(TypedMessage msg) {
    switch (msg.status) {
      // This case falls through into default, which only breaks. The message is passed on to the
      // child menu for every type, including this one.
      case 10013:
        clearRows();

        // Destroy this menu if it is the active screen.
        if (ScreenManager.getInstance().activeScreen == this)
          onDestroy();

      default:
        break;
    }

    getChild().handleEvent(msg);
  }
}
