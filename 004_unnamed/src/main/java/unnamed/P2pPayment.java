/*
 * Holds a person-to-person payment from an account to a payee known by id, by phone number, or by
 * neither, and moves it through three formats: a Hessian map, a fixed-order binary stream, and a
 * string that also drives equality. The private setters guard the id and phone combinations that
 * getPaymentType classifies. writeTo and readFrom share one field order, and readLegacyFrom reads
 * the same order without the trailing institution id. Instances sort by client transaction id.
 */
package unnamed;

import java.io.IOException;

public final class P2pPayment extends Transaction implements HessianSerializable {
  /**
   * Stamped with the current time by the no-argument constructor; both stream readers overwrite it
   * with the stored value.
   */
  private long creationDate;
  public long fromAccountId;
  public long p2pPayeeId;
  public PhoneNumber payeePhoneNumber = new PhoneNumber();
  private Money amount;


  public P2pPayment() {
    creationDate = System.currentTimeMillis();
  }

  /** A new payment to a stored payee, who is known by both id and phone number. */
  public P2pPayment(long financialInstitutionId, long fromAccountId, Alert payee, Money amount) {
    // Calls this() first so creationDate is set. The phone number is set while p2pPayeeId is still
    // 0, so that check cannot fail; setP2pPayeeId then throws if the payee has a nonzero id but no
    // phone number set.
    this();
    this.financialInstitutionId = financialInstitutionId;
    this.fromAccountId = fromAccountId;
    setPhoneNumber(payee.phoneNumber);
    setP2pPayeeId(payee.id);
    this.amount = amount;
  }

  /**
   * Derived from toString, as equals is, so equal payments always share a hash code. Every field
   * in the string takes part, creationDate included.
   */
  public int hashCode() {
    return toString().hashCode();
  }

  /**
   * Returns 0 for phone only, 1 for id and phone, and 2 for neither. An id without a phone number
   * throws.
   */
  public int getPaymentType() {
    if (p2pPayeeId == 0 && payeePhoneNumber.isSet()) {
      return 0;
    } else if (p2pPayeeId != 0 && payeePhoneNumber.isSet()) {
      return 1;
    } else if (p2pPayeeId == 0 && !payeePhoneNumber.isSet()) {
      return 2;
    } else {
      throw new IllegalStateException("invalid combination of p2pPayeeId and phoneNumber fields");
    }
  }

  private void setPhoneNumber(PhoneNumber phoneNumber) {
    // Throws only when an id is already set and the new phone number is not set.
    if (p2pPayeeId != 0 && !phoneNumber.isSet()) {
      throw new IllegalStateException("phoneNumber cannot be set when p2pPayeeId is already set");
    }
    this.payeePhoneNumber = phoneNumber;
  }

  private void setP2pPayeeId(long p2pPayeeId) {
    // Rejects a nonzero id while no phone number is set, so the id-without-phone state that
    // getPaymentType refuses cannot arise through the setters.
    if (!payeePhoneNumber.isSet() && p2pPayeeId != 0) {
      throw new IllegalStateException("p2pPayeeId cannot be set when phoneNumber is already set");
    }
    this.p2pPayeeId = p2pPayeeId;
  }

  public boolean equals(Object o) {
    if (o instanceof P2pPayment &&
            this.toString().equals(o.toString())) {
      return true;
    } else {
      return false;
    }
  }

  public final void writeHessian(HessianOutput output) throws IOException {
    output.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletP2pPayment");
    // Each key is written as a string before its value, and payeePhoneNumber and amount write
    // their own nested values.
    output.writeString("financialInstitutionId");
    output.writeLong(financialInstitutionId);
    output.writeString("fromAccountId");
    output.writeLong(fromAccountId);
    output.writeString("p2pPayeeId");
    output.writeLong(p2pPayeeId);
    output.writeString("payeePhoneNumber");
    payeePhoneNumber.writeHessian(output);
    output.writeString("amount");
    amount.writeHessian(output);
    output.writeString("receiptMessageNeeded");
    output.writeBoolean(receiptMessageNeeded);
    output.writeString("clientTransactionId");
    output.writeLong(clientTransactionId);
    output.writeString("creationDate");
    output.writeLong(creationDate);
    output.writeObjectEnd();
  }

