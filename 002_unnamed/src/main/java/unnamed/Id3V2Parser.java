package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ID3v2 metadata parser.  Only parses the frames that are needed: song,
 * artist, and album info 
 *
 */
public final class Id3V2Parser extends MediaParser {

    //ID3 related String constants.
    /** Song title frame identifier. */
    private static final String FRAME_TITLE = "TIT2";
    /** Artist name frame identifier. */
    private static final String FRAME_ARTIST = "TPE1";
    /** Album name frame identifier. */
    private static final String FRAME_ALBUM = "TALB";
    /** Duration frame identifier. */
    private static final String FRAME_RUNNINGTIME = "TLEN";
    /** Remixer frame identifier. */
    private static final String FRAME_REMIXER = "RMXT";
    /** Max bitrate frame identifier. */
    private static final String FRAME_MAXRATE = "RXBR";
    /** Track number frame identifier. */
    private static final String FRAME_TRACKNUM = "TRCK";
    /** Album art frame identifier. */
    private static final String FRAME_ART = "APIC";

    // Attributes
    private int position;

    /** Reset the parser for reuse. */
    public void reset() {
        // Frame parsing starts after the fixed 10-byte ID3 header.
        position = 10;
        super.reset();
        format = "mp3";
    }

    /**
     * Returns the tag length for the byte[]
     * @param buffer to find tag length from.
     * @return tag length.
     */
    public static int getTagLength(final byte[] buffer) {
        // Reads bytes 6 to 9, so the buffer needs at least 10 bytes.
        return readTagSize(buffer);
    }

    /**
     * Check if the buffer starting with and ID3 header.
     * @param buffer beginning of media file to check.
     * @return <code>boolean</code> true if ID3 header, else false.
     */
    public static boolean isId3Header(final byte[] buffer) {
        boolean rv = false;
        // Needs at least 3 bytes.
        if (buffer[0] == 'I' && buffer[1] == 'D' && buffer[2] == '3') {
            rv = true;
        }
        return rv;
    }

    /**
     * Parses metadata from the fields in the ID3 header.
     * @param buffer with the data to parse.
     * @return true if parsed successfully.
     */
    public boolean parse(final byte[] buffer) {
        // Clears state from any previous parse before input checks, so a rejected buffer leaves no
        // old fields.
        reset();
        Remix.remixAssert(buffer != null, "Id3V2Parser.parse(): null byte[] input.");

        // readTagSize and getMajorVersion read header bytes up to index 9.
        if (buffer.length < 10) {
            return false;
        }

        // Accepts only version byte 3, giving 30 to 39. Bytes 3,0 give 30 and are accepted, 2,0 or
        // 4,0 are rejected, and a non-ID3 buffer gives -1.
        if (getMajorVersion(buffer) < 30 || getMajorVersion(buffer) >= 40) {
            return false;
        }

        tagSize = readTagSize(buffer);

        /* read the frames */
        final int end = Math.min(this.tagSize, buffer.length);
        try {
            // Reading stops at both the declared tag end and the buffer end.
            while (this.position < end) {
                // parseFrame returns at least 11, since frameSize > 0, so position always advances
                // and the loop ends.
                position += parseFrame(buffer, position);
            }
        } catch (ParseException pex) {
            // Stop at the first invalid frame.
        }
        // TLEN value times RXBR value divided by 8, e.g. 1000 * 128 / 8 = 16000.
        dataSize = (duration * bitrate) / 8;

        // Still returns true when the frame loop stopped early at a bad frame.
        return true;
    }

