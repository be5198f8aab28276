/*
 * Holds one transaction record as text fields, plus a creation timestamp and the inherited
 * financialInstitutionId. It has no separate binary layout. writeTo emits the map that
 * writeHessian builds, and read decodes one object and hands it to fromTable. The keys in
 * writeHessian and fromTable must therefore stay identical. Records sort by createdDate.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class TransactionDetail extends FinancialItem implements HessianSerializable {
    public String confirmationNumber;
    public String description;
    public String transactionType;
    public String billPayPayeeName;
    public String payAnyonePayee;
    public String fromAccountNickname;
    public String toAccountNickname;
    /**
     * Kept as plain text, unlike the Money amount in Bill.
     */
    public String amount;
    public long createdDate;

    /**
     * The key names must match those that fromTable reads, because read decodes this map through
     * fromTable.
     */
    public final void writeHessian(HessianOutput out) throws IOException {
        out.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.ClientTransactionDetail");
        out.writeString("financialInstitutionId"); out.writeLong(this.financialInstitutionId);
        out.writeString("confirmationNumber"); out.writeString(this.confirmationNumber);
        out.writeString("description"); out.writeString(this.description);
        out.writeString("transactionType"); out.writeString(this.transactionType);
        out.writeString("billPayPayeeName"); out.writeString(this.billPayPayeeName);
        out.writeString("payAnyonePayee"); out.writeString(this.payAnyonePayee);
        out.writeString("fromAccountNickname"); out.writeString(this.fromAccountNickname);
        out.writeString("toAccountNickname"); out.writeString(this.toAccountNickname);
        out.writeString("amount"); out.writeString(this.amount);
        out.writeString("createdDate"); out.writeLong(this.createdDate);
        out.writeObjectEnd();
    }

    /**
     * financialInstitutionId and createdDate must be present as Longs, or unboxing throws. A
     * missing text key simply leaves its field null.
     */
    public final static TransactionDetail fromTable(Hashtable h) {
        TransactionDetail t = new TransactionDetail();
        t.financialInstitutionId = ((Long) h.get("financialInstitutionId")).longValue();
        t.confirmationNumber = (String) h.get("confirmationNumber");
        t.description = (String) h.get("description");
        t.transactionType = (String) h.get("transactionType");
        t.billPayPayeeName = (String) h.get("billPayPayeeName");
        t.payAnyonePayee = (String) h.get("payAnyonePayee");
        t.toAccountNickname = (String) h.get("toAccountNickname");
        t.fromAccountNickname = (String) h.get("fromAccountNickname");
        t.amount = (String) h.get("amount");
        t.createdDate = ((Long) h.get("createdDate")).longValue();
        return t;
    }

    /**
     * Every input, including a null or empty array, goes straight to P2pPaymentCredit.copyArray,
     * unlike Bill.copyArray.
     */
    public final static TransactionDetail[] copyArray(TransactionDetail[] val) {
        return (TransactionDetail[]) (TransactionDetail[]) P2pPaymentCredit.copyArray(val);
    }

    // Newest first.
    public final int compareTo(Object other) {
        // A record created at 200 compared with one created at 100 returns -1, so it sorts first.
        long otherDate = ((TransactionDetail) other).createdDate;
        if (otherDate > this.createdDate) { return 1; }
        if (otherDate < this.createdDate) { return -1; }
        return 0;
    }

    /**
     * financialInstitutionId is not printed.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("ClientTransactionDetail[");
        sb.append("conf=" + this.confirmationNumber);
        sb.append(",desc=" + this.description);
        sb.append(",type=" + this.transactionType);
        sb.append(",bppayee=" + this.billPayPayeeName);
        sb.append(",p2ppayee=" + this.payAnyonePayee);
        sb.append(",fromAcct=" + this.fromAccountNickname);
        sb.append(",toAcct=" + this.toAccountNickname);
        sb.append(",amount=" + this.amount);
        sb.append(",created=" + this.createdDate);

        return sb.toString();
    }

    /**
     * A new HessianOutput wraps the stream on each call, and an IOException is rethrown unchecked.
     */
    public final void writeTo(OutputStream os) {
        HessianOutput out = new HessianOutput(os);
        try { writeHessian(out); }
        catch (IOException e) { throw new NestedRuntimeException(e); }
    }

    /**
     * The decoded object must be a Hashtable, or a ClassCastException follows. Read errors become
     * NestedRuntimeException.
     */
    public final static TransactionDetail read(InputStream is) {
        HessianInput in = new HessianInput(is);
        try { return fromTable((Hashtable) in.readObject()); }
        catch (IOException e) { throw new NestedRuntimeException(e); }
    }
}
