/*
 * Keeps a mailbox's messages as one slot per message across many parallel arrays, all indexed by
 * the same slot number and grown together. reserve claims the next free slot for a message id and
 * seeds some of its per-slot values. Lookups by id go through indexOf, a linear scan of the first
 * count slots, so each id-keyed getter returns a default when the id is absent. appendContent
 * builds a body from chunks keyed by offset, and getEntry copies the result into a MessageEntry.
 * Paging state (loaded, ended, pageSize) is changed through setState, setEnded and loadMore.
 */
package emailapp.store;

import java.util.Vector;

/**
 * The messages of one mailbox, one slot per message in parallel arrays: headers as listed, the
 * body as loaded chunk by chunk, and the list state (seen, flagged, selected, expanded).
 */
public final class MessageStore {

    /**
     * Number of slots in use; indexOf, getSelectedIds and checkIndex look only below it, while the
     * arrays may be longer.
     */
    public int count;
    /**
     * -1 means no message is current; clear sets it back to -1.
     */
    public int currentIndex = -1;
    public boolean hasSelection;
    public boolean isRoot = true;
    public boolean readOnly;
    public boolean persisted;
    public boolean ended;
    public boolean loaded;
    public MessageStore parent;
    public String headerText = "";
    public String footerText = "";
    /** Messages the list shows before "load older"; the next page asks for this many more. */
    public int pageSize = 20;

    /**
     * Every array from here on has the same length and is indexed by slot; grow resizes all of
     * them together, so an array added here must also be added to grow.
     */
    public String[] ids;
    public String[] paths;
    public String[] subjects;
    public String[] fromNames;
    public String[] fromAddresses;
    public String[] replyToNames;
    public String[] replyToAddresses;
    public Vector[] toAddresses;
    public Vector[] toNames;
    public boolean[] toTruncated;
    public int[] toCounts;
    public Vector[] ccAddresses;
    public Vector[] ccNames;
    public boolean[] ccTruncated;
    public int[] ccCounts;
    public Vector[] bccNames;
    public Vector[] bccAddresses;
    public String[] dates;
    public short[] seenStates;
    public boolean[] answered;
    public boolean[] flagged;
    public boolean[] deleted;
    public int[] displaySizes;
    public boolean[] hasAttachments;
    /**
     * Length of body text loaded so far for the slot; getEntry treats a value above 0 as loaded,
     * and appendContent appends only a chunk whose offset equals it.
     */
    public int[] bodyOffsets;
    public String[] contentText;
    public String[] contentHtml;
    public String[] contentRaw;
    public String[] contentQuoted;
    public String[] contentSignature;
    public Vector[] contentParts;
    public Vector[] contentPartTypes;
    public String[] contentType;
    public Object[] contentCache;
    public int[] totalSizes;
    public boolean[] contentEnded;
    public Vector[] attachmentNames;
    public Vector[] attachmentIds;
    public Vector[] attachmentSizes;
    public Vector[] attachmentTypes;
    public Vector[] attachmentEncodings;
    public boolean[] selected;
    public boolean[] expanded;
    public String[] details;
    public String[] previews;
    public short[] contentTypes;
    public Vector[] addressLists;
    public Vector[] extraAddressLists;
    public String[] summaryIds;
    public String[] summaryFields;
    /** Of a draft: what it answers (0 new, 1 reply, 2 reply to all, 3 forward), its account, mailbox, owner and extra value, and its options. */
    public short[] kinds;
    public String[] accounts;
    public String[] mailboxes;
    public String[] addresses;
    public String[] extras;
    public String[] htmlFlags;
    public String[] receiptFlags;
    public String uid = "";

    /**
     * Starts with room for 20 slots; each array is created by grow copying from null.
     */
    public MessageStore() {
        grow(20);
    }