    /**
     * Parse a whole Id3v2 frame.
     * @param buffer buffer to parse.
     * @param startandpos index offset into buffer to begin parse.
     * @return The position to skip to start of next frame.
     * @throws ParseException if error parsing frame.
     */
    private int parseFrame(final byte[] buffer, final int startandpos)
        throws ParseException {

        int frameSize = 0;
        // A frame header is 10 bytes: 4-byte id, 4-byte size, 2 flag bytes.
        if (startandpos < 0 || startandpos + 10 > buffer.length) {
            throw new ParseException("Metadata frame header at " + startandpos
                                     + " is truncated.");
        }
        String frameId = new String(buffer, startandpos, 4);
        int startpos = startandpos;
        // Frame size is a plain big-endian 32-bit value, not syncsafe like the tag size. Bytes 00
        // 00 01 00 give 256.
        frameSize = ((buffer[startpos + 4] & 0xFF) << 24)
            | ((buffer[startpos + 5] & 0xFF) << 16)
            | ((buffer[startpos + 6] & 0xFF) << 8)
            | (buffer[startpos + 7] & 0xFF);

        // A set top bit makes the size negative and is rejected here. Any bad size ends the whole
        // frame loop.
        if (frameSize <= 0) {
            throw new ParseException("Metadata frame size of " + frameSize
                                     + " is invalid.  Frame id: " + frameId);
        }

        // Unknown frames are skipped without checking that their body fits. The caller's loop
        // bound handles overrun.
        if (!isKnownFrame(frameId)) {
            return (frameSize + 10);
        }

        // A known frame's body must lie wholly inside the buffer before it is decoded.
        if (frameSize > buffer.length - startpos - 10) {
            throw new ParseException("Metadata frame size of " + frameSize
                                     + " exceeds the data.  Frame id: " + frameId);
        }

        startpos += 10;
        String str = null;
        if (frameId.equals(FRAME_ART)) {
            // Only the first APIC frame is kept.
            if (albumArt == null) {
                saveImage(buffer, startpos, frameSize);
            }
        } else {
            // The first body byte is the text encoding. Values other than 0 and 1 leave the field
            // unset.
            switch (buffer[startpos]) {
            case 0:
                // ISO-8859-1
                try {
                    // frameSize - 1 excludes the encoding byte.
                    str = new String(buffer, startpos + 1, frameSize - 1,
                                     "ISO-8859-1");
                } catch (UnsupportedEncodingException ex) {
                    Log.logException("Id3V2Parser.parseFrame()", ex);
                }
                break;
            case 0x1:
                // Unicode with byte order mark
                try {
                    // The BOM bytes stay in the decoded range so the UTF-16 decoder can pick the
                    // byte order from them.
                    switch (unsignedByteAt(buffer, startpos + 1)) {
                    // After a match, the fall-through test below fails because the second byte is
                    // 0xFE, so str is kept.
                    case 0xFF: // UTF-16 little-endian BOM
                        if (unsignedByteAt(buffer, startpos + 2) == 0xFE) {
                            str = new String(buffer, startpos + 1, frameSize - 1,
                                             "UTF-16");
                        }
                        // Falls through.
                    case 0xFE: // UTF-16 big-endian BOM
                        if (unsignedByteAt(buffer, startpos + 2) == 0xFF) {
                            str = new String(buffer, startpos + 1, frameSize - 1,
                                             "UTF-16");
                        }
                        break;
                    case 0xEF: // UTF-8
                        if (unsignedByteAt(buffer, startpos + 2) == 0xBB
                            && unsignedByteAt(buffer, startpos + 3) == 0xBF) {
                            str = new String(buffer, startpos + 1, frameSize - 1,
                                             "UTF-8");
                        }
                        break;
                    default:
                        break;
                    }
                    // An unrecognised BOM is logged and the field is left unset. Parsing goes on
                    // with the next frame.
                    if (str == null) {
                        throw new UnsupportedEncodingException(
                            "Unsupported BOM in frame id " + frameId + ": "
                            + unsignedByteAt(buffer, startpos + 1) + " "
                            + unsignedByteAt(buffer, startpos + 2) + " "
                            + unsignedByteAt(buffer, startpos + 3));
                    }                        
                } catch (UnsupportedEncodingException e) {
                    Log.logException("Id3V2Parser.parseFrame(), frameId: " + frameId, e);
                }
                break;
            default:
                break;
            }                        
            
            if (str != null) {
                setField(frameId, str);
            }
        }
        
        // remember frameSize does not include headers so add in header size to return value.
        return frameSize + 10;
    }

    /**
     * Set the parsed fields.  Strip any trailing nulls.
     * @param field the type of ID3v2 field.
     * @param value the string value to set the field with.
     */
    private void setField(final String field, final String value) {
        String stripped = value;
        
        // Strip trailing nulls.
        if (stripped.length() > 0 && stripped.charAt(stripped.length() - 1) == '\0') {
            stripped = stripped.substring(0, stripped.length() - 1);
        }
        
        if (field.equals(FRAME_TITLE)) {
            title = stripped;
        }
        else if (field.equals(FRAME_ARTIST)) {
            artist = stripped;
        }
        else if (field.equals(FRAME_ALBUM)) {
            album = stripped;
        }
        else if (field.equals(FRAME_RUNNINGTIME)) {
            // Non-numeric text throws NumberFormatException, which the ParseException handler in
            // parse() does not catch.
            duration = Integer.parseInt(stripped);
        }
        else if (field.equals(FRAME_REMIXER)) {
            remixer = stripped;
        }
        else if (field.equals(FRAME_MAXRATE)) {
            bitrate = Integer.parseInt(stripped);
        }
        else if (field.equals(FRAME_TRACKNUM)) {
            // The track may be given as track/total.
            final int slash = stripped.indexOf('/');
            Integer.parseInt(slash < 0 ? stripped : stripped.substring(0, slash));
        }
    }

