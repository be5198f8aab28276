package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordFilter;

/**
 * Accepts the one stored item of a type whose id matches: queued transfers (8), reminders (9),
 * bill payments (10) and templates (11) by client transaction id, archived and current bills (12,
 * 15) by bill id. The record is decrypted and read in the layout of the store's current schema.
 */
public final class TypeIdFilter implements RecordFilter {
    public byte type;
    public long id;
    private RecordStoreManager manager;

    public TypeIdFilter(RecordStoreManager manager) {
        this.manager = manager;
    }

    public final boolean matches(byte[] candidate) {
        if (candidate.length == 0 || candidate[0] != type) {
            return false;
        }
        byte[] data = RecordStoreManager.decryptWith(manager, RecordStoreManager.stripTypeByte(manager, candidate));
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        boolean legacy = RecordStoreManager.isMigrating10(manager);
        switch (type) {
            case 8:
                return (legacy ? Transfer.readLegacy(in) : Transfer.readFromStream(in)).clientTransactionId == id;
            case 9:
                return (legacy ? P2pPayment.readLegacyFrom(in) : P2pPayment.readFrom(in)).clientTransactionId == id;
            case 10:
                return (legacy || RecordStoreManager.isMigrated13(manager)
                    ? BillPayment.readFromWithOptionalId(in, RecordStoreManager.isMigrated13(manager))
                    : BillPayment.readFrom(in)).clientTransactionId == id;
            case 11:
                return (legacy ? P2pPaymentCredit.readLegacy(in) : P2pPaymentCredit.read(in)).clientTransactionId == id;
            case 12:
            case 15:
                return Bill.read(in).id == id;
            default:
                return false;
        }
    }
}
