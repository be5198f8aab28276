/*
 * Checks a subscription licence over HTTP before the game starts and, when it cannot simply go on,
 * shows a full-screen text message with two soft keys. Every field is static: start applies
 * app-property overrides to settings, restores the previous outcome with loadState, and either
 * calls MonkeyApp.startGame at once or runs run on a worker thread. run sends the check, parses a
 * 'code' or 'code|id' reply, saves the outcome with saveState, then starts the game or calls
 * showMessage. keyPressed turns the soft keys into exit, continue, buy or opening the store site.
 */
package unnamed;

import game.MonkeyApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Purchase/state-check controller for the app. */
public final class PurchaseScreen extends Canvas implements Runnable {

    /**
     * Shared by every instance, so the worker thread, the canvas and later start calls see the
     * same values.
     */
    private static MIDlet midlet = null;
    private static Display display = null;
    private static MonkeyApp app = null;
    private static PurchaseScreen instance = null;
    private static Thread worker = null;

    /**
     * Flow code: 0 needs a check, 1 check running, 3 and 4 start the game with startGame(1, …) and
     * startGame(0, …), 5 to 8 show a message whose soft keys showMessage picks; persisted by
     * saveState.
     */
    private static byte state = 0;
    /**
     * Last parsed server code, -1 if none parsed; 2 and 1 start the game, and a saved 2 lets start
     * reuse the saved state until expiryTime.
     */
    private static byte serverResult = 0;
    private static String message = "";
    private static String storeName = "";
    /**
     * Wall-clock milliseconds after which start forces a new check; -1 when never set.
     */
    private static long expiryTime = -1L;
    /**
     * True only during the start call that first records the midlet, which is when overrides and
     * saved state are loaded.
     */
    private static boolean firstLaunch = true;
    /**
     * Taken from a 'code|id' reply, sent back as uaid on later checks and appended to the buy URL;
     * -1 when unknown.
     */
    private static long userId = -1L;
    /**
     * Set to 5 on code 2 and decremented on each failed check, so after a code 2 five failures
     * still start the game and the sixth shows the network message.
     */
    private static byte retriesLeft = 0;
    /**
     * Becomes 1 once a reply without '|' is parsed; openBuyUrl then needs no user id.
     */
    private static byte plainResponse = 0;

    /**
     * Index into softKeyLabels for each bottom corner, -1 when empty.
     */
    private static byte leftKey = -1;
    private static byte rightKey = -1;

    private static final String[] softKeyLabels = {
        "Exit", "Continue", "Buy", "Goto"
    };

    /**
     * Property "PurchaseAct_" + name i overrides settings[i], so the two arrays must stay aligned.
     */
    private static final String[] propertyNames = {
        "Enable", "CheckURL", "BuyURL", "TimeToAdd", "OneTimeCheck",
        "Valid_LicenseMsg", "Network_UnavailMsg", "Demo_Msg", "UnsubMsg",
        "ErrorMsg", "SwapKeys", "ErrorBuy"
    };

    /**
     * By index: 0 enable flag, 1 check URL, 2 buy URL, 3 and 4 milliseconds added to expiryTime
     * after codes 1 and 2, 5 to 9 and 11 message texts, 10 soft-key swap flag.
     */
    private static String[] settings = {
        "1", "http://license.example/prodmgr2/subscription",
        "http://license.example/prodmgr2/subscription",
        "86400000", "2678400000",
        "Validating License",
        "We are unable to validate your license. Please check your network settings and relaunch the application. You may press \'Continue\' to play in demo mode.",
        "In demo mode you can experience only limited features. Press \u2018Buy\u2019 to purchase the game or press \'Continue\' to play demo.",
        "You are no longer subscribed to this application.",
        "Unable to connect. Please try again later.",
        "no",
        "We are unable to identify your account. Please check your network settings and relaunch the application or press \'Goto\' to visit www.store.example."
    };

