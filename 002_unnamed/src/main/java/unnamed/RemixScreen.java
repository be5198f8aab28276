package unnamed;

import com.lanbedex.midlet.Remix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * This class refers to a WIDTHxHEIGHT screen that should be drawn with a static
 * X and Y coordinate offset.
 */
public abstract class RemixScreen {
  // The currently selected child.
  public int selectedIndex = 0;

  /**
   * The child screens of the current screen.
   */
  private RemixScreen[] children = new RemixScreen[0];

  /**
   * The parent screen of the current screen.
   */
  public RemixScreen parent;

  /**
   * The name of the screen.
   */
  public String name;

  /**
   * This constructor always sets the origin to 0,0. The height excludes header and footer: a
   * canvas 320 high with a 20 header and 30 footer gives 270.
   */
  public final int originX;
  public final int originY;
  public final int width;
  public final int height;
  
  /**
   * Instantiates a new RemixScreen.
   *
   * @param name the name of the screen
   */
  public RemixScreen(String name) {
    this.name = name;
    this.originX = 0;
    this.originY = 0;
    this.width = ((Canvas) GameMenuCanvas.getInstance()).getWidth();
    this.height = ((Canvas) GameMenuCanvas.getInstance()).getHeight()
        - AppProperties.requireInt("Mspot-FooterHeight")
        - AppProperties.requireInt("Mspot-HeaderHeight");
  }

  /**
   * Appends a child screen and makes this screen its parent.
   *
   * @param s the screen to add
   */
  public final void addChild(RemixScreen s) {
    // Each add allocates a new array one element longer. Arrays returned earlier by getChildren
    // keep their old contents.
    RemixScreen[] temp = new RemixScreen[children.length + 1];
    System.arraycopy(children, 0, temp, 0, children.length);
    temp[children.length] = s;
    children = temp;
    s.parent = this;
    
    onChildrenChanged();
  }

  /**
   * Inserts a RemixScreen at a position in the screen list.
   *
   * @param c the RemixScreen to insert
   * @param position the position to insert at
   */
  public final void insertChild(RemixScreen c, int position) {
    // Only a position inside the current list, not already holding c, inserts anything. Inserting
    // D at 1 into [A,B,C] appends it, then shifts to [A,D,B,C]. onChildrenChanged fires twice on
    // insert, and once even when nothing is inserted.
    if (position >= 0 && position < children.length && children[position] != c) {
      // set the last thing first
      addChild(c);

      // now shift everything over for the insert
      for (int idx = position; idx < children.length; ++idx) {
        RemixScreen t = children[idx];
        children[idx] = c;
        c = t;
      }
    }

    onChildrenChanged();
  }
  
  /**
   * Removes a child RemixScreen from the RemixScreen list.
   *
   * @param c the RemixScreen to remove
   */
  public final void removeChild(RemixScreen c) {
    // get the count
    int count = 0;
    // Every occurrence of c is counted, so all copies are removed.
    for (int i = 0; i < children.length; ++i) {
      count = (children[i] == c) ? (count + 1) : (count);
    }

    // Without a match, nothing changes and no callback fires.
    if (count > 0) {
      RemixScreen[] temp = new RemixScreen[children.length - count];

      int j = 0;
      for (int i = 0; i < children.length && j < temp.length; ++i) {
        // skip over the item we're removing
        if (children[i] != c) {
          temp[j++] = children[i];
        }
      }

      children = temp;
      
      onChildrenChanged();
    }
  }

  /**
   * Called when the list of children changed.
   */
  public void onChildrenChanged() {}

  /**
   * Returns all children.
   *
   * @return the list of all children
   */
  public final RemixScreen[] getChildren() {
    // Asserts that no child is null before handing out the array.
    for (int i = 0; i < children.length; ++i) {
      Remix.remixAssert(children[i] != null, "RemixScreen.getChildren(): "
          + "found a null child");
    }

    return children;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Returns the label of the parent, if the parent has a parent itself.
   */
  public String getBackTitle() {
    // Top-level screens and their direct children have no back title.
    if (parent != null && parent.parent != null)
      return parent.getLabel();
    return null;
  }
  
  /**
   * Returns true if this RemixScreen can accept focus.
   *
   * @return true if this screen accepts key events
   */
  public boolean isFocusable() {
    return true;
  }
  
  public String getLabel() {
    return this.name;
  }
  
  /**
   * Paints this RemixScreen.
   *
   * @param g the graphics object to paint on
   */
  public abstract void paint(final Graphics g);
  
  public void onShow() {}

  public void onHide() {}

  public void onPause() {}

  public void scrollDown(long time) {}
  
  public void scrollUp(long time) {}

  public void scrollRight() {}
  
  public void scrollLeft() {}
  
  public void onClose() {}

  /**
   * Handles key events in this object. The left soft key toggles pause,
   * the right soft key goes to the parent screen.
   * 
   * @param keyCode the key to handle
   * @param keyTime the time at which the key was pressed
   */
  public void handleKey(final int keyCode, final long keyTime) {
    if (keyCode == GameMenuCanvas.LEFT_SOFT_KEY) {
      // Set the state of the pause button.
      int state = PlaybackControl.getInstance().playerState;
      // The toast shows pause for state 3 and play for state 5, chosen before the state is
      // toggled.
      if (state == 3) {
        ScreenManager.getInstance().showToast("/pause.png");
      } else if (state == 5) {
        ScreenManager.getInstance().showToast("/play.png");
      }
      PlaybackControl.getInstance().togglePause();
    } else if (keyCode == GameMenuCanvas.RIGHT_SOFT_KEY) {
      ScreenManager.getInstance().pushScreen(parent);
    }
  }
  
  /**
   * Returns true if this screen handles the given key. By default only
   * the UP and DOWN keys are accepted.
   */
  public boolean acceptsKey(int keyCode) {
    return keyCode == GameMenuCanvas.UP_KEY || keyCode == GameMenuCanvas.DOWN_KEY;
  }
  
  /**
   * Gets the currently active soft keys for this RemixScreen, depending on
   * the player state.
   */
  public int getSoftKeys() {
    int state = PlaybackControl.getInstance().playerState;
    // The last value equals Integer.MIN_VALUE | 512.
    return (state == 3)
        ? 256
        : ((state == 5) ? 512
        : -2147483136);
  }

  /**
   * Passes a message on to all children.
   *
   * @param message the message
   */
  public void handleEvent(TypedMessage message) {
    // send messages to all children
    RemixScreen[] t = getChildren();
    // Going through getChildren runs the null-child assertion before dispatching.
    for (int i = 0; i < t.length; ++i) {
      t[i].handleEvent(message);
    }
  }

  /**
   * Equality is identity, consistent with the identity hash code below.
   */
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  public int hashCode() {
    return System.identityHashCode(this);
  }

  public void onDestroy() {}

  public int getFlags() {
    // Bit 4 is always set; the high bit is set only on a screen without a parent.
    return 4 | (parent != null ? 0 : Integer.MIN_VALUE);
  }
  
  public String toString() {
    return this.getClass().getName()
        + "@"
        + System.identityHashCode(this)
        + "[name=" + getLabel() + "]";
  }
}