  public void writeTo(java.io.OutputStream outputStream) {
    try {
      // This order must match readFrom exactly, because the stream carries no field names.
      java.io.DataOutputStream outputStream1 = new java.io.DataOutputStream(outputStream);
      outputStream1.writeLong(fromAccountId);
      outputStream1.writeLong(p2pPayeeId);
      payeePhoneNumber.writeTo(outputStream1);
      amount.writeTo(outputStream1);
      outputStream1.writeBoolean(receiptMessageNeeded);
      outputStream1.writeLong(clientTransactionId);
      outputStream1.writeLong(creationDate);
      outputStream1.writeLong(financialInstitutionId);
      // flush() on the wrapper also flushes the given stream.
      outputStream1.flush();
    }
    catch (java.io.IOException e) {
      // I/O failures surface as an unchecked NestedRuntimeException.
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Reads the writeTo layout only up to creationDate. No financialInstitutionId follows, so that
   * field keeps whatever value a new payment starts with.
   */
  public static P2pPayment readLegacyFrom(java.io.InputStream inputStream) {
    try {
      java.io.DataInputStream inputStream1 = new java.io.DataInputStream(inputStream);
      P2pPayment payment = new P2pPayment();
      payment.fromAccountId = inputStream1.readLong();
      long p2pPayeeId = inputStream1.readLong();
      // Phone number and amount are read from the raw stream; this stays in step with inputStream1
      // because DataInputStream does no read-ahead buffering. Setting the phone before the id
      // mirrors the constructor, so the setter checks apply to the stored pair.
      payment.setPhoneNumber(PhoneNumber.read(inputStream));
      payment.setP2pPayeeId(p2pPayeeId);
      payment.amount = Money.read(inputStream);
      payment.receiptMessageNeeded = inputStream1.readBoolean();
      payment.clientTransactionId = inputStream1.readLong();
      payment.creationDate = inputStream1.readLong();
      return payment;
    }
    catch (java.io.IOException e) {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Mirror of writeTo, with financialInstitutionId as the last long.
   */
  public static P2pPayment readFrom(java.io.InputStream inputStream) {
    try {
      java.io.DataInputStream inputStream1 = new java.io.DataInputStream(inputStream);
      P2pPayment payment = new P2pPayment();
      payment.fromAccountId = inputStream1.readLong();
      long p2pPayeeId = inputStream1.readLong();
      payment.setPhoneNumber(PhoneNumber.read(inputStream));
      payment.setP2pPayeeId(p2pPayeeId);
      payment.amount = Money.read(inputStream);
      payment.receiptMessageNeeded = inputStream1.readBoolean();
      payment.clientTransactionId = inputStream1.readLong();
      payment.creationDate = inputStream1.readLong();
      payment.financialInstitutionId = inputStream1.readLong();
      return payment;
    }
    catch (java.io.IOException e) {
      throw new NestedRuntimeException(e);
    }
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("MidletP2pPayment[");
    buffer.append("financialInstitutionId=" + financialInstitutionId);
    buffer.append(",fromAccountId=" + fromAccountId);
    buffer.append(",p2pPayeeId=" + p2pPayeeId);
    buffer.append(",payeePhoneNumber=" + payeePhoneNumber);
    buffer.append(",amount=" + amount);
    buffer.append(",receiptMessageNeeded=" + receiptMessageNeeded);
    buffer.append(",clientTransactionId=" + clientTransactionId);
    buffer.append(",creationDate=" + creationDate);
    buffer.append("]");
    return buffer.toString();
  }

    /** Queued items are ordered by their client transaction id. */
    public final int compareTo(Object other) {
        // Throws ClassCastException for an argument that is not a Transaction. It compares with <
        // and == instead of subtracting, so large ids cannot overflow an int result; for example,
        // ids 5 and 9 give -1.
        long otherId = ((Transaction) other).clientTransactionId;
        return clientTransactionId < otherId ? -1 : (clientTransactionId == otherId ? 0 : 1);
    }
}
