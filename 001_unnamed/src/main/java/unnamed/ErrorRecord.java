/*
 * Holds the fields of one error entry that is read from or written to a TxNode, and builds a
 * display string from its location parts. readFrom fills a record from a node's values and
 * messages and splits the location text into an owner or origin plus a location. writeTo emits a
 * tag value and then the same fields in the same order, using getDisplayText to join the location
 * back together. sameText compares two strings while ignoring case, surrounding whitespace and the
 * difference between null and empty.
 */
package unnamed;

public final class ErrorRecord
{
    byte kind = 0;
    private byte flags = 0;

    public int errorCode = 0;
    public int errorSubcode = 0;

    private long time = 0L;

    public String location = null;
    public String provider = null;
    public String source = null;

    public String owner = null;
    private String origin = null;
    public String message = null;
    private String detail = null;

    public String name = null;
    public String displayText = null;

    private boolean fatal = false;
    private boolean retryable = false;

    ErrorRecord()
    {
    }

    /**
     * Builds the text once and caches it in displayText, so later changes to location, origin or
     * owner show up only if displayText is reset to null. Origin takes priority over owner: origin
     * "Main" with location "Street" gives "Main Street", owner "desk" gives "desk at Street", and
     * an empty location gives an empty string.
     */
    public final String getDisplayText()
    {
        if (this.displayText != null) {
            return this.displayText;
        }
        if ((this.location == null) || (this.location.length() <= 0))
        {
            this.displayText = "";
        }
        else if ((this.origin != null) && (this.origin.length() > 0))
        {
            this.displayText = (this.origin + " " + this.location);
        }
        else if ((this.owner != null) && (this.owner.length() > 0))
        {
            this.displayText = (this.owner + " at " + this.location);
        }
        else
        {
            this.displayText = this.location;
        }
        return this.displayText;
    }

    protected static ErrorRecord readFrom(TxNode parent)
    {
        ErrorRecord buf = new ErrorRecord();

        // A null node yields a record with every field at its default instead of null.
        if (parent == null) {
            return buf;
        }
        buf.errorCode = ((int)parent.getValue(1));
        buf.errorSubcode = ((int)parent.getValue(2));
        buf.kind = ((byte)(int)parent.getValue(3));
        buf.flags = ((byte)(int)parent.getValue(4));
        // A flag counts as true only when it is stored as exactly 1. Value 6 is skipped, matching
        // the constant 0 that writeTo puts in that slot.
        buf.fatal = (parent.getValue(5) == 1L);
        buf.retryable = (((int)parent.getValue(7)) == 1 ? true : false);

        buf.name = parent.getMessage(0);

        String location = parent.getMessage(1);

        buf.provider = parent.getMessage(2);
        buf.source = parent.getMessage(3);

        String timeStr = parent.getMessage(4);
        if ((timeStr != null) && (timeStr.length() > 0))
        {
            // An unparsable time string is ignored, so time stays 0.
            try
            {
                long val = Long.parseLong(timeStr);
                buf.time = val;
            }
            catch (Throwable localThrowable)
            {
            }
        }

        buf.message = parent.getMessage(5);

        buf.detail = parent.getMessage(6);

        String ref = (location != null) ? location.trim() : null;

        if ((ref != null) && (ref.length() > 0))
        {
            // Without "@" or " at ", the text splits at the first space into origin and location,
            // so "Main Street" gives origin "Main" and location "Street". With no space at all,
            // idx is -1, origin is empty and the whole text becomes the location.
            if ((ref.indexOf("@") == -1) && (ref.indexOf(" at ") == -1))
            {
                int idx = ref.indexOf(" ");
                String ownerName = "";

                if (idx != -1) {
                    ownerName = ref.substring(0, idx).trim();
                }
                String locationVal = ref.substring(idx + 1).trim();

                buf.origin = ownerName;
                buf.location = locationVal;
            }
            else
            {
                int idx = 0;
                String ownerName;
                String locationVal;
                // "@" wins over " at " when both appear. "desk@lobby" gives owner "desk" and
                // location "lobby", and "desk at lobby" skips the four characters of the separator
                // to give the same pair.
                if ((idx = ref.indexOf("@")) == -1)
                {
                    idx = ref.indexOf(" at ");
                    ownerName = ref.substring(0, idx).trim();
                    locationVal = ref.substring(idx + 4).trim();
                }
                else
                {
                    ownerName = ref.substring(0, idx).trim();
                    locationVal = ref.substring(idx + 1).trim();
                }

                buf.owner = ownerName;
                buf.location = locationVal;
            }
        }

        return buf;
    }

    public final void writeTo(TxNode parent)
    {
        // Tag 28 comes first, so the field values sit at indices 1 to 7, where readFrom looks for
        // them.
        parent.addValue(28L);

        parent.addValue((long)this.errorCode);
        parent.addValue((long)this.errorSubcode);
        parent.addValue((long)this.kind);
        parent.addValue((long)this.flags);
        parent.addValue(this.fatal ? 1L : 0L);
        parent.addValue(0L);
        parent.addValue(this.retryable ? 1L : 0L);

        // The joined display text is written instead of the raw location, so readFrom can split
        // the owner or origin off again.
        String location = getDisplayText();

        parent.addMessage(this.name);
        parent.addMessage(location);
        parent.addMessage(this.provider);
        parent.addMessage(this.source);
        // time goes out as decimal text, which readFrom parses back with Long.parseLong.
        parent.addMessage("" + this.time);
        parent.addMessage(this.message);
        parent.addMessage(this.detail);
    }

    /**
     * Both sides are lower-cased and trimmed before comparing. A null string equals any blank one:
     * sameText(null, "  ") is true, and so is sameText(" ABC", "abc ").
     */
    public static boolean sameText(String s1, String s2)
    {
        if ((s1 == null) && (s2 == null)) {
            return true;
        }
        if (s1 != null) {
            s1 = s1.toLowerCase().trim();
        }
        if (s2 != null) {
            s2 = s2.toLowerCase().trim();
        }
        if (s1 == null) {
            return s2.length() == 0;
        }
        if (s2 == null) {
            return s1.length() == 0;
        }
        return s1.equals(s2);
    }
}
