/*
 * Holds one account and converts it between three forms: a Hashtable decoded from the server, a
 * fixed binary record for local storage, and an outgoing Hessian map. readFrom and writeTo must
 * keep the same field order, with the balance written last by Money. writeHessian sends only the
 * id, the name and the institution id. Neither the binary record nor the map holds institution or
 * archived. Accounts are equal when their ids match, and they sort by name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A bank account of the user at one institution, with its balance and the accounts it can
 * transfer to.
 */
public final class Account extends FinancialItem implements HessianSerializable {
    public long id;
    public String name;
    /** 1 checking, 2 savings, 3 credit card, 4 loan. */
    public int kind;
    public boolean isCredit;
    /** A linked account keeps the local copy when the server sends it again. */
    public boolean linked;
    public boolean canReceive;
    /**
     * Starts as an empty array, so code reading its length never meets null on a new account.
     */
    public long[] transferTargets = new long[0];
    public Money balance = new Money();
    /** The institution this account was last shown under; dropped when the server unlinks it. */
    public FinancialInstitution institution;
    /** Set on accounts read back from the store rather than received. */
    public boolean archived;

    public static Account[] copyArray(Account[] accounts) {
        // Null and empty arrays come back as given, and any other array is copied by
        // P2pPaymentCredit.copyArray and cast back to Account[].
        return (accounts == null || accounts.length == 0) ? accounts : (Account[]) P2pPaymentCredit.copyArray(accounts);
    }

    public static Account fromHashtable(Hashtable h) {
        Account a = new Account();
        // The id, financialInstitutionId and kind entries must be present and boxed as Long, Long
        // and Integer, or the casts and unboxing throw. Each flag counts as false when it is
        // absent or is anything but Boolean.TRUE.
        a.id = ((Long) h.get("id")).longValue();
        a.name = (String) h.get("name");
        a.financialInstitutionId = ((Long) h.get("financialInstitutionId")).longValue();
        a.kind = ((Integer) h.get("kind")).intValue();
        a.isCredit = Boolean.TRUE.equals(h.get("isCredit"));
        a.linked = Boolean.TRUE.equals(h.get("linked"));
        a.canReceive = Boolean.TRUE.equals(h.get("canReceive"));
        Vector targets = (Vector) h.get("transferTargets");
        // A missing transferTargets entry yields an empty array, and each element that is present
        // must be a Long.
        a.transferTargets = new long[targets == null ? 0 : targets.size()];
        for (int i = 0; i < a.transferTargets.length; i++) {
            a.transferTargets[i] = ((Long) targets.elementAt(i)).longValue();
        }
        a.balance = Money.fromHashtable((Hashtable) h.get("balance"));
        return a;
    }

    public static Account readFrom(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            Account a = new Account();
            // Fields are read in exactly the order writeTo writes them, so a change to one method
            // must be mirrored in the other or stored records misread.
            a.id = data.readLong();
            a.name = data.readUTF();
            a.financialInstitutionId = data.readLong();
            a.kind = data.readInt();
            a.isCredit = data.readBoolean();
            a.linked = data.readBoolean();
            a.canReceive = data.readBoolean();
            a.transferTargets = new long[data.readInt()];
            for (int i = 0; i < a.transferTargets.length; i++) {
                a.transferTargets[i] = data.readLong();
            }
            // Money reads from the underlying stream. DataInputStream keeps no buffer of its own,
            // so reading continues right after the last target.
            a.balance = Money.read(in);
            return a;
        } catch (IOException e) {
            // Read failures, a truncated record among them, surface as SystemError.
            throw new SystemError(e);
        }
    }

    public final void writeTo(OutputStream out) {
        try {
            DataOutputStream data = new DataOutputStream(out);
            data.writeLong(id);
            data.writeUTF(name);
            data.writeLong(financialInstitutionId);
            data.writeInt(kind);
            data.writeBoolean(isCredit);
            data.writeBoolean(linked);
            data.writeBoolean(canReceive);
            // The count comes before the targets so that readFrom can size its array; for example,
            // two targets write a 4-byte count and then 16 bytes of ids.
            data.writeInt(transferTargets.length);
            for (int i = 0; i < transferTargets.length; i++) {
                data.writeLong(transferTargets[i]);
            }
            balance.writeTo(out);
        } catch (IOException e) {
            throw new SystemError(e);
        }
    }

    public final void writeHessian(HessianOutput out) throws IOException {
        // Only these three fields reach the server; kind, the flags, the targets and the balance
        // are left out.
        out.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletAccount");
        out.writeString("id");
        out.writeLong(id);
        out.writeString("name");
        out.writeString(name);
        out.writeString("financialInstitutionId");
        out.writeLong(financialInstitutionId);
        out.writeObjectEnd();
    }

    /** Orders by name. */
    public final int compareTo(Object other) {
        // Sorts by name alone, so two accounts with the same name compare as 0 even though equals
        // tells them apart by id.
        return name.compareTo(((Account) other).name);
    }

    public final boolean equals(Object other) {
        return other instanceof Account && ((Account) other).id == id;
    }

    public final int hashCode() {
        // Uses the low 32 bits of the id, so equal ids always give equal hashes, as equals
        // requires.
        return (int) id;
    }
}
