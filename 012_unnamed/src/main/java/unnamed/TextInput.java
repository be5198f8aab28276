/*
 * Implements multi-tap text editing. Each press of a character key cycles through that key's row
 * of the character grid. A separate TextInput instance, acting as a one-shot timer, commits the
 * pending character when no further press arrives. The timer sleeps on its own worker thread and
 * then calls the editor's onTimeout while holding the editor's lock, which is the same lock the
 * synchronized key handlers take.
 */
package unnamed;

import java.util.Vector;

public class TextInput implements Runnable, ScreenListener {
 public static final short[] keyCodes = { 4, 5, 6, 7, 8, 9, 10, 12, 13, 14,
         32, 33, 28, 29, 30, 83 };
 public static final String[] inputTypes = { "button", "check", "hidden",
         "radio", "text", "choice", "textarea" };
 public static final String[] inputModes = { "numeric", "alpha", "any" };
 private static TextInput instance;
 private Thread worker;
 private StringBuffer text;
 private Device keypad;
 private ScreenListener listener;
 /**
  * Pending timer; it is alive while the last inserted character can still be changed by pressing
  * the same key again.
  */
 private TextInput timer;
 private Device charMap;
 /**
  * Key code of the press that left the pending character; set to -1 whenever the cursor moves
  * right.
  */
 private int lastKey;
 /**
  * Position within the current key's grid row; -1 means the next press starts at the row's first
  * character.
  */
 private int charIndex;
 public Vector items;
 public boolean running;
 public String title;
 public Repainter repainter;
 /**
  * In a timer instance, this field holds the delay in milliseconds that run sleeps for.
  */
 public int cursor;
 public int maxLength;
 public String inputMode;
 public boolean password;
 public boolean strict;
 public boolean editable;

 private boolean isEditing() {
  if (timer != null && timer.isRunning())
   return true;
  else
   return false;
 }

 public boolean isRunning() {
  if (worker != null && worker.isAlive())
   return true;
  else
   return false;
 }

 public short keyCodeFor(String name) {
  return keypad.keyCode(name);
 }

 public short charCodeFor(String name) {
  return charMap.charCode(name);
 }

 /**
  * Clearing running makes the timer's run skip onTimeout if it has not fired yet.
  */
 public void stopRunning() {
  running = false;
  Thread.yield();
 }

 /**
  * Returns true for any right-type key, even when the cursor is already at the end and nothing
  * moves.
  */
 public final boolean moveRight(int keyCode) {
  if (keypad.typeOf(keyCode) == 2) { // right
   if (cursor < text.length()) {
    cursor += 1;
    repainter.repaint(0);
    lastKey = -1;
   }
   return true;
  } else
   return false;
 }

 public final void setCursor(int position) {
  if (position >= 0 && position <= text.length()) {
   cursor = position;
   repainter.repaint(0);
  }
 }

 /**
  * With a character pending, the cursor still sits on that character, so it is removed in place;
  * otherwise this acts as a backspace on the character before the cursor.
  */
 private void deleteChar() {
  if (isEditing()) {
   timer.stopRunning();
   if (cursor >= 0 && cursor < text.length()) {
    text.deleteCharAt(cursor);
   }
  } else {
   if (cursor > 0) {
    text.deleteCharAt(cursor - 1);
    cursor -= 1;
   }
  }
  repainter.repaint(0);
 }

 /**
  * Timer body: sleeps for the delay, ignoring interruption, and then fires onTimeout only if
  * stopRunning has not been called.
  */
 public void run() {
  try {
   Thread.sleep(cursor);
  } catch (Exception e) {
  }
  synchronized (listener) {
   if (running) {
    listener.onTimeout();
   }
  }
 }

 /**
  * Repeating the same key replaces the pending character with the next one in its row, while a
  * different key first commits the pending character. When the text is full, a same-key press can
  * still cycle the pending character, but any other press inserts nothing and just returns true.
  */
 public synchronized boolean handleCharKey(int keyCode) {
  if (keyCode >= keypad.getMinKey() && keyCode <= keypad.getMaxKey()) {
   if (text.length() < maxLength) { // add a new item
    if (isEditing()) {
     timer.stopRunning();

     if (keyCode != lastKey) {
      moveRight(keypad.getActionKey(2));
      charIndex = -1;
     } else {
      deleteChar();
     }
    }
   } else {// edit an existing item
    if (!isEditing()) {
     return true;
    } else {
     timer.stopRunning();
     if (keyCode != lastKey) {
      moveRight(keypad.getActionKey(2));
      charIndex = -1;
      return true;
     } else {
      deleteChar();
     }
    }
   }
   insertChar(keyCode);
   return true;
  }
  return false;
 }

