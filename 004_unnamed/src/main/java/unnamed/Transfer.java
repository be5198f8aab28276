/*
 * A money transfer between two accounts that can be written as a Hessian map or as a fixed-order
 * binary record, and read back from two binary layouts. Equality and hashing both use the toString
 * text, so they agree with each other, and ordering uses the shared client transaction id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// serialize using java or hessian
public final class Transfer extends Transaction implements HessianSerializable {


	public long fromAccountId = -1;
    public long toAccountId = -1;
    public Money amount;
    /**
     * The initializer runs before the constructor body, which replaces -1 with the current time,
     * so only the readers set an older value.
     */
    public long creationDate = -1;
    /** Set when the last attempt to send it failed and it went to the outbox. */
    public boolean failed;


    /**
     * Equal when every field in toString matches, including creationDate and clientTransactionId;
     * failed is not part of the text, so it does not affect equality.
     */
    public final boolean equals(Object object){
        if(object instanceof Transfer){
            return toString().equals(object.toString());
        }else{
            return false;
        }
    }

    public final int hashCode(){
        return toString().hashCode();
    }

    public final String toString(){
        StringBuffer buf = new StringBuffer();
        buf.append("MidletTransfer[");
        buf.append("financialInstitutionId=").append(financialInstitutionId);
        buf.append(",fromAccountId=").append(fromAccountId);
        buf.append(",toAccountId=").append(toAccountId);
        buf.append(",amount=").append(amount);
        buf.append(",receiptMessageNeeded=").append(receiptMessageNeeded);
        buf.append(",clientTransactionId=").append(clientTransactionId);
        buf.append(",creationDate=").append(creationDate);
        buf.append("]");
        return buf.toString();
    }

    /**
     * Both text getters give an empty string for a missing amount, unlike the serializers below,
     * which call methods on amount directly.
     */
    public final String getAmountRaw() {
        return amount != null ? amount.centsText() : "";
    }

    public final String getAmountFormatted() {
        return amount != null ? amount.dollarsText() : "";
    }


    public Transfer(){
        creationDate = System.currentTimeMillis();

    }



    /**
     * Writes each field as a key string followed by its value, in the same order as toString;
     * amount must be non-null.
     */
    public final void writeHessian(HessianOutput out)
        throws IOException
    {
        out.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletTransfer");
        out.writeString("financialInstitutionId");
        out.writeLong(financialInstitutionId);
        out.writeString("fromAccountId");
        out.writeLong(fromAccountId);
        out.writeString("toAccountId");
        out.writeLong(toAccountId);
        out.writeString("amount");
        amount.writeHessian(out);
        out.writeString("receiptMessageNeeded");
        out.writeBoolean(receiptMessageNeeded);
        out.writeString("clientTransactionId");
        out.writeLong(clientTransactionId);
        out.writeString("creationDate");
        out.writeLong(creationDate);
        out.writeObjectEnd();
    }


    /**
     * Fixed binary order with financialInstitutionId last, so readLegacy can read the same prefix;
     * the stream is flushed but not closed, and an IOException is rethrown as
     * NestedRuntimeException.
     */
    public final void writeTo(OutputStream con){
        try{
            DataOutputStream out = new DataOutputStream( con );
            out.writeLong(fromAccountId );
            out.writeLong(toAccountId);
            amount.writeTo(out);
            out.writeBoolean(receiptMessageNeeded);
            out.writeLong(clientTransactionId);
            out.writeLong(creationDate);
            out.writeLong(financialInstitutionId);
            out.flush();
        }catch(IOException e){
            throw new NestedRuntimeException(e);
        }
    }



    /**
     * Reads the older layout without financialInstitutionId, so that field keeps the default from
     * Transaction; creationDate is overwritten with the stored value.
     */
    public static Transfer readLegacy(InputStream con){
        try{
            DataInputStream in = new DataInputStream( con );
            Transfer tx = new Transfer();
            tx.fromAccountId = in.readLong();
            tx.toAccountId = in.readLong();
            tx.amount = Money.read(in);
            tx.receiptMessageNeeded = in.readBoolean();
            tx.clientTransactionId = in.readLong();
            tx.creationDate = in.readLong();
            return tx;
        }catch(IOException e){
            throw new NestedRuntimeException(e);
        }
    }


    /**
     * Reads exactly the order writeTo writes; a stream that ends early raises an IOException from
     * DataInputStream, which is rethrown as NestedRuntimeException.
     */
    public static Transfer readFromStream(InputStream con){
        try{
            DataInputStream in = new DataInputStream( con );
            Transfer tx = new Transfer();
            tx.fromAccountId = in.readLong();
            tx.toAccountId = in.readLong();
            tx.amount = Money.read(in);
            tx.receiptMessageNeeded = in.readBoolean();
            tx.clientTransactionId = in.readLong();
            tx.creationDate = in.readLong();
            tx.financialInstitutionId = in.readLong();
            return tx;
        }catch(IOException e){
            throw new NestedRuntimeException(e);
        }
    }

    /** Queued items are ordered by their client transaction id. */
    public final int compareTo(Object other) {
        // Compares rather than subtracts, since a difference of large ids would overflow an int
        // result; example: ids 5 and 9 give -1. A non-Transaction argument throws
        // ClassCastException.
        long otherId = ((Transaction) other).clientTransactionId;
        return clientTransactionId < otherId ? -1 : (clientTransactionId == otherId ? 0 : 1);
    }
}