    /**
     * Replaces each array with a new one of size elements, with the old contents at the front; new
     * slots start as null, false or 0. size must be at least the current length, or
     * System.arraycopy throws because the old array does not fit.
     */
    private void grow(int size) {
        ids = (String[]) copy(ids, new String[size]);
        paths = (String[]) copy(paths, new String[size]);
        subjects = (String[]) copy(subjects, new String[size]);
        fromNames = (String[]) copy(fromNames, new String[size]);
        fromAddresses = (String[]) copy(fromAddresses, new String[size]);
        replyToNames = (String[]) copy(replyToNames, new String[size]);
        replyToAddresses = (String[]) copy(replyToAddresses, new String[size]);
        toAddresses = (Vector[]) copy(toAddresses, new Vector[size]);
        toNames = (Vector[]) copy(toNames, new Vector[size]);
        toTruncated = (boolean[]) copy(toTruncated, new boolean[size]);
        toCounts = (int[]) copy(toCounts, new int[size]);
        ccAddresses = (Vector[]) copy(ccAddresses, new Vector[size]);
        ccNames = (Vector[]) copy(ccNames, new Vector[size]);
        ccTruncated = (boolean[]) copy(ccTruncated, new boolean[size]);
        ccCounts = (int[]) copy(ccCounts, new int[size]);
        bccNames = (Vector[]) copy(bccNames, new Vector[size]);
        bccAddresses = (Vector[]) copy(bccAddresses, new Vector[size]);
        dates = (String[]) copy(dates, new String[size]);
        seenStates = (short[]) copy(seenStates, new short[size]);
        answered = (boolean[]) copy(answered, new boolean[size]);
        flagged = (boolean[]) copy(flagged, new boolean[size]);
        deleted = (boolean[]) copy(deleted, new boolean[size]);
        displaySizes = (int[]) copy(displaySizes, new int[size]);
        hasAttachments = (boolean[]) copy(hasAttachments, new boolean[size]);
        bodyOffsets = (int[]) copy(bodyOffsets, new int[size]);
        contentText = (String[]) copy(contentText, new String[size]);
        contentHtml = (String[]) copy(contentHtml, new String[size]);
        contentRaw = (String[]) copy(contentRaw, new String[size]);
        contentQuoted = (String[]) copy(contentQuoted, new String[size]);
        contentSignature = (String[]) copy(contentSignature, new String[size]);
        contentParts = (Vector[]) copy(contentParts, new Vector[size]);
        contentPartTypes = (Vector[]) copy(contentPartTypes, new Vector[size]);
        contentType = (String[]) copy(contentType, new String[size]);
        contentCache = (Object[]) copy(contentCache, new Object[size]);
        totalSizes = (int[]) copy(totalSizes, new int[size]);
        contentEnded = (boolean[]) copy(contentEnded, new boolean[size]);
        attachmentNames = (Vector[]) copy(attachmentNames, new Vector[size]);
        attachmentIds = (Vector[]) copy(attachmentIds, new Vector[size]);
        attachmentSizes = (Vector[]) copy(attachmentSizes, new Vector[size]);
        attachmentTypes = (Vector[]) copy(attachmentTypes, new Vector[size]);
        attachmentEncodings = (Vector[]) copy(attachmentEncodings, new Vector[size]);
        selected = (boolean[]) copy(selected, new boolean[size]);
        expanded = (boolean[]) copy(expanded, new boolean[size]);
        details = (String[]) copy(details, new String[size]);
        previews = (String[]) copy(previews, new String[size]);
        contentTypes = (short[]) copy(contentTypes, new short[size]);
        addressLists = (Vector[]) copy(addressLists, new Vector[size]);
        extraAddressLists = (Vector[]) copy(extraAddressLists, new Vector[size]);
        summaryIds = (String[]) copy(summaryIds, new String[size]);
        summaryFields = (String[]) copy(summaryFields, new String[size]);
        kinds = (short[]) copy(kinds, new short[size]);
        accounts = (String[]) copy(accounts, new String[size]);
        mailboxes = (String[]) copy(mailboxes, new String[size]);
        addresses = (String[]) copy(addresses, new String[size]);
        extras = (String[]) copy(extras, new String[size]);
        htmlFlags = (String[]) copy(htmlFlags, new String[size]);
        receiptFlags = (String[]) copy(receiptFlags, new String[size]);
    }

    /**
     * Works on any array type through java.lang.reflect.Array, so one helper serves the String,
     * Vector, Object, boolean, int and short arrays; a null source (the first grow) just returns
     * the new array.
     */
    private static Object copy(Object from, Object to) {
        if (from != null) {
            System.arraycopy(from, 0, to, 0, java.lang.reflect.Array.getLength(from));
        }
        return to;
    }

    public int size() {
        return count;
    }