    /** Entry point: validate license and show purchase UI or continue. */
    public static final void start(MIDlet midlet, MonkeyApp app) {
        // A later call, such as after reset, keeps midlet and display and skips overrides and
        // loadState, going straight to the state switch.
        if (PurchaseScreen.midlet == null) {
            PurchaseScreen.midlet = midlet;
            display = Display.getDisplay(PurchaseScreen.midlet);
            firstLaunch = true;
        } else {
            firstLaunch = false;
        }

        // Unless PurchaseAct_Enable is exactly "1", no check runs and the game starts with
        // startGame(1, …) at once.
        if (!isEnabled()) {
            boolean first = firstLaunch;
            firstLaunch = false;
            app.startGame(1, !first);
            return;
        }

        if (firstLaunch) {
            for (int i = 0; i < propertyNames.length; i++) {
                String prop = PurchaseScreen.midlet.getAppProperty("PurchaseAct_" + propertyNames[i]);
                if (prop != null) {
                    settings[i] = prop;
                }
            }

            PurchaseScreen.app = app;
            loadState();

            // After code 2 the restored state holds until expiryTime; otherwise, with RMS on, it
            // needs a set, future expiry; with RMS off every launch rechecks. e.g. saved state 3,
            // code 1, expiry ahead and RMS on start the game with no network call.
            if (serverResult == 2) {
                if (expiryTime <= System.currentTimeMillis()) {
                    state = 0;
                }
            } else if (useRms()) {
                if (expiryTime == -1L || expiryTime <= System.currentTimeMillis()) {
                    state = 0;
                }
            } else {
                state = 0;
            }
        }

        // showMessage and openBuyUrl act on this newest instance.
        instance = new PurchaseScreen();
        // State 0 becomes 1 before the worker starts, so a start during a running check returns; 5
        // to 8 and other values also return, leaving the current screen.
        switch (state) {
            case 3:
            case 4:
                PurchaseScreen.app.startGame(state == 3 ? 1 : 0, !firstLaunch);
                return;
            case 0:
                state = 1;
                worker = new Thread(instance);
                worker.start();
                return;
            case 1:
            default:
                return;
            case 5:
            case 6:
            case 8:
                return;
        }
    }

    /**
     * Soft keys follow state: 6 Continue and Buy, 7 Continue and Exit, 5 and 8 Exit and Goto,
     * others none. serviceRepaints waits for the paint, so the text is on screen before the worker
     * goes on.
     */
    private void showMessage(String text) {
        message = text;
        display.setCurrent(this);
        setFullScreenMode(true);
        clearSoftKey((byte) 1);
        clearSoftKey((byte) 0);
        clearSoftKey((byte) 2);

        if (state == 6) {
            setSoftKey((byte) 1);
            setSoftKey((byte) 2);
        } else if (state == 7) {
            setSoftKey((byte) 1);
            setSoftKey((byte) 0);
        } else if (state == 5 || state == 8) {
            setSoftKey((byte) 0);
            setSoftKey((byte) 3);
        }

        repaint();
        serviceRepaints();
    }

