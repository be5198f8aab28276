/*
 * Holds a tree of records, each with packed variable-length integers, UTF-8 byte strings, children
 * and an optional binary blob, and converts it to and from bytes. addValue, addMessage, addChild
 * and setBinary lock the node's own monitor. toBytes writes the node and every live child through
 * a two-pass encode that sizes the buffer before filling it. decode leaves children as raw bytes,
 * which getChild turns into nodes.
 */
package unnamed;

/**
 * Tree node that is serialized to and from bytes.
 * Stores long values, UTF-8 messages, binary data, and child nodes.
 * Children are decoded lazily; the byte format depends on the version (55 or 551).
 */
public final class TxNode {

    public byte[] binary = null;
    public short valueCount = 0;
    public short messageCount = 0;
    public short childCount = 0;
    /**
     * Bytes of valueBytes in use, as opposed to its capacity. valueCount counts entries, not
     * bytes.
     */
    private short valuesSize = 0;
    private byte[] valueBytes;
    private byte[][] messages = null;
    /**
     * Raw child bodies. An entry is nulled once getChild decodes it, and encode refills it from
     * live children.
     */
    private byte[][] childBytes = null;
    private TxNode[] children = null;
    private Object lock = new Object();
    /**
     * Set by decode and chooses the layout in toBytes. A node built with new stays at 55.
     */
    private int version = 55;

    public final void addValue(long value) {
        synchronized (this.lock) {
            this.valueCount += 1;
            TxNodeFactory.getByteReader();
            // The buffer grows to valuesSize plus 20 when the next value would not fit. With 18
            // bytes used in a 20-byte buffer and a 3-byte value, it becomes 38 bytes with the
            // first 18 copied.
            if (this.valueBytes == null || this.valueBytes.length < this.valuesSize + PackedNumberCodec.varIntSize(value)) {
                byte[] copy = new byte[this.valuesSize + 20];
                if (this.valueBytes != null) {
                    System.arraycopy(this.valueBytes, 0, copy, 0, this.valuesSize);
                }
                this.valueBytes = copy;
            }
            this.valuesSize += PackedNumberCodec.writeVarInt(this.valueBytes, value, this.valuesSize);
        }
    }

    /**
     * Values sit back to back with no index, so each call skips index entries from the start, and
     * reading all n values takes work on the order of n squared. An index at or past valueCount
     * yields 0.
     */
    public final long getValue(int index) {
        if (index >= this.valueCount) {
            return 0L;
        }
        PackedNumberCodec byteReader = TxNodeFactory.getByteReader();
        int[] offset = new int[1];
        offset[0] = 0;
        int i = 0;
        while (i < index) {
            byteReader.skipVarInt(this.valueBytes, offset);
            i++;
        }
        return byteReader.readVarInt(this.valueBytes, offset);
    }

    public final void addMessage(String text) {
        byte[] data;
        synchronized (this.lock) {
            // Capacity grows in steps of 10. A null text or a failed UTF-8 conversion still takes
            // a slot, holding null.
            if (this.messages == null) {
                this.messages = new byte[10][];
            } else if (this.messages.length <= this.messageCount) {
                byte[][] newMessages = new byte[this.messageCount + 10][];
                System.arraycopy(this.messages, 0, newMessages, 0, this.messages.length);
                this.messages = newMessages;
            }
            try {
                if (text != null) {
                    data = text.getBytes("UTF-8");
                    this.messages[this.messageCount] = data;
                } else {
                    this.messages[this.messageCount] = null;
                }
            } catch (Throwable th) {
                this.messages[this.messageCount] = null;
            }
            this.messageCount += 1;
        }
    }

    public final String getMessage(int index) {
        // Checks the index against capacity, not messageCount. Unused slots are null, so they also
        // return null.
        if (this.messages == null || index >= this.messages.length || this.messages[index] == null) {
            return null;
        }
        try {
            return new String(this.messages[index], "UTF-8");
        } catch (Throwable th) {
            return null;
        }
    }

