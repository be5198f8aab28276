/*
 * Describes a content provider: an id, a name, a list position (ordinal), logo bytes and a details
 * object. It is built from a decoded Hashtable, read from and written to a length-prefixed binary
 * stream, and written as a Hessian map. None of these conversions touch details, and neither do
 * equals, hashCode or toString. Sorting follows ordinal.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class ContentProviderInfo implements HessianSerializable {
    /** this CP's id */
    public long id;
    /** this CP's name */
    public String name;
    /** this CP's ordinal in the list */
    private int ordinal;
    /** this CP's logo data */
    public byte[] logoData;
    /** this CP's details */
    public ContentProviderDetail details;

    /**
     * Sorts in ascending ordinal order: ordinal 2 against 5 gives -1. Equal ordinals give 0 even
     * when the ids or names differ.
     */
    public final int compareTo(Object o1) {
        ContentProviderInfo other = (ContentProviderInfo) o1;
        if (this.ordinal == other.ordinal) { return 0;}
        if (this.ordinal > other.ordinal) { return 1;}
        return -1;
    }

    /**
     * Builds a content provider info from a decoded table.
     *
     * @param h the input hashtable
     * @return the interpreted content provider info
     */
    public final static ContentProviderInfo fromTable(Hashtable h) {
        ContentProviderInfo impl = new ContentProviderInfo();

        impl.id = ((Long) h.get("id")).longValue();
        impl.name = (String) h.get("name");
        // ordinal must be a boxed Integer, while id is a Long. A mismatch throws
        // ClassCastException.
        impl.ordinal = ((Integer) h.get("ordinal")).intValue();
        // A missing logoData key leaves the field null.
        impl.logoData = (byte[]) (byte[]) h.get("logoData");

        return impl;
    }

    /**
     * Reads in the order writeTo writes: id, name, ordinal, then a four-byte logo length and that
     * many bytes. An IOException is rethrown as NestedRuntimeException.
     */
    public static ContentProviderInfo read(InputStream is) {
        try {
            DataInputStream dis = new DataInputStream(is);

            ContentProviderInfo result = new ContentProviderInfo();
            result.id = dis.readLong();
            result.name = dis.readUTF();
            result.ordinal = dis.readInt();

            byte[] logoDataArray = new byte[dis.readInt()];
            // readFully blocks until the whole logo has arrived and throws EOFException if the
            // stream ends first.
            dis.readFully(logoDataArray);
            result.logoData = logoDataArray;

            return result;
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    /**
     * name and logoData must be non-null, because writeUTF and logoData.length dereference them.
     */
    public final void writeTo(OutputStream os) {
        try {
            DataOutputStream dos = new DataOutputStream(os);

            dos.writeLong(id);
            dos.writeUTF(name);
            dos.writeInt(this.ordinal);

            // The length prefix tells read how many raw bytes follow.
            dos.writeInt(logoData.length);
            dos.write(logoData);

            dos.flush();
        } catch (IOException e) {
            throw new NestedRuntimeException(e);
        }
    }

    public final void writeHessian(HessianOutput out) throws IOException {
        out.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletContentProviderInfo");
        out.writeString("id"); out.writeLong(this.id);
        out.writeString("name"); out.writeString(this.name);
        out.writeString("ordinal"); out.writeInt(this.ordinal);
        out.writeString("logoData"); out.writeBytes(this.logoData);
        out.writeObjectEnd();
    }

    /**
     * The argument must be of exactly the same class. name is compared null-safely, and the logos
     * are compared through P2pPaymentCredit.equalBytes.
     */
    public final boolean equals(Object obj) {
        if (this == obj) { return true;}
        if (obj == null) { return false;}
        if (this.getClass() != obj.getClass()) { return false;}

        final ContentProviderInfo other = (ContentProviderInfo) obj;
        return ((this.id == other.id)
                && ((this.name == null) ? (other.name == null) : this.name.equals(other.name))
                && (this.ordinal == other.ordinal)
                && P2pPaymentCredit.equalBytes(this.logoData, other.logoData));
    }

    /**
     * Combines id, name, ordinal and the logo with the multiplier 31, over the same fields that
     * equals compares.
     */
    public final int hashCode() {
        final int PRIME = 31;
        int result = 1;

        result = PRIME * result + (int) (id ^ (id >>> 32));
        result = PRIME * result + ((name == null) ? 0 : name.hashCode());
        result = PRIME * result + (int) (ordinal ^ (ordinal >>> 32));
        // Folds the signed logo bytes. For {1, -1}, sum goes 1*31+1 = 32, then 32*31-1 = 991. A
        // null logo only multiplies result by 31.
        if (logoData != null) {
            int sum = 1;
            byte[] elements = this.logoData;
            for (int i = 0; i < elements.length; i++) {
                sum = sum * PRIME + elements[i];
            }
            result = PRIME * result + sum;
        }
        else {
            result = PRIME * result;
        }
        return result;
    }

    /**
     * The logo prints as the array's default Object text, not as its bytes.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("MidletContentProviderDetail[");
        sb.append("id=" + id);
        sb.append(",name=" + name);
        sb.append(",ordinal=" + ordinal);
        sb.append(",logoData=" + logoData);
        sb.append("]");
        return sb.toString();
    }
}
