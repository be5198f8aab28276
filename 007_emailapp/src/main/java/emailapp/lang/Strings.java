/*
 * Maps message ids to localized strings read from the bundled resource "/email.lng". The static
 * initializer picks a language index from the "microedition.locale" property, which selects the
 * section of the file that is read. init fills the per-message id tables once, and the first
 * lookup loads every string of that section into a shared array. Callers pass a plain id, a Short,
 * or one of the messageIdsN tables, in which case the slot chosen by setOffset gives the id; %U
 * placeholders are then replaced by the given arguments. Lookups are synchronized on the class
 * because the stream, offset and string array are shared static state.
 */
package emailapp.lang;

import emailapp.util.StringUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Strings 
{
    /**
     * Set by the first init call so that later calls return without refilling the tables.
     */
    private static boolean   initialized = false;

    // Each table holds one message id per language column.
    public static final short[] messageIds1  = new short[9];
    public static final short[] messageIds2  = new short[9];
    public static final short[] messageIds3  = new short[9];
    public static final short[] messageIds4  = new short[9];
    public static final short[] messageIds5  = new short[9];
    public static final short[] messageIds6  = new short[9];
    public static final short[] messageIds7  = new short[9];
    public static final short[] messageIds8  = new short[9];
    public static final short[] messageIds9  = new short[9];
    public static final short[] messageIds10 = new short[9];
    public static final short[] messageIds11 = new short[9];
    public static final short[] messageIds12 = new short[9];
    public static final short[] messageIds13 = new short[9];
    public static final short[] messageIds14 = new short[9];
    public static final short[] messageIds15 = new short[9];
    public static final short[] messageIds16 = new short[9];
    public static final short[] messageIds17 = new short[9];
    public static final short[] messageIds18 = new short[9];
    public static final short[] messageIds19 = new short[9];
    public static final short[] messageIds20 = new short[9];
    public static final short[] messageIds21 = new short[9];
    public static final short[] messageIds22 = new short[9];
    public static final short[] messageIds23 = new short[9];
    public static final short[] messageIds24 = new short[9];
    public static final short[] messageIds25 = new short[9];
    public static final short[] messageIds26 = new short[9];
    public static final short[] messageIds27 = new short[9];
    public static final short[] messageIds28 = new short[9];
    public static final short[] messageIds29 = new short[9];
    public static final short[] messageIds30 = new short[9];
    public static final short[] messageIds31 = new short[9];
    public static final short[] messageIds32 = new short[9];
    public static final short[] messageIds33 = new short[9];
    public static final short[] messageIds34 = new short[9];
    public static final short[] messageIds35 = new short[9];
    public static final short[] messageIds36 = new short[9];
    public static final short[] messageIds37 = new short[9];
    public static final short[] messageIds38 = new short[9];
    public static final short[] messageIds39 = new short[9];

    // Named message ids, in the slots that no table and no numbered caller takes.
    public static final int ADDRESS_HEADER = 14;
    public static final int COMPOSE_TITLE = 15;
    public static final int FORWARD_PREFIX = 16;
    public static final int MSG_CODE = 17;
    public static final int MSG_DETAILS = 18;
    public static final int MSG_NO_LABEL = 19;
    public static final int MSG_OPENING = 20;
    public static final int MSG_OPTIONS = 21;
    public static final int OPTION_CONFIRM = 22;
    public static final int OPTION_LABEL = 23;
    public static final int REPLY_PREFIX = 24;
    public static final int SUBMIT_LABEL = 25;
    public static final int TO_LABEL = 26;
    public static final int TO_REQUIRED = 27;
    public static final int deselectLabel = 28;
    public static final int exitLabel = 29;
    public static final int helpLabel = 30;
    public static final int homeLabel = 31;
    public static final int linkLabel = 32;
    public static final int propertiesLabel = 33;
    public static final int searchLabel = 34;
    public static final int searchLongLabel = 35;
    public static final int selectLabel = 36;
    public static final int startSelectLabel = 37;
    public static final int messageIdsRetry = 38;
    public static final int messageIdsSetup = 39;

    /**
     * Language codes in file order; the position of the matching name becomes localeIndex, which
     * selects the section read from the resource.
     */
    private static String[] localeNames = StringUtil.split("en_US",',',false);
    /**
     * Index of the chosen language section; the static block leaves it at 0 when the property is
     * absent or nothing matches.
     */
    private static int localeIndex;
    /**
     * Shared stream over the resource; closeResource either rewinds it for reuse or closes and
     * nulls it so the next read reopens the resource.
     */
    private static DataInputStream resourceStream;
    /**
     * Slot read from any messageIdsN table, set by setOffset and 0 by default; the loop variable
     * of the same name in loadStrings is a separate local.
     */
    private static int offset;
    /**
     * Loaded strings indexed by message id; null until the first lookup, and never null afterwards
     * even when loading fails, because loadStrings allocates it before reading anything.
     */
    private static String[] messages;

    static {
      // The property may be absent or shorter than two characters, in which case index 0 is used.
      String locale = System.getProperty("microedition.locale");
      int index=0;
      if (locale!=null && locale.length() >= 2) {
            int fallback = 0;
            boolean exactMatch = false;
            // Normalized so that "en-US" compares equal to "en_us", the lowercased form of each
            // entry.
            locale = locale.replace('-', '_').toLowerCase();
            // These three two-letter codes are mapped to another language code before matching.
            if (locale.equals("ae")) {
               locale = "en";
            }
            if (locale.equals("cf")) {
               locale = "fr";
            }
            if (locale.equals("xl")) {
               locale = "es";
            }
            // An exact match ends the search; otherwise the last entry sharing the first two
            // letters wins. For example "en-GB" becomes "en_gb", which differs from "en_us" but
            // shares "en", so that entry's index becomes the fallback.
            for (int i = 0; i < localeNames.length; i++) {
                String l = localeNames[i].toLowerCase();
                if (l.equals(locale)) {
                    index = i;// Exact match
                    exactMatch = true;
                    break;
                }
                if (l.startsWith(locale.substring(0, 2))) {
                    fallback = i;// Same language
                }
            }
            if (!exactMatch) {
                index=fallback;// If no exact match is found, set the fallback.
            }
      }
      localeIndex = index;
      resourceStream = null;
      offset = 0;
      messages = null;
    }

    /**
     * Runs loadTables at most once; until then every messageIdsN slot holds 0, so a table lookup
     * resolves to message 0.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        loadTables();
    }


    /**
     * Fills slots 0 to 6 of each table with the message id for that column; slots 7 and 8 are
     * never written and stay 0.
     */
    private static final void loadTables() {

        messageIds1[5] = 220;
        messageIds1[0] = 220;
        messageIds1[3] = 220;
        messageIds1[6] = 220;
        messageIds1[1] = 220;
        messageIds1[4] = 220;
        messageIds1[2] = 220;

        messageIds2[5] = 221;
        messageIds2[0] = 221;
        messageIds2[3] = 221;
        messageIds2[6] = 221;
        messageIds2[1] = 221;
        messageIds2[4] = 221;
        messageIds2[2] = 221;

        messageIds3[5] = 222;
        messageIds3[0] = 222;
        messageIds3[3] = 223;
        messageIds3[6] = 224;
        messageIds3[1] = 223;
        messageIds3[4] = 224;
        messageIds3[2] = 224;

        messageIds4[5] = 225;
        messageIds4[0] = 225;
        messageIds4[3] = 225;
        messageIds4[6] = 225;
        messageIds4[1] = 225;
        messageIds4[4] = 225;
        messageIds4[2] = 225;

        messageIds5[5] = 226;
        messageIds5[0] = 226;
        messageIds5[3] = 226;
        messageIds5[6] = 226;
        messageIds5[1] = 226;
        messageIds5[4] = 226;
        messageIds5[2] = 226;

        messageIds6[5] = 218;
        messageIds6[0] = 218;
        messageIds6[3] = 218;
        messageIds6[6] = 218;
        messageIds6[1] = 218;
        messageIds6[4] = 218;
        messageIds6[2] = 218;

        messageIds7[5] = 219;
        messageIds7[0] = 219;
        messageIds7[3] = 219;
        messageIds7[6] = 219;
        messageIds7[1] = 219;
        messageIds7[4] = 219;
        messageIds7[2] = 219;

        messageIds8[5] = 227;
        messageIds8[0] = 227;
        messageIds8[3] = 228;
        messageIds8[6] = 227;
        messageIds8[1] = 227;
        messageIds8[4] = 229;
        messageIds8[2] = 229;

        messageIds9[5] = 230;
        messageIds9[0] = 230;
        messageIds9[3] = 230;
        messageIds9[6] = 230;
        messageIds9[1] = 231;
        messageIds9[4] = 230;
        messageIds9[2] = 230;

        messageIds10[5] = 232;
        messageIds10[0] = 232;
        messageIds10[3] = 233;
        messageIds10[6] = 233;
        messageIds10[1] = 233;
        messageIds10[4] = 233;
        messageIds10[2] = 234;

        messageIds11[5] = 235;
        messageIds11[0] = 235;
        messageIds11[3] = 236;
        messageIds11[6] = 236;
        messageIds11[1] = 236;
        messageIds11[4] = 236;
        messageIds11[2] = 236;

        messageIds12[5] = 237;
        messageIds12[0] = 237;
        messageIds12[3] = 237;
        messageIds12[6] = 237;
        messageIds12[1] = 237;
        messageIds12[4] = 237;
        messageIds12[2] = 237;

        messageIds13[5] = 238;
        messageIds13[0] = 238;
        messageIds13[3] = 238;
        messageIds13[6] = 238;
        messageIds13[1] = 238;
        messageIds13[4] = 238;
        messageIds13[2] = 238;

        messageIds14[5] = 239;
        messageIds14[0] = 239;
        messageIds14[3] = 240;
        messageIds14[6] = 240;
        messageIds14[1] = 241;
        messageIds14[4] = 242;
        messageIds14[2] = 242;

        messageIds15[5] = 243;
        messageIds15[0] = 243;
        messageIds15[3] = 244;
        messageIds15[6] = 244;
        messageIds15[1] = 245;
        messageIds15[4] = 243;
        messageIds15[2] = 243;

        messageIds16[5] = 246;
        messageIds16[0] = 246;
        messageIds16[3] = 246;
        messageIds16[6] = 246;
        messageIds16[1] = 247;
        messageIds16[4] = 246;
        messageIds16[2] = 246;

        messageIds17[5] = 248;
        messageIds17[0] = 248;
        messageIds17[3] = 249;
        messageIds17[6] = 249;
        messageIds17[1] = 249;
        messageIds17[4] = 249;
        messageIds17[2] = 250;

        messageIds18[5] = 251;
        messageIds18[0] = 251;
        messageIds18[3] = 251;
        messageIds18[6] = 251;
        messageIds18[1] = 251;
        messageIds18[4] = 251;
        messageIds18[2] = 251;

        messageIds19[5] = 252;
        messageIds19[0] = 252;
        messageIds19[3] = 252;
        messageIds19[6] = 252;
        messageIds19[1] = 252;
        messageIds19[4] = 252;
        messageIds19[2] = 252;

        messageIds20[5] = 253;
        messageIds20[0] = 253;
        messageIds20[3] = 254;
        messageIds20[6] = 254;
        messageIds20[1] = 254;
        messageIds20[4] = 254;
        messageIds20[2] = 254;

        messageIds21[5] = 257;
        messageIds21[0] = 257;
        messageIds21[3] = 257;
        messageIds21[6] = 257;
        messageIds21[1] = 257;
        messageIds21[4] = 257;
        messageIds21[2] = 257;

        messageIds22[5] = 255;
        messageIds22[0] = 255;
        messageIds22[3] = 255;
        messageIds22[6] = 255;
        messageIds22[1] = 255;
        messageIds22[4] = 255;
        messageIds22[2] = 256;

        messageIds23[5] = 258;
        messageIds23[0] = 258;
        messageIds23[3] = 258;
        messageIds23[6] = 258;
        messageIds23[1] = 258;
        messageIds23[4] = 258;
        messageIds23[2] = 258;

        messageIds24[5] = 259;
        messageIds24[0] = 260;
        messageIds24[3] = 261;
        messageIds24[6] = 261;
        messageIds24[1] = 261;
        messageIds24[4] = 261;
        messageIds24[2] = 261;

        messageIds25[5] = 262;
        messageIds25[0] = 262;
        messageIds25[3] = 262;
        messageIds25[6] = 262;
        messageIds25[1] = 262;
        messageIds25[4] = 262;
        messageIds25[2] = 262;

        messageIds26[5] = 264;
        messageIds26[0] = 263;
        messageIds26[3] = 264;
        messageIds26[6] = 264;
        messageIds26[1] = 264;
        messageIds26[4] = 264;
        messageIds26[2] = 264;

        messageIds27[5] = 266;
        messageIds27[0] = 265;
        messageIds27[3] = 266;
        messageIds27[6] = 266;
        messageIds27[1] = 266;
        messageIds27[4] = 266;
        messageIds27[2] = 266;

        messageIds28[5] = 267;
        messageIds28[0] = 267;
        messageIds28[3] = 267;
        messageIds28[6] = 267;
        messageIds28[1] = 267;
        messageIds28[4] = 267;
        messageIds28[2] = 267;

        messageIds29[5] = 268;
        messageIds29[0] = 269;
        messageIds29[3] = 270;
        messageIds29[6] = 270;
        messageIds29[1] = 270;
        messageIds29[4] = 270;
        messageIds29[2] = 270;

        messageIds30[5] = 272;
        messageIds30[0] = 271;
        messageIds30[3] = 272;
        messageIds30[6] = 272;
        messageIds30[1] = 272;
        messageIds30[4] = 272;
        messageIds30[2] = 272;

        messageIds31[5] = 273;
        messageIds31[0] = 273;
        messageIds31[3] = 274;
        messageIds31[6] = 274;
        messageIds31[1] = 274;
        messageIds31[4] = 274;
        messageIds31[2] = 274;

        messageIds32[5] = 275;
        messageIds32[0] = 275;
        messageIds32[3] = 275;
        messageIds32[6] = 275;
        messageIds32[1] = 276;
        messageIds32[4] = 275;
        messageIds32[2] = 275;

        messageIds33[5] = 277;
        messageIds33[0] = 277;
        messageIds33[3] = 277;
        messageIds33[6] = 277;
        messageIds33[1] = 278;
        messageIds33[4] = 277;
        messageIds33[2] = 277;

        messageIds34[5] = 280;
        messageIds34[0] = 279;
        messageIds34[3] = 280;
        messageIds34[6] = 280;
        messageIds34[1] = 280;
        messageIds34[4] = 280;
        messageIds34[2] = 280;

        messageIds35[5] = 282;
        messageIds35[0] = 281;
        messageIds35[3] = 282;
        messageIds35[6] = 282;
        messageIds35[1] = 282;
        messageIds35[4] = 282;
        messageIds35[2] = 282;

        messageIds36[5] = 283;
        messageIds36[0] = 283;
        messageIds36[3] = 284;
        messageIds36[6] = 284;
        messageIds36[1] = 284;
        messageIds36[4] = 284;
        messageIds36[2] = 284;

        messageIds37[5] = 286;
        messageIds37[0] = 285;
        messageIds37[3] = 286;
        messageIds37[6] = 286;
        messageIds37[1] = 286;
        messageIds37[4] = 286;
        messageIds37[2] = 286;

        messageIds38[5] = 288;
        messageIds38[0] = 287;
        messageIds38[3] = 288;
        messageIds38[6] = 288;
        messageIds38[1] = 288;
        messageIds38[4] = 288;
        messageIds38[2] = 288;

        messageIds39[5] = 289;
        messageIds39[0] = 289;
        messageIds39[3] = 290;
        messageIds39[6] = 290;
        messageIds39[1] = 290;
        messageIds39[4] = 290;
        messageIds39[2] = 290;

    }

    // Private constructor to prevent instantiation.
    private Strings() {
    }


    /**
     * Replaces every occurrence of key, resuming the search just after each inserted value so that
     * a value containing key is not expanded again. For example source "%U and %U", key "%U",
     * value "a" gives "a and a".
     */
    private static String replaceAll(String source, String key, String value) {
        StringBuffer sb = new StringBuffer(source);
        int fromIndex = 0;
        int index = -1;
        while (fromIndex <= sb.length() && (index = sb.toString().indexOf(key, fromIndex)) >= 0) {
            sb.delete(index, index + key.length()).insert(index, value);
            fromIndex = index + value.length();
        }
        return sb.toString();
    }

    /**
     * If the stream supports mark, reset rewinds it and it is kept for the next pass; otherwise,
     * or if reset fails, it is closed and set to null so the next read opens the resource afresh.
     * Errors from close are ignored.
     */
    private static void closeResource() {
        if (resourceStream == null) {
            return;
        }
        try {
            if (resourceStream.markSupported()){
                try {
                    resourceStream.reset();
                    return;
                } catch (IOException e){}
            }
            resourceStream.close();
        }
        catch (IOException e){}
        resourceStream = null;
    }

    /**
     * Skips exactly n bytes, reading single bytes when skip makes no progress.
     */
    private static void skipFully(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            // skip may return 0 before the end of the stream; reading one byte forces progress,
            // and at the end readByte throws EOFException, so the loop cannot spin forever.
            if (skipped <= 0) {
                in.readByte();
                skipped = 1;
            }
            n -= skipped;
        }
    }

    /**
     * Reads the selected language section into messages, storing strings in file order from index
     * 0. The file starts with a skipped byte, a message block count and a section count, then one
     * int offset per section; offsets count from the start of the file, which is why fileOffset
     * tracks the bytes consumed so far.
     */
    private static String loadStrings(int numParagraphs){
        String errorString = "NoLang";
        // Allocated before any reading, so a later failure leaves a partly filled array whose null
        // slots getMessageWithArgs turns into "NoLang"; more than 291 strings throws inside the
        // try and stops loading.
        messages = new String[291];
        try {
            if (resourceStream == null) {
                InputStream inputStream = localeNames.getClass().getResourceAsStream("/email.lng");
                resourceStream = new DataInputStream(inputStream);
            }
            if (resourceStream == null) {
                return errorString;
            }
            int fileOffset = 0;
            resourceStream.readByte();// skipped header byte
            // Counts are read as signed bytes, so values above 127 come back negative.
            int messageCount = resourceStream.readByte();
            int paragraph = resourceStream.readByte();
            fileOffset += 3;
            int parOffset = 0;
            // Offsets of sections 0 through localeIndex are read and only the last is kept. For
            // localeIndex 0 one int is read, fileOffset becomes 7, and with a section offset of 40
            // the skip covers 33 bytes.
            if (localeIndex < paragraph) {
                for (int i = 0; i <= localeIndex; i++) {
                    parOffset = resourceStream.readInt();
                    fileOffset += 4;
                }
                skipFully(resourceStream, parOffset - fileOffset);
                // The section holds one absolute file offset per message block.
                int[] msgOffsets = new int[messageCount];
                for (int i = 0; i < messageCount; i++) {
                    msgOffsets[i] = resourceStream.readInt();
                }
                // The block offsets are absolute, so the stream is rewound or reopened here and
                // after each block before skipping from the file start.
                closeResource();
                String str;
                for (int i = 0, offset = 0; i < messageCount; i++) {
                    if (resourceStream == null) {
                        InputStream inputStream = localeNames.getClass().getResourceAsStream("/email.lng");
                        resourceStream = new DataInputStream(inputStream);
                    }
                    skipFully(resourceStream, msgOffsets[i]);
                    fileOffset = msgOffsets[i];
                    // A block has a count byte, an end offset and that many int offsets, then at
                    // endCompound a short string count followed by modified UTF-8 strings.
                    int compoundCount = resourceStream.readByte();
                    fileOffset += 1;
                    int endCompound = resourceStream.readInt();
                    fileOffset += 4;
                    int paragraphOffsets[] = new int[compoundCount];
                    for (int p = 0; p < compoundCount; p++) {
                        paragraphOffsets[p] = resourceStream.readInt();
                        fileOffset += 4;
                    }
                    // Moves from the current position to endCompound, both measured from the file
                    // start.
                    skipFully(resourceStream, endCompound - fileOffset);
                    short numMessages = resourceStream.readShort();
                    for (int j = 0; j < numMessages; j++) {
                        str = resourceStream.readUTF();
                        // Strings of all blocks go into consecutive slots, so a message id is its
                        // position across the whole section.
                        messages[offset] = str;
                        offset++;
                    }
                    closeResource();
                }
            } else {
                // The file has no table for the selected language.
                return null;
            }
        } catch (Exception e) {
            // Loading failed; the missing-language marker is returned.
        } finally {
            // Runs on every path, including the early returns, so the stream is rewound or
            // released.
            closeResource();
        }
        return errorString;
    }


    /**
     * The string argument is ignored; firstElement becomes the slot read from every messageIdsN
     * table and must be below 9.
     */
    public static void setOffset(String s, int firstElement) {
        Strings.offset = firstElement;
    }


    /**
     * A Short is treated as a message id; any other argument is cast to short[] and resolved
     * through the current offset, so other types throw ClassCastException.
     */
    public synchronized static String getMessageFromObject(Object message) {
        if (message instanceof Short) {
            short messageId = ((Short)message).shortValue();
            return getMessage(messageId);
        } else {
            return getMessage(((short[])message));
        }
    }

    public synchronized static String getMessage(short[] messages) {
        return getMessageAtOffset(messages, null);
    }


    /**
     * Takes the id stored at the current offset of the table and resolves it like a plain id.
     */
    private synchronized static String getMessageAtOffset(short[] messages, String[] params) {
        short messageId = messages[offset];
        return getMessage(messageId);
    }

    public synchronized static String getMessage(int messageId) {
        return getMessageWithArgs(messageId, null);
    }

    /**
     * Loads the strings on first use. With one argument every "%U" is replaced; with several,
     * "%iU" takes params[i], so for params {"Ann","Bob"} the text "%0U to %1U" becomes "Ann to
     * Bob". An id outside 0 to 290 throws ArrayIndexOutOfBoundsException, and an empty slot yields
     * "NoLang".
     */
    public synchronized static String getMessageWithArgs(int messageId, String[] params) {
        if (messages == null) {
            loadStrings(-2);
        }
        String s = messages[messageId];
        if (s != null) {
            if (params != null){
                if (params.length == 1) {
                    s = replaceAll(s, "%U", params[0]);
                } else {
                    for (int i = 0; i < params.length; i++) {
                        s = replaceAll(s, ("%" + i + "U"), params[i]);
                    }
                }
            }
        } else   {
            s = "NoLang";
        }
        return s;
    }


}