    public final void setBinary(byte[] data) {
        synchronized (this.lock) {
            this.binary = data;
        }
    }

    /**
     * The argument must be a TxNode or the cast throws. A decoded node has childCount set but no
     * array yet, so the first array gets childCount plus 10 slots and the new child goes after the
     * undecoded ones.
     */
    public final void addChild(Object child) {
        synchronized (this.lock) {
            if (this.children == null) {
                if (this.childCount < 10) {
                    this.children = new TxNode[10];
                } else {
                    this.children = new TxNode[this.childCount + 10];
                }
            } else if (this.children.length <= this.childCount) {
                TxNode[] newChildren = new TxNode[this.childCount + 10];
                System.arraycopy(this.children, 0, newChildren, 0, this.children.length);
                this.children = newChildren;
            }
            this.children[this.childCount] = (TxNode) child;
            this.childCount += 1;
        }
    }

    public final TxNode getChild(int index) {
        TxNode txNode;
        // A child already decoded is returned without locking, and otherwise its raw bytes are
        // decoded under the lock.
        if (this.children == null || index >= this.children.length || this.children[index] == null) {
            if (this.childBytes == null || index >= this.childBytes.length) {
                return null;
            }
            synchronized (this.lock) {
                // children is widened to the length of childBytes so every decoded index has a
                // slot.
                if (this.children == null) {
                    this.children = new TxNode[this.childBytes.length];
                } else if (this.children.length < this.childBytes.length) {
                    TxNode[] newChildren = new TxNode[this.childBytes.length];
                    System.arraycopy(this.children, 0, newChildren, 0, this.children.length);
                    this.children = newChildren;
                }
                if (this.childBytes[index] != null) {
                    // Clearing the raw bytes means each child is decoded at most once, and later
                    // calls take the unlocked path.
                    this.children[index] = decode(this.childBytes[index], 0, this.version);
                    this.childBytes[index] = null;
                }
                txNode = this.children[index];
            }
            return txNode;
        }
        return this.children[index];
    }

    /**
     * Any version other than 55 or 551 yields null.
     */
    public final byte[] toBytes() {
        if (this.version == 55) {
            return encode(983276848, 55);
        }
        if (this.version == 551) {
            return encode(983276849, 551);
        }
        return null;
    }

