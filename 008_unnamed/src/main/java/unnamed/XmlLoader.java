/*
 * Loads a requested resource's bytes and turns them into an XmlNode built from start, attribute,
 * text and end events, using a small pull parser in the same class. handleEvent with action 0
 * records one pending key and asks the context to fetch it, cancelling any earlier key;
 * resolveRequest accepts only that key, runs parseDocument on the bytes and dispatches either a
 * DataEvent holding the node or a failure code. parseDocument picks a CharCursor for the encoding,
 * then alternates between handing the current event to the node and calling advance, which moves
 * pos on to the next event. The event itself lives in state plus token, tagName, attrValue or
 * text. All parser fields are shared instance state, and reset clears them at the end of each
 * parse.
 */
package unnamed;

/**
 * Holds at most one outstanding request in pendingKey; the parser fields below are set during
 * parseDocument and cleared by reset when it ends.
 */
public final class XmlLoader extends HandlerBase {
    /**
     * Decoder over the current input; set by setInput, cleared by reset, and advance treats null
     * as a parse error.
     */
    public CharCursor cursor = null;
    /**
     * Per-event values: token is the tag or attribute name, attrValue the attribute value, and
     * text the character data, instruction or doctype body. tagName keeps the open start tag's
     * name across its attribute events so a later "/>" can report it.
     */
    public String token, tagName, attrValue, text;
    /**
     * Key of the one request whose result resolveRequest will accept; null when none is waiting.
     */
    public String pendingKey;
    public XmlLoader(Object owner) { super(owner); }

    /**
     * Answers 0 only for the exact string "XMLParser" and -1 for anything else, including
     * differently cased names.
     */
    public final int parserId(String s) {
        return ("XMLParser".compareTo(s) == 0) ? 0 : -1;
    }

    /**
     * Action 0 starts a load and action 1 cancels one; any other action is reported through
     * callback.unsupported().
     */
    public final void handleEvent(int eid, int action, Callback callback) {
        switch (action) {
            case 1:
                if (null != pendingKey) {
                    // Only the context is told about the cancellation; pendingKey keeps its value.
                    context().cancel(pendingKey, pendingKey);
                }
                break;
            case 0:
                final Object[] put = new Object[1];
                // The slot is preset to DEFAULT_KEY, and the value left in it after readArguments
                // returns true is cast to String and used as the key.
                put[0] = HandlerBase.DEFAULT_KEY;
                if (callback.readArguments(put)) {
                    // A new load replaces the old one: requesting key B while A is pending cancels
                    // A first, so a late result for A no longer matches pendingKey and
                    // resolveRequest ignores it.
                    if (null != pendingKey) {
                        context().cancel(pendingKey, pendingKey);
                    }
                    pendingKey = (String)put[0];
                    context().request(pendingKey, pendingKey);
                }
                break;
            default:
                callback.unsupported();
        }
    }

    /**
     * Parses the delivered bytes only when key equals pendingKey; results for any other key, or
     * arriving when nothing is pending, are dropped without a dispatch.
     */
    public final void resolveRequest(Object key, ByteSource source) {
        if (null != pendingKey && pendingKey.equals(key) == true) {
            final byte[] data = (null == source) ? null : source.getBytes();
            // A null source skips parsing and goes straight to the failure dispatch.
            XmlNode node = (null == source) ? null : parseDocument(data);
            final Object[] put = new Object[2];
            put[0] = pendingKey;
            // Success sends dispatch(0, 0, {key, DataEvent}) with the node tagged by its key;
            // failure sends dispatch(0, 1, {key, 0}). Both put the key in the first slot.
            if (null != node) {
                node.key = pendingKey;
                put[1] = new DataEvent(node, 0);
                context().dispatch(0, 0, put);
            } else {
                put[1] = new Integer(0);
                context().dispatch(0, 1, put);
            }
            // Clearing the key after either outcome makes a repeated result for the same key a
            // no-op.
            pendingKey = null;
        }
    }

    /***********************
     * xml parser states
     ***********************/

    private static final int kXmlVoid = 0; // parse error or no input
    private static final int kXmlDeclaration = 1; // start of the document
    private static final int kXmlPi = 2; // <?target ...?>
    private static final int kXmlDoctype = 3; // <!doctype>
    private static final int kXmlStartTag = 4; // <element(attr)*>
    private static final int kXmlAttr = 5; // attr(=token)+
    private static final int kXmlCData = 6; // characterdata
    private static final int kXmlEndTag = 7; // </element>
    private static final int kXmlEOF = 8; // the end of the data, no more events left

    /**
     * Current parser event, one of the kXml constants; the loop in parseDocument runs until it
     * becomes kXmlVoid or kXmlEOF.
     */
    public int state = 0;
    /**
     * Raw bytes of the document being parsed, set by setInput and dropped by reset.
     */
    public byte[] input;
    /**
     * Offset into the input where the next scan starts; each successful parse step moves it just
     * past what it consumed.
     */
    public int pos;