    /**
     * Linear scan over used slots only; it returns the first match, so a duplicate id hides its
     * later slots. Null ids are skipped, and a null argument gives -1 because equals(null) is
     * false.
     */
    public int indexOf(String id) {
        for (int i = 0; i < count; i++) {
            if (ids[i] != null && ids[i].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Makes room for a message at slot; false when the slot is not the next free one. */
    public boolean reserve(int slot, String id) {
        // Only appending is allowed: slot must equal count. For example, with count 3, reserve(3,
        // id) succeeds and reserve(5, id) returns false.
        if (slot != count) {
            return false;
        }
        // Capacity doubles when full: slot 20 in a store of 20 slots grows every array to 40.
        if (slot >= ids.length) {
            grow(ids.length * 2);
        }
        // count is not raised here, so the id stays invisible to indexOf and the id getters until
        // count is increased; until then reserve on the same slot keeps succeeding and overwrites
        // it.
        ids[slot] = id;
        // Only the to and cc lists get fresh Vectors; bcc, attachment and other per-slot values
        // keep null or whatever an earlier use of the slot left, since clear does not wipe the
        // arrays.
        toAddresses[slot] = new Vector();
        toNames[slot] = new Vector();
        ccAddresses[slot] = new Vector();
        ccNames[slot] = new Vector();
        details[slot] = "";
        previews[slot] = "";
        htmlFlags[slot] = "0";
        receiptFlags[slot] = "0";
        return true;
    }

    public void clear() {
        // Only the count and view state are reset; array contents stay and are overwritten slot by
        // slot as reserve reuses them.
        count = 0;
        currentIndex = -1;
        hasSelection = false;
        loaded = false;
    }

    public void clear(boolean all, boolean keepState) {
        clear();
    }

    /**
     * loaded is set either way; dirty also clears ended, so getMoreFlags can offer older messages
     * again.
     */
    public void setState(boolean loaded, boolean dirty) {
        this.loaded = loaded;
        if (dirty) {
            ended = false;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void refresh() {
        loaded = false;
    }

    public void load() {
    }

    /** Checks that a draft is at index. */
    public void load(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to count-1; nothing else is
        // done.
        checkIndex(index);
    }

    public String getAccount(String id) {
        int i = indexOf(id);
        return i < 0 ? "" : accounts[i];
    }

    /** Pages: older messages follow when the last page has not been reached. */
    public boolean[] getMoreFlags() {
        // Element 0 is always false; element 1 is true only when messages exist and ended is not
        // set. For example, count 15 with ended false gives {false, true}, and an empty store
        // gives {false, false}.
        return new boolean[]{false, !ended && count > 0};
    }

    /** Asks for the next page of older messages: the list loads again, 20 more. */
    public void loadMore(boolean older) {
        // A call with false changes nothing. A call with true raises pageSize by 20, say from 20
        // to 40, and clears loaded so the store reads as not loaded.
        if (older) {
            pageSize += 20;
            loaded = false;
        }
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public int getSelected() {
        return currentIndex;
    }

    public void checkIndex(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    public void setFlag(boolean[] flags, int index, boolean on) {
        // Writes into whichever per-slot boolean array is passed (selected, flagged and so on);
        // index is not checked against count, only against the array length by the language.
        flags[index] = on;
    }

    public String[] getSelectedIds() {
        Vector v = new Vector();
        // Ids come out in slot order; selected flags left in slots at or past count are not read.
        for (int i = 0; i < count; i++) {
            if (selected[i]) {
                v.addElement(ids[i]);
            }
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /** Adds a loaded chunk of a message's body: the chunk at offset, of totalSize in all. */
    public void appendContent(String id, int totalSize, int currentSize, String converted, boolean ended, int offset,
            String data, boolean html, boolean quoted) {
        int i = indexOf(id);
        if (i < 0) {
            return;
        }
        // A body never loaded counts as empty text.
        String text = contentText[i] == null ? "" : contentText[i];
        // An offset of 0 or less starts over with this chunk, and an offset equal to the text so
        // far appends it; any other offset leaves the text as it is, but the sizes and the ended
        // flag are still updated. For example, with 100 characters held, offset 100 appends,
        // offset 50 is dropped and offset 0 replaces.
        if (offset <= 0) {
            text = data;
        } else if (offset == text.length()) {
            text = text + data;
        }
        contentText[i] = text;
        // The stored length is the offset the next chunk must carry to be appended.
        bodyOffsets[i] = text.length();
        totalSizes[i] = totalSize;
        contentEnded[i] = ended;
    }

    public MessageEntry findEntry(String id) {
        return getEntry(id);
    }

    public MessageEntry getEntry(String id) {
        int i = indexOf(id);
        // A new entry is built on each call, so changes to it do not reach the store; an unknown
        // id gives empty text, not loaded and not ended.
        MessageEntry e = new MessageEntry();
        if (i >= 0) {
            e.text = contentText[i] == null ? "" : contentText[i];
            e.loaded = bodyOffsets[i] > 0;
            e.ended = contentEnded[i];
        }
        return e;
    }

    public String senderName(String id) {
        int i = indexOf(id);
        return i < 0 ? "" : fromNames[i];
    }

    public String senderAddress(String id) {
        int i = indexOf(id);
        return i < 0 ? "" : fromAddresses[i];
    }

    /** The attachment names of a message. */
    public Vector recipients(String id) {
        int i = indexOf(id);
        return i < 0 ? null : attachmentNames[i];
    }

    public Vector recipientNames(String id) {
        int i = indexOf(id);
        return i < 0 ? null : attachmentIds[i];
    }

    public String getSubject(String id) {
        int i = indexOf(id);
        return i < 0 ? "" : subjects[i];
    }

    public Vector getToList(String id) {
        int i = indexOf(id);
        // An unknown id gives a new empty Vector; a known one returns the stored Vector itself, so
        // changing it changes the store.
        return i < 0 ? new Vector() : toAddresses[i];
    }

    public Vector getCcList(String id) {
        int i = indexOf(id);
        return i < 0 ? new Vector() : ccAddresses[i];
    }

    public Vector getBccList(String id) {
        int i = indexOf(id);
        // bcc slots are not seeded by reserve, so a null list is returned as a new empty Vector.
        return i < 0 || bccAddresses[i] == null ? new Vector() : bccAddresses[i];
    }

    /** The address a reply goes to: Reply-To, else the sender. */
    public String getTo(String id) {
        int i = indexOf(id);
        if (i < 0) {
            return "";
        }
        // A null or empty Reply-To falls back to the From address.
        return replyToAddresses[i] != null && replyToAddresses[i].length() > 0 ? replyToAddresses[i] : fromAddresses[i];
    }

    public String getFallbackTo(String id) {
        return senderAddress(id);
    }
}