    /**
     * header is the four-byte constant written first, or -1 for nested children, which carry no
     * header. The first half only sums sizes. The buffer is then allocated once and filled in the
     * same order: values, messages, children, binary.
     */
    private byte[] encode(int header, int version) {
        TxNodeFactory.getByteReader();
        int totalSize = 0;

        int bytes;

        // Calculate Header and Values Size
        if (version == 55) {
            // Version 55 keeps the value count in one byte, which decode reads back unsigned as
            // 0..255. Version 551 writes it as a variable-length integer.
            bytes = PackedNumberCodec.varIntSize(this.valuesSize);
            totalSize += 1 + bytes + this.valuesSize;
        } else if (version == 551) {
            int size1 = PackedNumberCodec.varIntSize(this.valueCount);
            int size2 = PackedNumberCodec.varIntSize(this.valuesSize);
            totalSize += size1 + size2 + this.valuesSize;
        }

        // Calculate Messages Size
        int messagesSize = 0;
        int i = 0;
        while (i < this.messageCount) {
            if (this.messages[i] != null) {
                int fixedSize = PackedNumberCodec.varIntSize(this.messages[i].length);
                messagesSize += this.messages[i].length + fixedSize;

            } else if (version == 55) {
                bytes = PackedNumberCodec.varIntSize(0);
                messagesSize += 0 + bytes;
            } else if (version == 551) {
                bytes = PackedNumberCodec.varIntSize(-1);
                messagesSize += 0 + bytes;
            }
            i++;
        }
        bytes = PackedNumberCodec.varIntSize(this.messageCount);
        totalSize += bytes + messagesSize;

        // Encode Children
        int childrenSize = 0;

        // childBytes is grown to one entry per child before live children overwrite their slots.
        if (this.childCount > 0) {
            if (this.childBytes == null) {
                this.childBytes = new byte[this.childCount][];
            } else if (this.childBytes.length < this.childCount) {
                byte[][] newChildBytes = new byte[this.childCount][];
                System.arraycopy(this.childBytes, 0, newChildBytes, 0, this.childBytes.length);
                this.childBytes = newChildBytes;
            }
        }

        int sizeVal;

        i = 0;
        while (i < this.childCount) {
            if (this.children != null && this.children[i] != null) {
                // Each live child is re-encoded without a header and its bytes cached, so changes
                // made since an earlier encode are picked up. A missing child is written as length
                // 0, which decode turns back into a null child.
                this.childBytes[i] = this.children[i].encode(-1, version);
            }
            if (this.childBytes[i] != null) {
                sizeVal = PackedNumberCodec.varIntSize(this.childBytes[i].length);
                childrenSize += this.childBytes[i].length + sizeVal;
            } else {
                childrenSize += 0 + PackedNumberCodec.varIntSize(0);
            }
            i++;
        }
        totalSize += PackedNumberCodec.varIntSize(this.childCount) + childrenSize;

        // Calculate Binary Size
        int binarySize = 0;
        if (this.binary != null) {
            binarySize = this.binary.length;
        }
        totalSize += PackedNumberCodec.varIntSize(binarySize) + binarySize;

        if (header == 983276848 || header == 983276849) {
            totalSize += 4;
        }

        // Assemble Final Byte Array
        byte[] resultBuffer = new byte[totalSize];
        i = 0;

        if (header == 983276848 || header == 983276849) {
            PackedNumberCodec.writeInt(resultBuffer, header);
            i += 4;
        }

        if (version == 55) {
            resultBuffer[i++] = (byte) this.valueCount;
        } else if (version == 551) {
            i += PackedNumberCodec.writeVarInt(resultBuffer, this.valueCount, i);
        }

        i += PackedNumberCodec.writeVarInt(resultBuffer, this.valuesSize, i);

        // Value bytes are copied only when there are values. valuesSize is still written, and it
        // is 0 when nothing was added.
        if (this.valueCount > 0) {
            System.arraycopy(this.valueBytes, 0, resultBuffer, i, this.valuesSize);
            i += this.valuesSize;
        }

        i += PackedNumberCodec.writeVarInt(resultBuffer, this.messageCount, i);
        int j = 0;
        while (j < this.messageCount) {
            if (this.messages[j] != null) {
                sizeVal = PackedNumberCodec.writeVarInt(resultBuffer, this.messages[j].length, i);
                i += sizeVal;
                System.arraycopy(this.messages[j], 0, resultBuffer, i, this.messages[j].length);
                i += this.messages[j].length;
            } else if (version == 55) {
                i += PackedNumberCodec.writeVarInt(resultBuffer, 0, i);
            } else if (version == 551) {
                i += PackedNumberCodec.writeVarInt(resultBuffer, -1, i);
            }
            j++;
        }

        i += PackedNumberCodec.writeVarInt(resultBuffer, this.childCount, i);
        j = 0;
        while (j < this.childCount) {
            if (this.childBytes[j] != null) {
                i += PackedNumberCodec.writeVarInt(resultBuffer, this.childBytes[j].length, i);
                System.arraycopy(this.childBytes[j], 0, resultBuffer, i, this.childBytes[j].length);
                i += this.childBytes[j].length;
            } else {
                i += PackedNumberCodec.writeVarInt(resultBuffer, 0, i);
            }
            j++;
        }

        i += PackedNumberCodec.writeVarInt(resultBuffer, binarySize, i);
        if (this.binary != null) {
            System.arraycopy(this.binary, 0, resultBuffer, i, this.binary.length);
        }

        return resultBuffer;
    }