    /**
     * Each pass reports the current state to the node and then calls advance to compute the next
     * event. The declaration, processing instruction and doctype states cause no node call.
     * Returns null when the input was empty or undecodable, when any step fell into kXmlVoid, or
     * when an exception was thrown.
     */
    private XmlNode parseDocument(byte[] data) {
        XmlNode xmlNode = null;
        setInput(data);
        try {
            // Created after setInput, so input that already set kXmlVoid still gets a node, which
            // the state check after the loop then discards.
            xmlNode = (XmlNode)context().create("XMLData");
            while ((state != kXmlVoid) && (state != kXmlEOF)) {
                switch (state) {
                case kXmlEndTag:
                    xmlNode.endElement();
                    break;
                case kXmlStartTag:
                    xmlNode.startElement(token);
                    break;
                case kXmlCData:
                    xmlNode.addText(text);
                    break;
                case kXmlAttr:
                    xmlNode.addAttribute(token, attrValue);
                    break;
                }
                // The first pass sees kXmlDeclaration, which reports nothing, so the first real
                // event comes from this call.
                advance();
            }
            xmlNode.finish();
        } catch (Exception e) {
            // silent
            xmlNode = null;
        }
        // The loop ends on kXmlVoid or kXmlEOF and only EOF counts as success; finish has already
        // run on the partial node by then.
        if (state == kXmlVoid) {
            // parse error
            xmlNode = null;
        }
        // Runs on every outcome, so a failed parse also leaves state at kXmlEOF and all buffers
        // cleared.
        reset();
        // The node is passed to release on every outcome, including null, before it is returned.
        context().release(xmlNode);
        return xmlNode;
    }

    /**
     * Chooses the starting state: kXmlVoid for null or empty data or when no cursor can be made,
     * otherwise kXmlDeclaration with pos at 0.
     */
    private void setInput(byte[] data) {
        input = data;
        if ((null == data) || (1 > data.length)) {
            setState(kXmlVoid);
        } else {
            cursor = createCharCursor(data, data.length);
            if (null != cursor) {
                pos = 0;
                setState(kXmlDeclaration);
            } else {
                setState(kXmlVoid);
            }
        }
    }

    private void reset() {
        setState(kXmlEOF);
        input = null;
        cursor = null;
        pos = 0;
        token = null;
        tagName = null;
        attrValue = null;
        text = null;
    }

    /**
     * A start tag or attribute state means the scan is still inside a tag, so the next step looks
     * for '>', "/>" or another attribute; every other state continues with markup or text.
     */
    private void advance() {
        if (null == cursor) setState(kXmlVoid);
        else {
            if ((state == kXmlAttr) || (state == kXmlStartTag)) parseTagEnd();
            else parseMarkup();
        }
    }

    // writes a code point above 0xffff as a surrogate pair
    private static void appendCodePoint(int cp, StringBuffer value) {
        // Example: U+1F600 gives plane 1, a high unit of 0xD800 | (0 << 6) | 0x3D = 0xD83D, and a
        // low unit of 0xDC00 | 0x200 = 0xDE00.
        int plane = (cp & 0x1f0000) >>> 16;
        // Callers reach this only for code points with bits above 0xffff set.
        char[] unicodePair = new char[2];
        unicodePair[0] = (char)(0xd800 | ((plane - 1) << 6) | ((cp & 0xfc00) >>> 10));
        unicodePair[1] = (char)(0xdc00 | (cp & 0x3ff));
        value.append(unicodePair[0]);
        value.append(unicodePair[1]);
    }

