/*
 * Holds one bill: a biller, an amount, a due date and the financialInstitutionId inherited from
 * FinancialItem. It converts between three forms: a decoded Hashtable (fromTable), a compact
 * binary stream (read and writeTo) and a Hessian map (writeHessian). read and writeTo must keep
 * the same field order: id, billerId, billerName, amount, dueDate, financialInstitutionId.
 * Equality and hashing both work on the toString text, and sorting uses billerName.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class Bill extends FinancialItem implements HessianSerializable {
    /** This bill's id */
    public long id;
    /** This bill's biller's id */
    public long billerId;
    /** This bill's biller's name */
    public String billerName;
    /** This bill's amount of money */
    private Money amount;
    /** This bill's due date */
    public String dueDate;

    /**
     * Both amount getters delegate to Money, so amount must already have been filled in by
     * fromTable or read.
     */
    public final String getAmountText() {
        return this.amount.centsText();
    }

    public final String getAmountSymbol() {
        return this.amount.dollarsText();
    }

    public final int hashCode() {
        return this.toString().hashCode();
    }

    /**
     * A null or non-Bill argument fails the instanceof test and gives false. Otherwise every
     * printed field is compared through its text, so this agrees with hashCode.
     */
    public final boolean equals(Object other) {
        if (other instanceof Bill && this.toString().equals(other.toString())) { return true; }
        return false;
    }

    /**
     * Sorts by billerName with String.compareTo, which is case-sensitive. The argument must be a
     * Bill and both names must be non-null.
     */
    public final int compareTo(Object other) {
        return this.billerName.compareTo(((Bill) other).billerName);
    }

    /**
     * Null and empty arrays come back as the same reference. Anything else goes to
     * P2pPaymentCredit.copyArray and is cast back to Bill[].
     */
    public final static Bill[] copyArray(Bill[] val) {
        return (val == null || val.length == 0) ? val : (Bill[]) (Bill[]) P2pPaymentCredit.copyArray(val);
    }

    /**
     * Each Long key must be present, or unboxing throws NullPointerException. amount is built from
     * its own nested Hashtable.
     */
    public final static Bill fromTable(Hashtable h) {
        Bill b = new Bill();

        b.id = ((Long) h.get("id")).longValue();
        b.billerId = ((Long) h.get("billerId")).longValue();
        b.billerName = (String) h.get("billerName");
        b.amount = Money.fromHashtable((Hashtable) h.get("amount"));
        b.dueDate = (String) h.get("dueDate");
        b.financialInstitutionId = ((Long) h.get("financialInstitutionId")).longValue();

        return b;
    }

    /**
     * Any IOException, including an early end of stream, is rethrown unchecked as
     * NestedRuntimeException.
     */
    public final static Bill read(InputStream is) {
        try {
            DataInputStream dis = new DataInputStream(is);

            Bill b = new Bill();
            b.id = dis.readLong();
            b.billerId = dis.readLong();
            b.billerName = dis.readUTF();
            // Money reads from the raw stream. This stays in step with dis because DataInputStream
            // keeps no buffer of its own.
            b.amount = Money.read(is);
            b.dueDate = dis.readUTF();
            b.financialInstitutionId = dis.readLong();

            return b;
        } catch (IOException e) { throw new NestedRuntimeException(e); }
    }

    /**
     * writeUTF needs billerName and dueDate to be non-null and no longer than 65535 encoded bytes.
     */
    public final void writeTo(OutputStream os) {
        try {
            DataOutputStream dos = new DataOutputStream(os);

            dos.writeLong(this.id);
            dos.writeLong(this.billerId);
            dos.writeUTF(this.billerName);
            this.amount.writeTo(dos);
            dos.writeUTF(this.dueDate);
            dos.writeLong(this.financialInstitutionId);

            dos.flush();
        } catch (IOException e) { throw new NestedRuntimeException(e); }
    }

    /**
     * Uses the same keys that fromTable reads and closes the map with writeObjectEnd.
     */
    public final void writeHessian(HessianOutput out) throws IOException {
        out.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletBill");
        out.writeString("id");                  out.writeLong(this.id);
        out.writeString("billerId");            out.writeLong(this.billerId);
        out.writeString("billerName");          out.writeString(this.billerName);
        out.writeString("amount");              this.amount.writeHessian(out);
        out.writeString("dueDate");             out.writeString(this.dueDate);
        out.writeString("financialInstitutionId"); out.writeLong(this.financialInstitutionId);
        out.writeObjectEnd();
    }

    /**
     * Prints every field, as in MidletBill[id=7,financialInstitutionId=2,billerId=3,...]. Because
     * equals and hashCode depend on this text, changing the format changes equality.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("MidletBill[");
        sb.append("id="                     + this.id);
        sb.append(",financialInstitutionId="+ this.financialInstitutionId);
        sb.append(",billerId="              + this.billerId);
        sb.append(",billerName="            + this.billerName);
        sb.append(",amount="                + this.amount);
        sb.append(",dueDate="               + this.dueDate);
        sb.append("]");

        return sb.toString();
    }
}