    /**
     * Reads no header, so for toBytes output the offset must skip the first four bytes. Null or
     * empty data yields an empty node that still carries the given version. Counts and sizes are
     * narrowed to short.
     */
    public static TxNode decode(byte[] data, int offset, int version) {
        TxNode node = new TxNode();
        node.version = version;

        if (data == null || data.length == 0) {
            return node;
        }

        PackedNumberCodec byteReader = TxNodeFactory.getByteReader();
        int[] curIdx = new int[1];
        curIdx[0] = offset;

        if (version == 55) {
            node.valueCount = (short) (data[curIdx[0]++] & 0xFF);
        } else if (version == 551) {
            node.valueCount = (short) byteReader.readVarInt(data, curIdx);
        }

        node.valuesSize = (short) byteReader.readVarInt(data, curIdx);
        if (node.valueCount > 0) {
            node.valueBytes = new byte[node.valuesSize];
            System.arraycopy(data, curIdx[0], node.valueBytes, 0, node.valuesSize);
        }
        curIdx[0] = curIdx[0] + node.valuesSize;

        node.messageCount = (short) byteReader.readVarInt(data, curIdx);
        node.messages = new byte[node.messageCount][];
        int i = 0;
        while (i < node.messageCount) {
            int len = (int) byteReader.readVarInt(data, curIdx);
            if (len != -1) {
                node.messages[i] = new byte[len];
                System.arraycopy(data, curIdx[0], node.messages[i], 0, len);
                curIdx[0] = curIdx[0] + len;
            }
            i++;
        }

        node.childCount = (short) byteReader.readVarInt(data, curIdx);
        node.childBytes = new byte[node.childCount][];
        i = 0;
        while (i < node.childCount) {
            int len = (int) byteReader.readVarInt(data, curIdx);
            // Only lengths above 0 allocate, so an empty child body stays null and getChild
            // returns null for it.
            if (len > 0) {
                node.childBytes[i] = new byte[len];
                System.arraycopy(data, curIdx[0], node.childBytes[i], 0, len);
                curIdx[0] = curIdx[0] + len;
            }
            i++;
        }

        int binSize = (int) byteReader.readVarInt(data, curIdx);
        if (binSize > 0) {
            node.binary = new byte[binSize];
            System.arraycopy(data, curIdx[0], node.binary, 0, binSize);
        }
        return node;
    }

    public final String toString() {
        return describe(0);
    }

    /**
     * Indents each level by one tab and recurses into children. getChild decodes any still-packed
     * child along the way. An exception ends the walk, and the text built so far is returned.
     */
    private String describe(int indent) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer indentBuffer = new StringBuffer();
        for (int x = 0; x < indent; x++) {
            indentBuffer.append("\t");
        }
        String indentStr = indentBuffer.toString();
        try {
            buffer.append(new StringBuffer().append(indentStr).append("------------ TxNode55 -----------\n").toString());
            buffer.append(new StringBuffer().append(indentStr).append("Values:\n").toString());
            int i = 0;
            while (i < this.valueCount) {
                buffer.append(new StringBuffer().append(indentStr).append("[").append(i).append("]=").append(getValue(i)).append("\n").toString());
                i++;
            }
            buffer.append(new StringBuffer().append(indentStr).append("binary exists ? = ").append(this.binary != null).append("\n").toString());
            if (this.messageCount > 0) {
                buffer.append(new StringBuffer().append(indentStr).append("------------ messages -----------\n").toString());
                for (int m = 0; m < this.messageCount; m++) {
                    buffer.append(new StringBuffer().append(indentStr).append(getMessage(m)).append("\n").toString());
                }
            }
            if (this.childCount > 0) {
                buffer.append(new StringBuffer().append(indentStr).append("------------ children -----------\n").toString());
                for (int c = 0; c < this.childCount; c++) {
                    TxNode child = getChild(c);
                    if (child != null) {
                        buffer.append(new StringBuffer().append(child.describe(indent + 1)).append("\n").toString());
                    } else {
                        buffer.append(new StringBuffer().append(indentStr).append("\tNULL CHILD\n").toString());
                    }
                }
            }
            buffer.append(new StringBuffer().append(indentStr).append("------------ end of TxNode55 ------\n").toString());
        } catch (Throwable th) {
        }
        return buffer.toString();
    }
}
