/*
 * Holds a named contact with a phone number, tied to an institution, in three forms: a Hashtable
 * from the server, a binary record for storage and an outgoing Hessian map. read and writeTo share
 * one field order, and PhoneNumber handles its own part last in each. The two names make up
 * toString, and sorting goes by last name and then first name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A person the user pays with Pay Anyone: a stored contact with a phone number.
 */
public final class Alert extends FinancialItem implements HessianSerializable {
    public long id;
    public String firstName;
    public String lastName;
    public PhoneNumber phoneNumber = new PhoneNumber();

    public static Alert[] copyArray(Alert[] alerts) {
        // Null or empty arrays are returned as they are, and any other array is copied by
        // P2pPaymentCredit.copyArray.
        return (alerts == null || alerts.length == 0) ? alerts : (Alert[]) P2pPaymentCredit.copyArray(alerts);
    }

    public static Alert fromHashtable(Hashtable h) {
        Alert a = new Alert();
        // The id and financialInstitutionId entries must be Long values, and PhoneNumber decodes
        // the phone number from its own nested Hashtable.
        a.id = ((Long) h.get("id")).longValue();
        a.firstName = (String) h.get("firstName");
        a.lastName = (String) h.get("lastName");
        a.financialInstitutionId = ((Long) h.get("financialInstitutionId")).longValue();
        a.phoneNumber = PhoneNumber.fromHashtable((Hashtable) h.get("phoneNumber"));
        return a;
    }

    public static Alert read(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            Alert a = new Alert();
            // The order must match writeTo: the id, the first name, the last name, the institution
            // id, and then the phone number read from the raw stream.
            a.id = data.readLong();
            a.firstName = data.readUTF();
            a.lastName = data.readUTF();
            a.financialInstitutionId = data.readLong();
            a.phoneNumber = PhoneNumber.read(in);
            return a;
        } catch (IOException e) {
            throw new SystemError(e);
        }
    }

    public final void writeTo(OutputStream out) {
        try {
            DataOutputStream data = new DataOutputStream(out);
            data.writeLong(id);
            data.writeUTF(firstName);
            data.writeUTF(lastName);
            data.writeLong(financialInstitutionId);
            // The phone number is written through the same DataOutputStream, right after the
            // institution id.
            phoneNumber.writeTo(data);
        } catch (IOException e) {
            throw new SystemError(e);
        }
    }

    public final void writeHessian(HessianOutput out) throws IOException {
        out.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletP2pPayee");
        out.writeString("id");
        out.writeLong(id);
        out.writeString("firstName");
        out.writeString(firstName);
        out.writeString("lastName");
        out.writeString(lastName);
        out.writeString("financialInstitutionId");
        out.writeLong(financialInstitutionId);
        out.writeString("phoneNumber");
        // The phone number is nested as its own Hessian object inside this map.
        phoneNumber.writeHessian(out);
        out.writeObjectEnd();
    }

    /** The name a Pay Anyone form lists. */
    public String toString() {
        return firstName + " " + lastName;
    }

    public final int compareTo(Object other) {
        // Compares the last and first names joined with no separator. For example, last Ng with
        // first Al gives NgAl, which sorts before last Ng with first Bo (NgBo).
        return (lastName + firstName).compareTo(((Alert) other).lastName + ((Alert) other).firstName);
    }
}
