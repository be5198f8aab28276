/*
 * Holds a phone number and moves it between three forms: a decoded server map, a record-store
 * stream, and a Hessian map sent to the server. read and writeTo use the same modified UTF-8
 * string with a two-byte length prefix, so they are exact inverses. Their I/O errors are rethrown
 * as the unchecked SystemError.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A phone number as digits; empty when none was given.
 */
public final class PhoneNumber {
    public String number = "";

    /**
     * Treats both null and the empty default as not set.
     */
    public final boolean isSet() {
        return number != null && number.length() > 0;
    }

    public static PhoneNumber fromHashtable(Hashtable h) {
        PhoneNumber p = new PhoneNumber();
        // A missing map or key keeps the empty default, so isSet then returns false.
        if (h != null && h.get("number") != null) {
            p.number = (String) h.get("number");
        }
        return p;
    }

    public static PhoneNumber read(InputStream in) {
        try {
            PhoneNumber p = new PhoneNumber();
            p.number = new DataInputStream(in).readUTF();
            return p;
        } catch (IOException e) {
            throw new SystemError(e);
        }
    }

    public final void writeTo(OutputStream out) {
        try {
            new DataOutputStream(out).writeUTF(number);
        } catch (IOException e) {
            throw new SystemError(e);
        }
    }

    public final void writeHessian(HessianOutput out) throws IOException {
        out.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletPhoneNumber");
        out.writeString("number");
        out.writeString(number);
        out.writeObjectEnd();
    }

    public final String toString() {
        // Returns the bare digits so the number can be shown as it is.
        return number;
    }
}