    // picks a reader for the encoding given by the byte order mark or the content
    private CharCursor createCharCursor(byte[] bytes, int length) {
        // Returns null only for null or empty input. A leading FF FE or FE FF on an even length
        // above 2 selects a cursor whose reads all fail, so no character can be decoded from it;
        // well-formed UTF-8 selects the UTF-8 decoder; anything else is read one byte per
        // character.
        CharCursor result = null;
        if (null == bytes) { /* no op */ }
        else if (0 >= length) { /* no op */ }
        // little endian
        else if ((2 < length) &&
            (0 == (length % 2))
            &&
            (-1 == bytes[0]) && (-2 == bytes[1])) {
            // reading is not supported for UTF-16; every read fails
            result = new CharCursor(this, bytes, 2) {
                public final boolean read(int position) {
                    if (position == 0) position += offset;
                    if ((position < data.length) && (position >= 0)) {
                        return false;
                    }
                    return false;
                }
            };
        }
        // big endian
        else if ((2 < length) &&
            (0 == (length % 2))
            &&
            (-2 == bytes[0]) && (-1 == bytes[1])) {
            // reading is not supported for UTF-16; every read fails
            result = new CharCursor(this, bytes, 2) {
                public final boolean read(int position) {
                    if (position == 0) position += offset;
                    if ((position < data.length) && (position >= 0)) {
                        return false;
                    }
                    return false;
                }
            };
        }
        // utf-8
        else if (isUtf8(bytes)) {
            int bomLength = 0;
            // Java bytes are signed, so -17, -69, -65 are EF BB BF, the UTF-8 byte order mark;
            // storing its length as the offset makes a read at 0 start after it.
            if ((-17 == bytes[0]) && (-69 == bytes[1]) && (-65 == bytes[2])) bomLength = 3;
            result = new CharCursor(this, bytes, bomLength) {
                public final boolean read(int position) {
                    // Only position 0 is shifted, so callers keep using plain byte offsets and the
                    // mark is skipped once at the start.
                    if ((position == 0) && (offset > 0)) position += offset;
                    if ((position < data.length) && (position >= 0)) {
                        boolean valid = true;
                        int index = position;
                        int value = 0;
                        // The lead byte's high bits give the length: 0xxxxxxx one byte, 110xxxxx
                        // two, 1110xxxx three, 11110xxx four, and each following byte must match
                        // 10xxxxxx. Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC, with
                        // next three bytes on.
                        if (0 == (0x80 & data[index])) {
                            value = 0x7f & data[index];
                            index++;
                        } else if (0xc0 == (0xe0 & data[index])) {
                            value = (0x1f & data[index]) << 6;
                            index++;
                            if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                value |= 0x3f & data[index];
                                index++;
                            } else {
                                valid = false;
                            }
                        } else if (0xe0 == (0xf0 & data[index])) {
                            value = (0xf & data[index]) << 12;
                            index++;
                            if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                value |= (0x3f & data[index]) << 6;
                                index++;
                                if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                    value |= 0x3f & data[index];
                                    index++;
                                } else {
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                        } else if (0xf0 == (0xf8 & data[index])) {
                            value = 0 | (7 & data[index]) << 18;
                            index++;
                            if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                value |= (0x3f & data[index]) << 12;
                                index++;
                                if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                    value |= (0x3f & data[index]) << 6;
                                    index++;
                                    if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                        value |= 0x3f & data[index];
                                        index++;
                                    } else {
                                        valid = false;
                                    }
                                } else {
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                        } else {
                            // A stray continuation byte or a lead byte of the form 11111xxx is
                            // rejected here.
                            valid = false;
                        }
                        // A decoded value of 0, including the untouched value left by an invalid
                        // lead byte, is reported as a space; next is set even when the read fails.
                        if (0 == value) value = ' ';
                        codePoint = value;
                        next = index;
                        return valid;
                    }
                    return false;
                }
            };
        }
        else {
            // Fallback for input that is neither marked UTF-16 nor valid UTF-8: each byte is one
            // character with code 0 to 255, so byte E9 reads as 233.
            result = new CharCursor(this, bytes, 0) {
                public final boolean read(int position) {
                    if ((position < data.length) && (position >= 0)) {
                        codePoint = 0xff & data[position];
                        // As in the UTF-8 reader, a zero byte is turned into a space.
                        if (0 == codePoint) codePoint = ' ';
                        next = position + 1;
                        return true;
                    }
                    return false;
                }
            };
        }
        return result;
    }

    // true when the whole input decodes as well-formed utf-8
    private boolean isUtf8(byte[] bytes) {
        // Runs the same decoder as the UTF-8 cursor across the bytes and reports true only if
        // every sequence is valid and the walk reaches the end. A leading EF BB BF passes as an
        // ordinary three-byte sequence. Example: 61 C3 A9 is accepted, while 61 E9 62 fails at E9
        // because 62 is not a continuation byte, so that input gets the byte-per-character cursor.
        boolean result = false;
        if (null == bytes) {}
        else if (0 < bytes.length) {
            CharCursor probe = new CharCursor(this, bytes, 0) {
                public final boolean read(int position) {
                    if ((position == 0) && (offset > 0)) position += offset;
                    if ((position < data.length) && (position >= 0)) {
                        boolean valid = true;
                        int index = position;
                        int value = 0;
                        if (0 == (0x80 & data[index])) {
                            value = 0x7f & data[index];
                            index++;
                        } else if (0xc0 == (0xe0 & data[index])) {
                            value = (0x1f & data[index]) << 6;
                            index++;
                            if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                value |= 0x3f & data[index];
                                index++;
                            } else {
                                valid = false;
                            }
                        } else if (0xe0 == (0xf0 & data[index])) {
                            value = (0xf & data[index]) << 12;
                            index++;
                            if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                value |= (0x3f & data[index]) << 6;
                                index++;
                                if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                    value |= 0x3f & data[index];
                                    index++;
                                } else {
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                        } else if (0xf0 == (0xf8 & data[index])) {
                            value = 0 | (7 & data[index]) << 18;
                            index++;
                            if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                value |= (0x3f & data[index]) << 12;
                                index++;
                                if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                    value |= (0x3f & data[index]) << 6;
                                    index++;
                                    if ((index < data.length) && (0x80 == (0xc0 & data[index]))) {
                                        value |= 0x3f & data[index];
                                        index++;
                                    } else {
                                        valid = false;
                                    }
                                } else {
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                        } else {
                            valid = false;
                        }
                        if (0 == value) value = ' ';
                        codePoint = value;
                        next = index;
                        return valid;
                    }
                    return false;
                }
            };
            // The walk stops at the first failed read, leaving p at that sequence, so the end test
            // below is false.
            int p = 0;
            while ((probe.atEnd(p) == false) && (probe.read(p) == true)) p = probe.next;
            result = probe.atEnd(p);
        }
        return result;
    }

    // after a start tag name or an attribute: '>', '/>' or the next attribute
    private void parseTagEnd() {
        // Whitespace and comments are skipped before the next character is examined. '>' ends the
        // tag and parseMarkup at once produces the following event; '/' must be followed directly
        // by '>' and becomes an end event for the open tag; anything else is parsed as another
        // attribute.
        boolean ok = skipMisc(this.pos);
        int next = cursor.next;
        if (ok) {
            ok = cursor.read(next);
        }
        if (ok) {
            int cp = cursor.codePoint;
            int after = cursor.next;
            if ('>' == cp) {
                this.pos = after;
                parseMarkup();
            } else if ('/' == cp) {
                int closing;
                int end;
                if (cursor.read(after) && (closing = cursor.codePoint) != -1 && (end = cursor.next) != 0
                        && '>' == closing) {
                    // setState(kXmlEndTag) clears tagName, so the name is saved first; "<br/>"
                    // thus yields a start event and then an end event whose token is "br".
                    String name = this.tagName;
                    setState(kXmlEndTag);
                    token = name;
                    this.pos = end;
                } else {
                    ok = false;
                }
            } else {
                parseAttribute();
            }
        }
        if (ok) {
            return;
        }
        // A failed read, a '/' without '>' or the end of data inside the tag ends the parse.
        setState(kXmlVoid);
    }

    // dispatches on the next markup, or reads character data up to the next '<'
    private void parseMarkup() {
        // Finds the next event starting at pos: after whitespace and comments, either markup
        // beginning with '<' or a run of character data.
        int start = this.pos;
        boolean ok = skipMisc(start);
        int next = cursor.next;
        // End of data after only whitespace and comments is the normal finish; the state becomes
        // kXmlEOF rather than an error.
        if (cursor.atEnd(next)) {
            setState(kXmlEOF);
            return;
        }
        if (ok) {
            ok = cursor.read(next);
        }
        int after = cursor.next;
        int cp = cursor.codePoint;
        if (ok) {
            int second;
            int afterSecond;
            int third;
            // The '!' case needs a third character: "<!D" goes to parseDoctype, while "<![" and
            // "<!-" fall into the text branch, where readUntil handles CDATA sections and
            // comments.
            if ('<' == cp && cursor.read(after) && (second = cursor.codePoint) != -1 && (afterSecond = cursor.next) > 0
                    && ('!' != second || cursor.read(afterSecond) && (third = cursor.codePoint) != -1 && '-' != third
                            && '[' != third)) {
                if ('?' == second) {
                    this.pos = afterSecond;
                    parseProcessingInstruction();
                } else if ('!' == second) {
                    this.pos = afterSecond;
                    parseDoctype();
                } else if ('/' == second) {
                    this.pos = afterSecond;
                    parseEndTag();
                } else {
                    // pos is set just after '<', so the character read as second becomes the first
                    // character of the name.
                    this.pos = after;
                    parseStartTagName();
                }
            } else {
                // Text is collected from start, not from the first non-blank character, so leading
                // whitespace stays in it; whitespace alone before a tag never reaches this branch
                // because skipMisc already stopped at the '<'. Example: "  hi<b>" gives text "
                // hi" and pos at the '<'.
                StringBuffer buffer = new StringBuffer();
                // cursor.next != next rejects a scan that stopped where it began, as with a '<'
                // that no branch accepts such as "<!-x"; accepting it would set pos back to the
                // same '<' and repeat the same empty event forever.
                if ((ok = readUntil('<', start, cursor.data.length, buffer)) && cursor.next != next) {
                    setState(kXmlCData);
                    this.pos = cursor.next;
                    text = buffer.toString();
                } else {
                    ok = false;
                }
            }
        }
        if (!ok) {
            setState(kXmlVoid);
        }
    }

    /**
     * Returns the digit's value in base 10 or 16, or -1; letters count only in base 16, in either
     * case, so 'c' gives 12 there and -1 in base 10.
     */
    private static int digitValue(int cp, int base) {
        int n = -1;
        if (base >= 10) {
            if (-1 != "0123456789".indexOf(cp)) n = cp - '0';
        }
        if ((-1 == n) && (base == 16)) {
            if (-1 != "ABCDEF".indexOf(cp)) n = 10 + cp - 'A';
            else if (-1 != "abcdef".indexOf(cp)) n = 10 + cp - 'a';
        }
        return n;
    }

    // decodes an entity or character reference at the current character;
    // -1 when the current character is not '&'
    private int parseCharRef(int start) {
        // Expects cursor.codePoint to hold the character just read and start to be the offset
        // after it. For '&' it reads three more characters and matches numeric references and amp,
        // apos, lt, gt and quot; on a match cursor.next ends after the ';'. Returns -1, leaving
        // the caller to treat the character normally, when it is not '&' or fewer than three
        // characters follow it.
        int c = -1;
        int first = cursor.codePoint;
        int next = cursor.next;
        if ('&' == first) {
            int second = 0;
            int third = 0;
            boolean ok;
            if (ok = cursor.read(next)) {
                first = cursor.codePoint;
                next = cursor.next;
                ok = cursor.read(next);
            }
            if (ok) {
                second = cursor.codePoint;
                next = cursor.next;
                ok = cursor.read(next);
            }
            if (ok) {
                third = cursor.codePoint;
                next = cursor.next;
            }
            if (ok) {
                int base = 10;
                switch (first) {
                case '#':
                    {
                        // Only a lowercase 'x' selects hex. Example: for "&#x41;" the digits '4'
                        // and '1' give 4 * 16 + 1 = 65 at the ';', which is 'A'.
                        if ('x' == second) {
                            base = 16;
                            second = third;
                            ok = cursor.read(next);
                            third = cursor.codePoint;
                            next = cursor.next;
                        }
                        // For "&#65;" the digits 6 and 5 give 6 * 10 + 5 = 65 when ';' arrives; a
                        // non-digit before ';' leaves c at -1, so the reference falls back to a
                        // literal '&'.
                        int number = digitValue((char)second, base);
                        if (ok && -1 != number) {
                            int done = 0;
                            while (done == 0) {
                                if (';' == third) {
                                    c = number;
                                    done = 1;
                                    continue;
                                }
                                if (-1 == digitValue(third, base)) {
                                    done = 1;
                                    continue;
                                }
                                int grown;
                                // A result smaller than the previous value means the int wrapped,
                                // which also ends the loop without a result.
                                if ((grown = number * base + digitValue(third, base)) < number) {
                                    done = 1;
                                    continue;
                                }
                                number = grown;
                                // Running out of input inside the digits ends the loop with no
                                // result as well.
                                done = !cursor.read(next) ? 1 : 0;
                                third = cursor.codePoint;
                                next = cursor.next;
                            }
                        }
                        break;
                    }
                case 'a':
                    if ('m' == second && 'p' == third) {
                        // "amp" needs a fourth character, read here, to be ';'.
                        if (cursor.read(next) && ';' == cursor.codePoint) {
                            c = '&';
                        }
                        break;
                    }
                    // "apo" needs two more characters, 's' then ';'; first is reused to hold the
                    // 's'.
                    if ('p' == second && 'o' == third) {
                        boolean more;
                        if (more = cursor.read(next)) {
                            first = cursor.codePoint;
                            int after = cursor.next;
                            more = cursor.read(after);
                        }
                        if (more) {
                            int last = cursor.codePoint;
                            if ('s' == first && ';' == last) {
                                c = '\'';
                            }
                        }
                    }
                    break;
                case 'g':
                case 'l':
                    // lt and gt fit in the three characters already read, so no further read is
                    // needed; "&lt;" sets c to '<'.
                    if ('t' == second && ';' == third) {
                        c = 'g' == first ? '>' : '<';
                    }
                    break;
                case 'q':
                    // quot is checked like apos, with 't' and ';' as the last two characters.
                    if ('u' == second && 'o' == third) {
                        boolean more;
                        if (more = cursor.read(next)) {
                            first = cursor.codePoint;
                            int after = cursor.next;
                            more = cursor.read(after);
                        }
                        if (more) {
                            int last = cursor.codePoint;
                            if ('t' == first && ';' == last) {
                                c = '"';
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                if (-1 == c) {
                    // unknown reference: keep the '&' as text
                    c = '&';
                    // Rewinding to start means only the '&' is consumed, so "&foo;" becomes '&'
                    // followed by the plain text "foo;".
                    cursor.next = start;
                }
            }
        }
        // When nothing was decoded, the cursor is re-read at start so its codePoint and next
        // describe that position instead of the lookahead.
        if (-1 == c) cursor.read(start);
        return c;
    }

    // reads up to the code point cp (or endOffset), resolving references,
    // line ends, comments and CDATA sections on the way
    private boolean readUntil(int cp, int startOffset, int endOffset, StringBuffer val) {
        // Scans from startOffset while below endOffset and stops at the first plain occurrence of
        // cp, which is left unconsumed with cursor.next pointing at it. val receives the decoded
        // text and may be null when only the end position matters. Reaching endOffset or the end
        // of data without finding cp still returns true, so callers check the terminator
        // themselves; false means a read failed or a comment or CDATA section was unterminated.
        boolean ok = true;
        int scanning = 1;
        int position = startOffset;
        while (scanning != 0 && ok && position < endOffset) {
            ok = cursor.read(position);
            int ch = cursor.codePoint;
            int next = cursor.next;
            if (ok) {
                int handled = 0;
                // Both "\r\n" and a lone "\r" append a single '\n'. This test and the reference,
                // comment and CDATA tests run before the cp test, so none of those constructs ends
                // the scan: "&quot;" inside a double-quoted value yields '"' without closing it.
                if (ok && '\r' == ch) {
                    position = next;
                    if (cursor.read(next) && '\n' == cursor.codePoint) {
                        position = cursor.next;
                    }
                    handled = 1;
                    if (null != val) val.append('\n');
                }
                if (ok && handled == 0) {
                    int ref = parseCharRef(next);
                    if (-1 != ref) {
                        if (null != val) val.append((char)ref);
                        position = cursor.next;
                        handled = 1;
                    }
                }
                int bang;
                int bangPos;
                int dash;
                int dashPos;
                int dash2;
                int dash2Pos;
                // A comment is dropped entirely, both in text and in values; scanning resumes
                // after its "-->".
                if (ok && handled == 0 && ('<' == ch && cursor.read(next) && (bang = cursor.codePoint) != -1
                        && (bangPos = cursor.next) > 0 && '!' == bang && cursor.read(bangPos)
                        && (dash = cursor.codePoint) != -1 && (dashPos = cursor.next) > 0 && '-' == dash
                        && cursor.read(dashPos) && (dash2 = cursor.codePoint) != -1 && (dash2Pos = cursor.next) > 0
                        && '-' == dash2)) {
                    position = dash2Pos;
                    if (ok = skipComment(position)) {
                        position = cursor.next;
                        handled = 1;
                    }
                }
                int cdBang;
                int cdBangPos;
                int open;
                int openPos;
                int letterC;
                int letterCPos;
                int letterD;
                int letterDPos;
                int letterA;
                int letterAPos;
                int letterT;
                int letterTPos;
                int letterA2;
                int letterA2Pos;
                int open2;
                int open2Pos;
                // The nine characters of "<![CDATA[" are matched one by one; the section's content
                // is copied verbatim by readCData, and the closing "]]>" is consumed.
                if (ok && handled == 0 && ('<' == ch && cursor.read(next) && (cdBang = cursor.codePoint) != -1
                        && (cdBangPos = cursor.next) > 0 && '!' == cdBang && cursor.read(cdBangPos)
                        && (open = cursor.codePoint) != -1 && (openPos = cursor.next) > 0 && '[' == open
                        && cursor.read(openPos) && (letterC = cursor.codePoint) != -1 && (letterCPos = cursor.next) > 0
                        && 'C' == letterC && cursor.read(letterCPos) && (letterD = cursor.codePoint) != -1
                        && (letterDPos = cursor.next) > 0 && 'D' == letterD && cursor.read(letterDPos)
                        && (letterA = cursor.codePoint) != -1 && (letterAPos = cursor.next) > 0 && 'A' == letterA
                        && cursor.read(letterAPos) && (letterT = cursor.codePoint) != -1
                        && (letterTPos = cursor.next) > 0 && 'T' == letterT && cursor.read(letterTPos)
                        && (letterA2 = cursor.codePoint) != -1 && (letterA2Pos = cursor.next) > 0 && 'A' == letterA2
                        && cursor.read(letterA2Pos) && (open2 = cursor.codePoint) != -1
                        && (open2Pos = cursor.next) > 0 && '[' == open2)) {
                    position = open2Pos;
                    if (ok = readCData(position, val)) {
                        position = cursor.next;
                        handled = 1;
                    }
                }
                // A cp of -1 never equals a decoded character, so parseDoctype uses it to read all
                // the way to endOffset.
                if (ok && handled == 0 && cp == ch) {
                    scanning = 0;
                    handled = 1;
                }
                if (ok && handled == 0) {
                    position = next;
                    // Characters up to 0xffff are appended as one char; larger code points from
                    // four-byte UTF-8 become a surrogate pair.
                    if (0 == (ch & ~0xffff)) {
                        if (null != val) val.append((char)(0xffff & ch));
                    }
                    else if (null != val) appendCodePoint(ch, val);
                    if (ok) position = next;
                }
            }
            if (cursor.atEnd(position)) scanning = 0;
        }
        // The final position is handed back through cursor.next, replacing what the last read left
        // there.
        cursor.next = position;
        return ok;
    }

    // reads a name up to whitespace, '=', '>' or '/'
    private boolean readName(int startOffset, StringBuffer val) {
        // Collects characters above 32 other than '=', '>' and '/'; the stopping character is not
        // consumed, and cursor.next points at it afterwards. "<a b='1'>" yields "a" with
        // cursor.next at the space, and "<a/>" yields "a" with cursor.next at '/'. Returns false
        // only when a read fails.
        boolean ok = true;
        int breakFlag = 1;
        int position = startOffset;
        while ((breakFlag != 0) && ok) {
            if (ok = cursor.read(position)) {
                int ch = cursor.codePoint;
                int next = cursor.next;
                if (ch > 32 && '=' != ch && '>' != ch && '/' != ch) {
                    if (0 == (ch & ~0xffff)) {
                        if (null != val) val.append((char)(0xffff & ch));
                    }
                    else if (null != val) appendCodePoint(ch, val);
                    if (ok) position = next;
                } else {
                    breakFlag = 0;
                }
            }
            if (cursor.atEnd(position)) breakFlag = 0;
        }
        cursor.next = position;
        return ok;
    }

    // skips whitespace and comments
    private boolean skipMisc(int offset) {
        // Skips control characters, spaces and complete "<!-- ... -->" comments, stopping on the
        // first other character without consuming it; cursor.next then points at that character or
        // at the end of data. Returns false when a read fails or a comment has no end.
        boolean ok = true;
        int scanning = 1;
        int position = offset;
        while (!cursor.atEnd(position) && scanning != 0 && ok) {
            if (ok = cursor.read(position)) {
                int ch = cursor.codePoint;
                int next = cursor.next;
                // Every code point up to 32, not just space, tab and line ends, counts as
                // whitespace.
                if (ch <= 32) {
                    position = next;
                    continue;
                }
                if ('<' == ch) {
                    int bang;
                    int bangPos;
                    int dash;
                    int dashPos;
                    int dash2;
                    int dash2Pos;
                    if (cursor.read(next) && (bang = cursor.codePoint) != -1 && (bangPos = cursor.next) > 0
                            && '!' == bang && cursor.read(bangPos) && (dash = cursor.codePoint) != -1
                            && (dashPos = cursor.next) > 0 && '-' == dash && cursor.read(dashPos)
                            && (dash2 = cursor.codePoint) != -1 && (dash2Pos = cursor.next) > 0 && '-' == dash2) {
                        ok = skipComment(dash2Pos);
                        position = cursor.next;
                        continue;
                    }
                    // A '<' that does not open a comment ends the skip so the caller can parse it
                    // as markup.
                    scanning = 0;
                    continue;
                }
                scanning = 0;
            }
        }
        cursor.next = position;
        return ok;
    }

    /**
     * Starts after "<?" and collects everything up to the first '?', which must be followed
     * directly by '>'. "<?xml version='1.0'?>" gives text "xml version='1.0'", while a '?' inside
     * the instruction that is not followed by '>' fails the whole parse.
     */
    private void parseProcessingInstruction() {
        StringBuffer val = new StringBuffer();
        boolean ok = readUntil('?', this.pos, cursor.data.length, val);
        int next = cursor.next;
        int end = 0;
        if (ok) {
            int question;
            int afterQuestion;
            int closing;
            if (!cursor.read(next) || (question = cursor.codePoint) == -1 || (afterQuestion = cursor.next) <= 0
                    || '?' != question || !cursor.read(afterQuestion) || (closing = cursor.codePoint) == -1
                    || (end = cursor.next) <= 0 || '>' != closing) {
                ok = false;
            }
        }
        if (ok) {
            setState(kXmlPi);
            text = val.toString();
        }
        if (ok) {
            this.pos = end;
            return;
        }
        setState(kXmlVoid);
    }

    /**
     * Starts after "<!". A first scan finds the first '>'; if a '[' comes before it, the end
     * becomes the first '>' after the first ']', so an internal subset may contain '>'. Example:
     * for "<!DOCTYPE a [<!ENTITY b 'c'>]>" the first '>' closes the ENTITY and '[' precedes it, so
     * the search continues from ']' to the last '>', giving text "DOCTYPE a [<!ENTITY b 'c'>]".
     */
    private void parseDoctype() {
        boolean ok = readUntil('>', this.pos, cursor.data.length, null);
        int close = cursor.next;
        if (ok) {
            // Limited to close: with no '[' before the first '>', the scan stops at close and
            // bracket equals close.
            ok = readUntil('[', this.pos, close, null);
        }
        int bracket = cursor.next;
        int end = 0;
        if (ok) {
            // an internal subset in [...] may itself contain '>'
            if (bracket < close) {
                ok = readUntil(']', bracket, cursor.data.length, null);
                int closeBracket = cursor.next;
                if (ok) {
                    int bracketCp;
                    if (!cursor.read(closeBracket) || (bracketCp = cursor.codePoint) == -1 || ']' != bracketCp) {
                        ok = false;
                    }
                }
                if (ok) {
                    ok = readUntil('>', closeBracket, cursor.data.length, null);
                }
                int gt = cursor.next;
                if (ok) {
                    end = gt;
                }
            } else {
                end = close;
            }
        }
        int after = 0;
        int closing;
        // Confirms a '>' at end; after is the offset just past it, where the next event starts.
        if (ok && (!cursor.read(end) || (closing = cursor.codePoint) == -1 || (after = cursor.next) <= 0
                || '>' != closing)) {
            ok = false;
        }
        StringBuffer val = new StringBuffer();
        if (ok) {
            // Reads the same range again, this time collecting it.
            ok = readUntil(-1, this.pos, end, val);
        }
        if (ok) {
            setState(kXmlDoctype);
            text = val.toString();
        }
        if (ok) {
            this.pos = after;
            return;
        }
        setState(kXmlVoid);
    }

    /**
     * Starts after '<'; whitespace or comments there are skipped, then the name is read. tagName
     * keeps the name for a later "/>", and pos stops right after the name so the next advance goes
     * through parseTagEnd.
     */
    private void parseStartTagName() {
        boolean ok = skipMisc(pos);
        int next = cursor.next;
        StringBuffer val = new StringBuffer();
        if (ok == true) ok = readName(next, val);
        next = cursor.next;
        if (ok) { setState(kXmlStartTag); token = val.toString(); tagName = token; }
        if (ok) pos = next;
        else setState(kXmlVoid);
    }

    /**
     * Reads a name, optional whitespace or comments, '=', more whitespace, and a value quoted with
     * ' or ". The value goes through readUntil, so references, line ends, comments and CDATA
     * inside it are resolved and the other quote character may appear freely; b = 'x&amp;y' gives
     * token "b" and attrValue "x&y". An attribute without '=' or without quotes ends the parse.
     */
    private void parseAttribute() {
        boolean ok = skipMisc(this.pos);
        int next = cursor.next;
        StringBuffer val = new StringBuffer();
        if (ok == true) ok = readName(next, val);
        int afterName = cursor.next;
        // setState clears attrValue, so the state is set before the value is stored; any later
        // failure replaces it with kXmlVoid.
        if (ok) { setState(kXmlAttr); token = val.toString(); }
        if (ok) ok = skipMisc(afterName);
        int eqPos = cursor.next;
        int afterEq = 0;
        if (ok) {
            int eq;
            if (!cursor.read(eqPos) || (eq = cursor.codePoint) == -1 || (afterEq = cursor.next) <= 0 || '=' != eq) {
                ok = false;
            }
        }
        if (ok) ok = skipMisc(afterEq);
        int quotePos = cursor.next;
        int valueStart = 0;
        int quote = 0;
        if (ok) {
            int open;
            if (cursor.read(quotePos) && (open = cursor.codePoint) != -1 && (valueStart = cursor.next) > 0) {
                if ('\'' != open && '"' != open) {
                    ok = false;
                } else {
                    quote = open;
                }
            } else {
                ok = false;
            }
        }
        int valueEnd = 0;
        if (ok) {
            StringBuffer value = new StringBuffer();
            if (ok = readUntil(quote, valueStart, cursor.data.length, value)) {
                valueEnd = cursor.next;
                attrValue = value.toString();
            }
        }
        int end = 0;
        if (ok) {
            int closing;
            int afterClosing;
            // readUntil leaves cursor.next on the closing quote; if the data ran out first, this
            // read fails.
            if (cursor.read(valueEnd) && (closing = cursor.codePoint) != -1 && (afterClosing = cursor.next) > 0
                    && quote == closing) {
                end = afterClosing;
            } else {
                ok = false;
            }
        }
        if (ok) pos = end;
        else setState(kXmlVoid);
    }

    /**
     * Starts after "</", reads the name, allows whitespace or comments, then requires '>'. "</a >"
     * gives token "a" with pos after '>', while "</a x>" fails because 'x' is not '>'.
     */
    private void parseEndTag() {
        boolean ok = skipMisc(pos);
        int next = cursor.next;
        StringBuffer val = new StringBuffer();
        if (ok == true) ok = readName(next, val);
        next = cursor.next;
        if (ok) { setState(kXmlEndTag); token = val.toString(); }
        if (ok) ok = skipMisc(next);
        next = cursor.next;
        int end = 0;
        if (ok) {
            int closing;
            if (!cursor.read(next) || (closing = cursor.codePoint) == -1 || (end = cursor.next) <= 0 || '>' != closing) {
                ok = false;
            }
        }
        if (ok) pos = end;
        else setState(kXmlVoid);
    }

    // skips the rest of a comment up to and including "-->"
    private boolean skipComment(int offset) {
        // Starts just after "<!--" and stops after the first "-->"; a '-' not followed by "->" is
        // passed over, so "a--b-->" ends after the final '>'. An unterminated comment ends the
        // loop only when a read fails past the data, which returns false.
        boolean ok = true;
        int scanning = 1;
        int position = offset;
        while (scanning != 0 && ok) {
            if (ok = cursor.read(position)) {
                int ch = cursor.codePoint;
                int next = cursor.next;
                if ('-' != ch) {
                    position = next;
                    continue;
                }
                position = next;
                int dash;
                int dashPos;
                int closing;
                int closingPos;
                if (cursor.read(next) && (dash = cursor.codePoint) != -1 && (dashPos = cursor.next) > 0 && '-' == dash
                        && cursor.read(dashPos) && (closing = cursor.codePoint) != -1
                        && (closingPos = cursor.next) > 0 && '>' == closing) {
                    position = closingPos;
                    scanning = 0;
                }
            }
        }
        cursor.next = position;
        return ok;
    }

    // copies the content of a CDATA section up to "]]>"
    private boolean readCData(int offset, StringBuffer val) {
        // Starts after "<![CDATA[" and appends characters unchanged until "]]>", which is
        // consumed; '&', '<' and '\r' are copied as they are. A ']' not followed by "]>" is copied
        // too, so "a]b]]>" yields "a]b". An unterminated section returns false when a read runs
        // past the data.
        boolean ok = true;
        int scanning = 1;
        int position = offset;
        while (scanning != 0 && ok) {
            if (ok = cursor.read(position)) {
                int ch = cursor.codePoint;
                int next = cursor.next;
                int bracket;
                int bracketPos;
                int closing;
                int closingPos;
                if (']' == ch && cursor.read(next) && (bracket = cursor.codePoint) != -1
                        && (bracketPos = cursor.next) > 0 && ']' == bracket && cursor.read(bracketPos)
                        && (closing = cursor.codePoint) != -1 && (closingPos = cursor.next) > 0 && '>' == closing) {
                    position = closingPos;
                    scanning = 0;
                    continue;
                }
                if (0 == (ch & ~0xffff)) {
                    if (null != val) val.append((char)(0xffff & ch));
                }
                else if (null != val) appendCodePoint(ch, val);
                if (ok) position = next;
            }
        }
        cursor.next = position;
        return ok;
    }

    /**
     * Every change clears token, attrValue and text so no value carries over from the previous
     * event, which is why callers set the state first and fill the fields after. tagName survives
     * attribute events and is cleared only on an end tag.
     */
    private void setState(int value) {
        token = null;
        attrValue = null;
        text = null;
        state = value;
        if (value == kXmlEndTag) tagName = null;
    }
}