 /**
  * Tries left, right, delete, character and space handling in that order and stops at the first
  * that applies; keys that match none of them are ignored.
  */
 public final synchronized void handleControlKey(int keyCode) {
  // back
  boolean complete = false;
  if (keypad.typeOf(keyCode) == 1) {
   if (cursor > 0) {
    cursor -= 1;
    repainter.repaint(0);
   }
   complete = true;
  }
  // forward
  if (!complete && !moveRight(keyCode)) {
   // delete
   if (keypad.typeOf(keyCode) == 8) {
    deleteChar();
    complete = true;
   }
   // standard character input
   if (!complete && !handleCharKey(keyCode)) {
    // space
    if (keypad.typeOf(keyCode) == 9) {
     if (isEditing()) {
      timer.stopRunning();
      moveRight(keypad.getActionKey(2));
      charIndex = -1;
     }
     // A space is inserted only when there is room, and it is committed at once without a timer.
     if (text.length() < maxLength) {
      text.insert(cursor, ' ');
      moveRight(keypad.getActionKey(2));
     }
    }
   }
  }
 }

 /**
  * Called from the timer thread under this editor's lock; it commits the pending character by
  * moving past it and clears the timer so that isEditing becomes false.
  */
 public final synchronized void onTimeout() {
  moveRight(keypad.getActionKey(2));
  charIndex = -1;
  timer = null;
 }

 /**
  * Timer form: listener receives onTimeout, and timeout is stored in cursor as the sleep time.
  */
 public TextInput(ScreenListener listener, int timeout) { // timer
  cursor = 1000;
  this.listener = listener;
  cursor = timeout;
 }

 /**
  * The grid row is the key code minus the keypad's minimum key. For a row a, b, c, repeated
  * presses give charIndex 0, 1 and 2, and after c the index returns to -1, so a fourth press shows
  * a again. A row with more than one character leaves the character pending for 1000 ms, while a
  * single-character row commits at once.
  */
 public void insertChar(int keyCode) {
  // char insertion
  int index = keyCode - keypad.getMinKey();
  char[][] charMap = getCharGrid();
  char value = ' ';
  if (index >= 0 && index < charMap.length) {
   charIndex += 1;
   value = charMap[index][charIndex];
   if (charIndex + 1 >= charMap[index].length) {
    charIndex = -1; // set the char index to the initial value.
   }
  }
  charMap = getCharGrid();
  if (value != 0) {
   text.insert(cursor, value);
   if (charMap[index].length > 1) {
    repainter.repaint(1);
    timer = new TextInput(this, 1000);
    timer.start();
    lastKey = keyCode;
   } else {
    moveRight(keypad.getActionKey(2));
   }
  }
 }

 private TextInput() {
  charMap = new Device(this, false);
  keypad = new Device(this);
 }

 /**
  * Editor form: the cursor starts at the end of the text, which is empty when null, with no
  * character pending.
  */
 public TextInput(String text, int maxEditSize) {
  lastKey = -1;
  charIndex = -1;
  if (text != null) {
   this.text = new StringBuffer(text);
  } else {
   this.text = new StringBuffer();
  }
  this.maxLength = maxEditSize;
  cursor = this.text.length();
  this.keypad = Device.getInstance().getKeyboard();
  charMap = Device.getInstance().getKeyboard();
 }

 public TextInput(String text, int maxLength, boolean numericOnly) {
  this(text, maxLength);
 }

 public TextInput(String title, Vector items, String inputMode,
         boolean strict, boolean password, boolean running,
         boolean editable, int maxLength) {
  this.editable = true;
  this.title = title;
  this.items = items;
  this.inputMode = inputMode;
  this.strict = strict;
  this.password = password;
  this.running = running;
  this.editable = editable;
  this.maxLength = maxLength;
 }

 public void start() {
  worker = new Thread(this);
  worker.start();
  running = true;
 }

 /**
  * Replaces the text and moves the cursor to its end; a pending timer is left running.
  */
 public final void setText(String text) {
  this.text = new StringBuffer(text);
  this.cursor = this.text.length();
 }

 public final String getText() {
  return text.toString();
 }

 public char[][] getCharGrid() {
  return charMap.getCharGrid();
 }

 public static TextInput getInstance() {
  if (instance == null) {
   instance = new TextInput();
  }
  return instance;
 }

}