    /**
     * Save the image data from the ID3v2 file and scale.
     * @param buffer id3 byte[].
     * @param startpos position to extract the embedded thumbnail in buffer.
     * @param size amount of bytes to read after startpos.
     */
    private void saveImage(final byte[] buffer, final int startpos, final int size) {
        byte encoding = 0;
        int pos = startpos;
        final int end = startpos + size;

        try {
            // The encoding byte is validated here. It also decides how the description is
            // skipped.
            encoding = buffer[pos]; // encoding
            switch (encoding) {
            case 0: // ISO-8859-1
            case 1: // Unicode
                break;
            default:
                throw new UnsupportedEncodingException("Unknown encoding: "
                                                       + encoding);
            }
            ++pos;

            // The MIME type is NUL-terminated.
            while (pos < end && buffer[pos] != 0) {
                pos++; // Skip the MIME type.
            }
            ++pos;

            // Skip the picture type byte, then the description.
            if (encoding == 1) {
                // A Unicode description ends with two zero bytes.
                ++pos;
                while (pos + 1 < end && (buffer[pos] != 0 || buffer[pos + 1] != 0)) {
                    pos += 2;
                }
                pos += 2;
            } else {
                do {
                    // The do-while always advances once, skipping the picture-type byte before
                    // scanning the description.
                    pos++;
                } while (pos < end && buffer[pos] != 0);
                ++pos;
            }
        } catch (UnsupportedEncodingException ex) {
            Log.logException("Id3V2Parser.saveImageData()", ex);
            return;
        }

        // No bytes remain for picture data.
        if (pos >= end) {
            return;
        }

        // The remaining bytes are the picture data.
        final int dataLength = size - (pos - startpos);
        // dataLength equals end - pos. Example: size 1000 with 20 header bytes consumed gives 980.
        final Image temp;
        try {
            temp = Image.createImage(buffer, pos, dataLength);
        } catch (IllegalArgumentException ex) {
            // Undecodable picture data leaves the art unset.
            return;
        }
        
        // Scaled to a square thumbnail anchored top-left. It is null if scaling fails.
        albumArt = ImageScaler.scale(temp,
                                     MediaParser.IMAGE_SIZE,
                                     MediaParser.IMAGE_SIZE,
                                     Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Determine if the given frame is in the list of ID3v2 frames we care about.
     * @param frameID the ID3v2 frame identifier to check.
     * @return <code>boolean</code> true if we care about the frame.
     */
    private static boolean isKnownFrame(final String frameID) {
        boolean result = false;

        if (frameID != null && (frameID.equals(FRAME_TITLE)
                                || frameID.equals(FRAME_ARTIST)
                                || frameID.equals(FRAME_ALBUM)
                                || frameID.equals(FRAME_RUNNINGTIME)
                                || frameID.equals(FRAME_REMIXER)
                                || frameID.equals(FRAME_MAXRATE)
                                || frameID.equals(FRAME_TRACKNUM)                                
                                || frameID.equals(FRAME_ART))) {
            result = true;
        }
        return result;
    }
    
    /**
     * Read an unsigned byte from the buffer.
     * @param buffer bytes to read from.
     * @param index position of the byte.
     * @return the byte value, or -1 if index is past the end of buffer.
     */
    private static int unsignedByteAt(final byte[] buffer, final int index) {
        // -1 never equals a BOM byte, so a short buffer falls to the unsupported-BOM path.
        return index < buffer.length ? buffer[index] & 0xFF : -1;
    }

    /**
     * Return major version of tag (3 => 2.3 integer).
     * @param buffer bytes of id3 header.
     * @return tag version.
     */
    private static int getMajorVersion(final byte[] buffer) {
        int result = -1;

        if (buffer[0] == 'I' && buffer[1] == 'D' && buffer[2] == '3') {
            // Version byte 3 with revision 0 gives 30.
            result = buffer[3] * 10 + buffer[4];
        }
        return result;
    }

    /**
     * Get the size of the tag from the id3 header's size bytes.
     * @param buffer the id3v2 header bytes.
     * @return size of the tag to see if the size is correct.
     */
    private static int readTagSize(final byte[] buffer) {
        // Syncsafe size, 7 bits per byte. Bytes 00 00 02 01 give 257, and the method returns 267.
        int result = ((buffer[6] & 0xFF) << 21)
            | ((buffer[7] & 0xFF) << 14)
            | ((buffer[8] & 0xFF) << 7)
            | (buffer[9] & 0xFF);
        return result + 10; // Add in 10 bytes for the id3 header, which the
                            // size doesn't include.
    }
}
