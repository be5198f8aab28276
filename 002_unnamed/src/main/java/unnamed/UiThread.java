/*
 * Runs the UI loop on a maximum-priority singleton thread. Each frame handles at most one queued
 * UI message, paints either the screen manager or a debug error screen, flushes the GameCanvas and
 * sleeps for the rest of the frame period, at least 10 ms. Message handling and painting both
 * synchronize on the UiThread instance returned by getLock(), so other threads can exclude a frame
 * by taking that lock. The frame period comes from the required property Mspot-AnimationPeriod and
 * can be changed while the loop runs.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class UiThread extends Thread {
      private static final UiThread instance = new UiThread();
      /**
       * Volatile so a period set from another thread is seen by the next frame.
       */
      private static volatile int framePeriod = AppProperties.requireInt("Mspot-AnimationPeriod");
      private volatile boolean stopRequested = false;
      
      private UiThread() {
            super("UI Thread");
            // 10 is Thread.MAX_PRIORITY.
            this.setPriority(10);
      }
      
      public static UiThread getInstance() {
            return instance;
      }
      
      public static Object getLock() {
            return getInstance();
      }
      
      public final void run() {
            // The canvas Graphics is obtained once and reused for every frame.
            Graphics graphics = GameMenuCanvas.getInstance().getGraphics();

            while(!this.stopRequested) {
                  try {
                        long frameStart = System.currentTimeMillis();
                        this.serviceMessages();
                        this.renderFrame(graphics);
                        ((GameCanvas)GameMenuCanvas.getInstance()).flushGraphics();
                        long frameEnd;
                        long elapsed = (frameEnd = System.currentTimeMillis()) - frameStart;
                        // E.g. period 50 ms and a 12 ms frame sleep 38 ms; a 45 ms frame still
                        // sleeps 10 ms.
                        Thread.sleep(Math.max((long)framePeriod - elapsed, 10L));
                  } catch (Exception e) {
                        Log.logException("main thread run loop", e);
                  }
            }

      }
      
      public final void requestStop() {
            this.stopRequested = true;
      }
      
      public static void setFramePeriod(int period) {
            framePeriod = period;
      }
      
      private void renderFrame(Graphics graphics) {
            synchronized(getLock()) {
                  // The error screen replaces the normal paint only when something has been logged
                  // and DEBUG MODE is on; the debug line is then drawn over either one.
                  boolean debugMode = Remix.getInstance().config.getBoolean("DEBUG MODE");
                  if(Log.isLogged() && debugMode) {
                        drawErrorScreen(graphics);
                  } else {
                        ScreenManager.getInstance().paint(graphics);
                  }

                  if(debugMode) {
                        drawDebugInfo(graphics);
                  }

            }
      }
      
      private static void drawDebugInfo(Graphics graphics) {
            graphics.setColor(16711680);
            // Anchor 40 is BOTTOM|RIGHT, so the text ends at the right edge 16 px above the
            // bottom.
            graphics.drawString((new StringBuffer()).append(" db: ").append(RemixDatabase.lastMenuTime).append(" ms").toString(), ((Canvas)GameMenuCanvas.getInstance()).getWidth(), ((Canvas)GameMenuCanvas.getInstance()).getHeight() - 16, 40);
      }
      
      private void serviceMessages() {
            Message message;
            if((message = AlertDisplay.nextMessage()) != null) {
                  // Anything other than a TypedMessage fails the assertion.
                  Remix.remixAssert(message instanceof TypedMessage, "RemixCanvas.serviceMessageQueue(): unexpected message type");
                  synchronized(getLock()) {
                        ScreenManager.getInstance().handleMessage((TypedMessage)message);
                  }
            }
      
      }
      
      /**
       * Shows the latest log message, wrapped, with the prompt one font height below it.
       */
      private static void drawErrorScreen(Graphics graphics) {
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, ((Canvas)GameMenuCanvas.getInstance()).getWidth(), ((Canvas)GameMenuCanvas.getInstance()).getHeight());
            int textBottom;
            graphics.setColor(0);
            textBottom = drawWrappedText(graphics, Log.getLastMessage(), 0, 0, ((Canvas)GameMenuCanvas.getInstance()).getWidth());
            drawWrappedText(graphics, "Press FIRE to continue", 0, textBottom + graphics.getFont().getHeight(), ((Canvas)GameMenuCanvas.getInstance()).getWidth());
      }
      
      /**
       * Starts a new line when the next character would reach maxWidth, or at a newline, and the
       * breaking character begins the next line. E.g. a width of 95 plus a 6-px character reaches
       * 100. Lines with y below 0 are measured but not drawn. Returns the y below the last line,
       * or stops early once y passes 320.
       */
      private static int drawWrappedText(Graphics graphics, String text, int x, int y, int maxWidth) {
            int lineWidth = 0;
            graphics.getFont().charWidth('w');
            int lineStart = 0;

            for(int index = 0; index < text.length(); ++index) {
                  char ch;
                  if(graphics.getFont().charWidth(ch = text.charAt(index)) + lineWidth >= maxWidth || ch == '\n') {
                        if(y >= 0) {
                              // Anchor 20 is TOP|LEFT.
                              graphics.drawString(text.substring(lineStart, index), x, y, 20);
                              graphics.drawSubstring(text, lineStart, index - lineStart, x, y, 20);
                        }

                        lineStart = index;
                        lineWidth = 0;
                        y += graphics.getFont().getHeight();
                  }

                  if(y > 320) {
                        return y;
                  }

                  lineWidth += graphics.getFont().charWidth(ch);
            }

            graphics.drawSubstring(text, lineStart, text.length() - lineStart, x, y, 20);
            return y + graphics.getFont().getHeight();
      }
}
