/*
 * Holds one institution's module switches and transfer limits and moves them between three forms:
 * a Hashtable from a Hessian reply, a compact binary stream, and a Hessian map. All three handle
 * the seven flags in KEYS order through flags and setFlags, so adding a module means changing
 * KEYS, both helpers and every format together. Only id, the flags and the two limits travel; the
 * bill fields are part of none of these forms. compareTo orders configs by id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The modules one institution offers this client (its module config), with its transfer limits.
 * id is the institution's id.
 */
public final class Features implements HessianSerializable {
    public long id;
    public boolean balances = true;
    public boolean history = true;
    public boolean transfer = true;
    public boolean billPay = true;
    public boolean eBills = true;
    public boolean payAnyone = true;
    public boolean accountSelect = true;
    public Money minTransfer = new Money("0.01");
    public Money maxTransfer = new Money("10000.00");
    /** The bill payment the autopay screens work on. */
    public long billId;
    public long billerId;
    public long creationDate;
    public Money amount;
    public String reference;

    /**
     * Order must match flags and setFlags; it is both the key list for the maps and the field
     * order of the binary form.
     */
    private static final String[] KEYS = { "balances", "history", "transfer", "billPay", "eBills", "payAnyone", "accountSelect" };

    private boolean[] flags() {
        return new boolean[] { balances, history, transfer, billPay, eBills, payAnyone, accountSelect };
    }

    private void setFlags(boolean[] f) {
        balances = f[0];
        history = f[1];
        transfer = f[2];
        billPay = f[3];
        eBills = f[4];
        payAnyone = f[5];
        accountSelect = f[6];
    }

    /**
     * The first stored config, or one with every module on when none is stored.
     */
    public static Features selectActive(Features[] profiles) {
        // A fresh Features has every module on and limits of 0.01 to 10000.00.
        return (profiles == null || profiles.length == 0) ? new Features() : profiles[0];
    }

    public static Features fromHashtable(Hashtable h) {
        Features f = new Features();
        // A missing id throws NullPointerException when unboxed.
        f.id = ((Long) h.get("financialInstitutionId")).longValue();
        boolean[] flags = new boolean[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            // A flag that is absent or not Boolean.TRUE counts as false, unlike the field defaults
            // of true.
            flags[i] = Boolean.TRUE.equals(h.get(KEYS[i]));
        }
        f.setFlags(flags);
        f.minTransfer = Money.fromHashtable((Hashtable) h.get("minTransfer"));
        f.maxTransfer = Money.fromHashtable((Hashtable) h.get("maxTransfer"));
        return f;
    }

    /**
     * Reads the layout writeTo emits: a long id, seven booleans in KEYS order, then the minimum
     * and maximum Money.
     */
    public static Features read(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            Features f = new Features();
            f.id = data.readLong();
            boolean[] flags = new boolean[KEYS.length];
            for (int i = 0; i < KEYS.length; i++) {
                flags[i] = data.readBoolean();
            }
            f.setFlags(flags);
            // DataInputStream keeps no buffer of its own, so Money.read on the raw stream resumes
            // right after the flags.
            f.minTransfer = Money.read(in);
            f.maxTransfer = Money.read(in);
            return f;
        } catch (IOException e) {
            // IO failures come out as the unchecked SystemError.
            throw new SystemError(e);
        }
    }

    public final void writeTo(OutputStream out) {
        try {
            DataOutputStream data = new DataOutputStream(out);
            data.writeLong(id);
            boolean[] flags = flags();
            for (int i = 0; i < flags.length; i++) {
                data.writeBoolean(flags[i]);
            }
            minTransfer.writeTo(out);
            maxTransfer.writeTo(out);
        } catch (IOException e) {
            throw new SystemError(e);
        }
    }

    public final void writeHessian(HessianOutput out) throws IOException {
        // Writes a typed map of name and value pairs closed by writeObjectEnd; the names are the
        // ones fromHashtable looks up.
        out.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletModuleConfig");
        out.writeString("financialInstitutionId");
        out.writeLong(id);
        boolean[] flags = flags();
        for (int i = 0; i < flags.length; i++) {
            out.writeString(KEYS[i]);
            out.writeBoolean(flags[i]);
        }
        out.writeString("minTransfer");
        minTransfer.writeHessian(out);
        out.writeString("maxTransfer");
        maxTransfer.writeHessian(out);
        out.writeObjectEnd();
    }

    public final int compareTo(Object other) {
        long otherId = ((Features) other).id;
        // Compares instead of subtracting, so ids far apart such as Long.MIN_VALUE and 1 still
        // order correctly; 5 against 9 gives -1.
        return id < otherId ? -1 : (id == otherId ? 0 : 1);
    }
}
