package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A model object that is sent to the server as a Hessian map and kept in the record store.
 */
public interface HessianSerializable {
    public void writeHessian(HessianOutput out) throws IOException;

    public void writeTo(OutputStream out);

    /** Orders objects of one type for display; P2pPaymentCredit.sort uses it. */
    public int compareTo(Object other);
}
