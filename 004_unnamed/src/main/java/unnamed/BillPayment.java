/*
 * A bill payment queued as a Transaction, with two serial forms. writeHessian writes a typed map
 * for the server, and writeTo/readFrom keep a fixed binary record of longs, a Money block and one
 * boolean, which must be written and read in exactly the same field order. equals and hashCode
 * both work on the toString text, so every field listed there takes part in identity. Queue order
 * comes from clientTransactionId in compareTo.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BillPayment
  extends Transaction implements HessianSerializable 
{
  /**
   * A billId of 0 means the payment names no bill; hasBillId tests for it, and the three-argument
   * constructor sets it.
   */
  public long billId;
  public long billerId;
  public Money amount;
  public long creationDate;
  /**
   * Starts at -1 for any payment built by a constructor; readFrom overwrites it from the stream.
   */
  public long fromAccountId = -1;

  public final String toString() 
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("MidletBillPayment[");
    buffer.append("financialInstitutionId="+financialInstitutionId);
    buffer.append(",billId="+billId);
    buffer.append(",billerId="+billerId);
    buffer.append(",amount="+amount);
    buffer.append(",receiptMessageNeeded="+receiptMessageNeeded);
    buffer.append(",clientTransactionId="+clientTransactionId);
    buffer.append(",creationDate="+creationDate);
    buffer.append(",fromAccountID="+fromAccountId);
    buffer.append("]");
    return buffer.toString();
  }

  public final String getAmountText()
  {
    // Both text getters pass through to amount, so amount must be set before they are called.
    return amount.dollarsText();
  }

  public final String getAmountSymbol()
  {
    return amount.centsText();
  }

  public final int hashCode()
  {
    // The hash comes from the same text that equals compares, so equal payments always hash alike;
    // creationDate is part of that text.
    return toString().hashCode();
  }

  public final boolean equals(final Object o)
  {
    if(o instanceof BillPayment)
    {
      return toString().equals(o.toString());
    }

    return false;
  }


  public final void writeHessian(final HessianOutput ho)
    throws IOException
  {
    ho.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletBillPayment");
    ho.writeString("billId");
    ho.writeLong(billId);
    ho.writeString("billerId");
    ho.writeLong(billerId);
    ho.writeString("amount");
    // amount is written without a null check here, so it must be set before writeHessian.
    amount.writeHessian(ho);
    ho.writeString("receiptMessageNeeded");
    ho.writeBoolean(receiptMessageNeeded);
    ho.writeString("clientTransactionId");
    ho.writeLong(clientTransactionId);
    ho.writeString("creationDate");
    ho.writeLong(creationDate);
    ho.writeString("financialInstitutionId");
    ho.writeLong(financialInstitutionId);
    ho.writeString("fromAccountId");
    ho.writeLong(fromAccountId);
    ho.writeObjectEnd();
  }

  public final void writeTo(final OutputStream out)
  {
    try
    {
      // The record is billId, billerId, the Money block, one boolean byte, clientTransactionId,
      // creationDate, financialInstitutionId and fromAccountId; readFrom reads in exactly this
      // order, so a change to one side must be made on the other too.
      final DataOutputStream dataOut = new DataOutputStream(out);
      dataOut.writeLong(this.billId);
      dataOut.writeLong(this.billerId);
      this.amount.writeTo(dataOut);
      dataOut.writeBoolean(this.receiptMessageNeeded);
      dataOut.writeLong(this.clientTransactionId);
      dataOut.writeLong(this.creationDate);
      dataOut.writeLong(financialInstitutionId);
      dataOut.writeLong(this.fromAccountId);
      dataOut.flush();
    }
    catch(final IOException e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  public static BillPayment readFrom(final InputStream in)
  {
    try
    {
      final DataInputStream dataIn = new DataInputStream(in);
      final BillPayment result = new BillPayment();
      result.billId = dataIn.readLong();
      result.billerId = dataIn.readLong();
      // Money reads from the raw stream, which works because DataInputStream keeps no buffer of
      // its own, so dataIn goes on at the next unread byte.
      result.amount = Money.read(in);
      result.receiptMessageNeeded = dataIn.readBoolean();
      result.clientTransactionId = dataIn.readLong();
      result.creationDate = dataIn.readLong();
      result.financialInstitutionId = dataIn.readLong();
      result.fromAccountId = dataIn.readLong();
      return result;
    }
    catch(final IOException e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Reads the same leading fields as readFrom; when includeId is false, financialInstitutionId is
   * not read and stays 0, and fromAccountId is never read here, so it keeps its -1 default.
   */
  public static BillPayment readFromWithOptionalId(final InputStream in, final boolean includeId)
  {
    try
    {
      final DataInputStream dataIn = new DataInputStream(in);
      final BillPayment result = new BillPayment();
      result.billId = dataIn.readLong();
      result.billerId = dataIn.readLong();
      result.amount = Money.read(in);
      result.receiptMessageNeeded = dataIn.readBoolean();
      result.clientTransactionId = dataIn.readLong();
      result.creationDate = dataIn.readLong();
      if(includeId)
        result.financialInstitutionId = dataIn.readLong();
      return result;
    }
    catch(final IOException e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  public BillPayment(final long financialInstitutionId,
                     final long billId,
                     final long billerId,
                     final Money amount)
  {
    this.financialInstitutionId = financialInstitutionId;
    this.billId = billId;
    this.billerId = billerId;
    this.amount = amount;
    // Stamped with the current wall-clock time, so two payments built from the same arguments at
    // different moments are not equal.
    this.creationDate = System.currentTimeMillis();
  }

  public BillPayment(final long financialInstitutionId,
                     final long billerId,
                     final Money amount)
  {
    // Passes 0 as billId, the value that hasBillId treats as having no bill.
    this(financialInstitutionId, 0, billerId, amount);
  }

  /**
   * Used by the readers, which set every field themselves; creationDate stays 0 until then.
   */
  public BillPayment()
  {
  }

  public final boolean hasBillId()
  {
    return this.billId != 0;
  }

    /** Queued items are ordered by their client transaction id. */
    public final int compareTo(Object other) {
        // The ternary avoids subtraction: Long.MAX_VALUE minus -1 would wrap to a negative number
        // and give the wrong sign. The other object must be a Transaction, or the cast throws.
        long otherId = ((Transaction) other).clientTransactionId;
        return clientTransactionId < otherId ? -1 : (clientTransactionId == otherId ? 0 : 1);
    }
}
