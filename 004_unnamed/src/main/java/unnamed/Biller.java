/*
 * Holds a payee's id, name and institution id. It converts them between a server Hashtable, a
 * three-field binary record and an outgoing Hessian map, and billers sort by name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A payee the user can pay bills to at one institution.
 */
public final class Biller extends FinancialItem implements HessianSerializable {
    public long id;
    public String name;

    public static Biller[] copyArray(Biller[] billers) {
        // Null or empty arrays come back unchanged, and any other array is copied by
        // P2pPaymentCredit.copyArray and cast back.
        return (billers == null || billers.length == 0) ? billers : (Biller[]) P2pPaymentCredit.copyArray(billers);
    }

    public static Biller fromHashtable(Hashtable h) {
        Biller b = new Biller();
        // The id and financialInstitutionId entries must be present as Long values, or the cast
        // and the unboxing throw.
        b.id = ((Long) h.get("id")).longValue();
        b.name = (String) h.get("name");
        b.financialInstitutionId = ((Long) h.get("financialInstitutionId")).longValue();
        return b;
    }

    public static Biller read(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            Biller b = new Biller();
            // Reads the id, the name and the institution id in the order writeTo writes them, and
            // an IOException becomes a SystemError.
            b.id = data.readLong();
            b.name = data.readUTF();
            b.financialInstitutionId = data.readLong();
            return b;
        } catch (IOException e) {
            throw new SystemError(e);
        }
    }

    public final void writeTo(OutputStream out) {
        try {
            DataOutputStream data = new DataOutputStream(out);
            data.writeLong(id);
            data.writeUTF(name);
            data.writeLong(financialInstitutionId);
        } catch (IOException e) {
            throw new SystemError(e);
        }
    }

    public final void writeHessian(HessianOutput out) throws IOException {
        out.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletBillPayPayee");
        out.writeString("id");
        out.writeLong(id);
        out.writeString("name");
        out.writeString(name);
        out.writeString("financialInstitutionId");
        out.writeLong(financialInstitutionId);
        out.writeObjectEnd();
    }

    public final int compareTo(Object other) {
        // Orders by name alone, so billers with equal names compare as 0.
        return name.compareTo(((Biller) other).name);
    }
}