    /**
     * Wraps message into lines no wider than the screen, centred horizontally, then draws the soft
     * keys.
     */
    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);

        String rem = message;
        int line = 1;
        while (rem.length() > 0) {
            // Drops leading spaces, including the one left where the previous line broke.
            if (rem.startsWith(" ")) {
                rem = rem.substring(1);
                continue;
            }

            int w = 0;
            int breakAt = 0;
            int chars = 0;
            boolean fullLine = false;

            // e.g. 60 px screen, 6 px chars, 'hello world again': 10 chars fit, the last space is
            // at 5 and the rest does not fit, so 'hello' is drawn and ' world again' is next.
            for (int j = 0; j < rem.length(); j++) {
                int ch = rem.charAt(j);
                int cw = g.getFont().charWidth((char) ch);
                if (w + cw > getWidth()) {
                    break;
                }
                w += cw;
                if (rem.charAt(j) == ' ') {
                    breakAt = j;
                }
                chars++;
                if (j == rem.length() - 1) {
                    fullLine = true;
                }
            }

            // With no space past the first char, a long word is cut where the width ran out.
            if (breakAt > 0 && !fullLine) {
                chars = breakAt;
            }

            // Anchor 17 is HCENTER|TOP at mid-screen; line starts at 1, so the text begins one row
            // down.
            g.drawSubstring(rem, 0, chars, getWidth() / 2, (g.getFont().getHeight() + 1) * line, 17);

            if (chars >= rem.length() - 1) {
                rem = "";
            } else {
                rem = rem.substring(chars);
            }
            line++;
        }

        drawSoftKeys(g);
    }

    private void drawSoftKeys(Graphics g) {
        String left = null;
        String right = null;

        if (leftKey != -1) {
            left = softKeyLabels[leftKey];
        }
        if (rightKey != -1) {
            right = softKeyLabels[rightKey];
        }

        g.setColor(0xFFFFFF);
        if (left != null) {
            g.drawString(left, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * False until start has recorded the midlet; reads the property itself rather than
     * settings[0].
     */
    public static final boolean isEnabled() {
        if (midlet == null) return false;
        String enable = midlet.getAppProperty("PurchaseAct_Enable");
        return enable != null && "1".equals(enable);
    }

    /**
     * Runs one check on the worker thread; each outcome ends in startGame or a message state.
     */
    public final void run() {
        HttpConnection http = null;
        InputStream in = null;
        String buf = null;
        StringBuffer url = new StringBuffer();
        int result = -1;

        showMessage(settings[5]);
        try {
            try {
                // subNo is added only for a non-empty device id property, uaid only once a user id
                // is known.
                url.append(settings[1]);
                url.append("?sellId=" + midlet.getAppProperty("Subscription_SellableEntityId"));
                String subNo = midlet.getAppProperty("CarrierDeviceId");
                if (subNo != null && !subNo.equals("")) {
                    url.append("&subNo=" + subNo);
                }
                if (userId != -1L) {
                    url.append("&uaid=" + userId);
                }

                http = (HttpConnection) Connector.open(url.toString());
                in = http.openInputStream();

                // Only status 200 or 100 is parsed; other statuses and any connection error go to
                // the failure branch.
                if (http.getResponseCode() == 200 || http.getResponseCode() == 100) {
                    byte[] data = new byte[in.available()];
                    in.read(data);
                    try {
                        buf = new String(data);
                        // e.g. '2|12345' gives code 2 and user id 12345; a reply without '|' is
                        // parsed whole as the code. A parse error keeps what was set, so result
                        // stays -1 if the code did not parse.
                        if (buf.indexOf('|') != -1) {
                            String trimmed = buf.trim();
                            int bar = trimmed.indexOf('|');
                            result = (byte) Integer.parseInt(trimmed.substring(0, bar));
                            userId = Long.parseLong(trimmed.substring(bar + 1));
                            saveState();
                        } else {
                            result = (byte) Integer.parseInt(buf);
                            plainResponse = 1;
                            saveState();
                        }
                    } catch (Exception e) {
                        // keep whatever was parsed before the failure
                    }

                    // Code 2 resets the retry budget and extends expiry by settings[4], code 1 by
                    // settings[3]; other codes show the buy offer when mode 0 is available, else
                    // the unsubscribed text.
                    serverResult = (byte) result;
                    if (serverResult == 2) {
                        retriesLeft = 5;
                        state = 3;
                        expiryTime = System.currentTimeMillis() + Long.parseLong(settings[4]);
                        saveState();
                        app.startGame(1, false);
                    } else if (serverResult == 1) {
                        state = 3;
                        expiryTime = System.currentTimeMillis() + Long.parseLong(settings[3]);
                        saveState();
                        app.startGame(1, false);
                    } else if (app.isModeAvailable(0)) {
                        state = 6;
                        showMessage(settings[7]);
                    } else {
                        state = 5;
                        showMessage(settings[8]);
                    }
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                // With mode 0 available, the retry budget starts the game without changing
                // expiryTime, and once used up the network text offers Continue and Exit;
                // otherwise the error text offers Exit and Goto.
                if (app.isModeAvailable(0)) {
                    if (retriesLeft-- > 0) {
                        state = 3;
                        saveState();
                        app.startGame(1, false);
                    } else {
                        state = 7;
                        showMessage(settings[6]);
                    }
                } else {
                    state = 5;
                    showMessage(settings[9]);
                }
            }
        } finally {
            // Close errors, including on a stream or connection never opened, are swallowed.
            worker = null;
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                http.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps midlet, so the next start is not a first launch and checks again from state 0.
     */
    public static final void reset() {
        state = 0;
        instance = null;
        worker = null;
        app = null;
    }

    /**
     * True unless PurchaseAct_USE_RMS is "no" in any case after trimming; missing or unreadable
     * means true.
     */
    private static boolean useRms() {
        try {
            String val = midlet.getAppProperty("PurchaseAct_USE_RMS");
            if (val == null) {
                return true;
            }
            return !"no".equals(val.trim().toLowerCase());
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reads record 1 in the order saveState writes; an empty store or a bare prefix name
     * (unreadable MIDlet-Name) keeps the defaults, and a short record keeps the fields read before
     * the error.
     */
    private static void loadState() {
        RecordStore store = null;
        storeName = buildStoreName();
        if ("purchase_".equals(storeName)) return;

        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (0 == store.getNumRecords()) {
                return;
            }

            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            try {
                byte[] buf = store.getRecord(1);
                bais = new ByteArrayInputStream(buf);
                dis = new DataInputStream(bais);
                expiryTime = dis.readLong();
                state = dis.readByte();
                userId = dis.readLong();
                serverResult = dis.readByte();
                retriesLeft = dis.readByte();
                plainResponse = dis.readByte();
            } catch (Exception e) {
                // ignore corrupted RMS data
            } finally {
                try {
                    dis.close();
                    bais.close();
                } catch (Exception ex) {
                }
            }
        } catch (IllegalArgumentException | RecordStoreException e) {
            // ignore
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first save adds the record, which is record 1 in a new store; later saves overwrite
     * record 1. On error nothing is stored.
     */
    private static void saveState() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeLong(expiryTime);
            dos.writeByte(state);
            dos.writeLong(userId);
            dos.writeByte(serverResult);
            dos.writeByte(retriesLeft);
            dos.writeByte(plainResponse);

            byte[] data = baos.toByteArray();
            if (0 == store.getNumRecords()) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            dos.close();
            baos.close();
        } catch (IOException | IllegalArgumentException | RecordStoreException e) {
            // ignore
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * e.g. ' My Game ' gives 'purchase_my game'; names over 20 chars are cut, keeping within the
     * 32-char record store name limit.
     */
    private static String buildStoreName() {
        String name = "purchase_";
        try {
            String midletName = midlet.getAppProperty("MIDlet-Name").trim();
            if (midletName.length() > 20) {
                name = name + midletName.toLowerCase().substring(0, 20);
            } else {
                name = name + midletName.toLowerCase();
            }
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * With SwapKeys "no", Exit and Buy go left and Continue and Goto right; any other value
     * mirrors this. A later key for a side replaces the earlier one.
     */
    public final void setSoftKey(byte key) {
        if (settings[10].toLowerCase().equals("no")) {
            if (key != 0 && key != 2) {
                rightKey = key;
            } else {
                leftKey = key;
            }
        } else {
            if (key != 0 && key != 2) {
                leftKey = key;
            } else {
                rightKey = key;
            }
        }
    }

    /**
     * Empties only the slot holding key, checking left first.
     */
    public final void clearSoftKey(byte key) {
        if (leftKey == key) {
            leftKey = -1;
        } else if (rightKey == key) {
            rightKey = -1;
        }
    }

    /**
     * Ignored while no soft key is shown; arrow actions are dropped. The right side reacts to
     * codes -7, -22, 22 or game action 8, the left to -6, -21, 21 or -8.
     */
    public final void keyPressed(int keyCode) {
        if (leftKey == -1 && rightKey == -1) return;

        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }

        if (action == Canvas.UP || action == Canvas.RIGHT || action == Canvas.DOWN || action == Canvas.LEFT) return;

        // Side checks mirror setSoftKey, so Continue sets state 4 and calls startGame(0, false),
        // Exit calls app.exit, Buy calls openBuyUrl and Goto calls openDefaultSite wherever they
        // sit.
        if (settings[10].toLowerCase().equals("no")) {
            if ((rightKey == 1 || rightKey == 3) &&
                (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == -7 || action == 8)) {
                if (rightKey == 1) {
                    state = 4;
                    app.startGame(0, false);
                } else {
                    openDefaultSite();
                }
            } else if ((leftKey == 0 || leftKey == 2) &&
                (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == -6 || keyCode == -8)) {
                if (leftKey == 0) {
                    app.exit();
                } else {
                    openBuyUrl();
                }
            }
        } else {
            if ((rightKey == 0 || rightKey == 2) &&
                (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == -7 || action == 8)) {
                if (rightKey == 0) {
                    app.exit();
                } else {
                    openBuyUrl();
                }
            } else if ((leftKey == 1 || leftKey == 3) &&
                (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == -6 || keyCode == -8)) {
                if (leftKey == 1) {
                    state = 4;
                    app.startGame(0, false);
                } else {
                    openDefaultSite();
                }
            }
        }
    }

    /**
     * With plainResponse 0 the user id is appended; if none is known, state 8 shows the ErrorBuy
     * text with Exit and Goto, which needs the instance made by start. After platformRequest the
     * app exits; an exception leaves the screen as is.
     */
    public static final void openBuyUrl() {
        try {
            StringBuffer url = new StringBuffer(settings[2]);
            if (plainResponse == 0) {
                if (userId == -1L) {
                    state = 8;
                    instance.showMessage(settings[11]);
                    return;
                }
                url.append(userId);
            }
            midlet.platformRequest(url.toString());
            app.exit();
        } catch (ConnectionNotFoundException | SecurityException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Opens the fixed store site and exits; on failure nothing changes.
     */
    public static final void openDefaultSite() {
        try {
            midlet.platformRequest("http://www.store.example");
            app.exit();
        } catch (ConnectionNotFoundException | SecurityException e) {
        } catch (Exception e) {
        }
    }
}
