/*
 * A request sent to a remote model: an integer request type plus named parameters, which
 * writeHessian serializes as exactly those two fields. The is... predicates test the type against
 * fixed codes, and equals, hashCode and compareTo are derived from the type and the printed
 * parameters.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public final class RemoteModelRequest
implements HessianSerializable {
	
	public int requestType;

	private Hashtable parameters = new Hashtable();

	public boolean isNotRejected() {
		// False only for codes 215 and 216; isNotRejectedOrCancelled also excludes 100.
		return (this.requestType != 215 && this.requestType != 216);
	}

	public boolean isPending () {
		return ((this.requestType == 210) || (this.requestType == 213));
	}

	public boolean isNotRejectedOrCancelled() {
		return (this.requestType != 215 && this.requestType != 216 && this.requestType != 100);
	}

	public boolean isActiveAndNotPending () {
		return this.isNotRejected() && this.isPending() == false;
	}

	public boolean equals (Object obj) {
		boolean isEqual = false;
		if (obj instanceof RemoteModelRequest)
			isEqual = (toString().equals(obj.toString()));
		return isEqual;
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString () {
		StringBuffer text = new StringBuffer();
		text.append("RemoteModelRequest[");
		text.append("requestType=" + requestType);
		text.append(",parameters=" + parameters);
		text.append("]");
		return text.toString();
	}

	public void writeHessian (HessianOutput hOut) throws IOException {
		hOut.c ("biz.jalnetra.ftap.shared.web.mobileclient.RemoteModelRequest");
		hOut.b ("requestType");
		hOut.a (requestType);
		hOut.b ("parameters");
		hOut.a (parameters);
		hOut.d ();
	}

	public RemoteModelRequest (int requestType) {
		super();
		this.requestType = requestType;
	}

	public void put (String key, Object obj) {
		// Null values are dropped because Hashtable rejects them; putting the same key again
		// replaces its earlier value.
		if (obj != null)
			parameters.put(key,obj);
	}

	public void writeTo(OutputStream stream) {
		throw new RuntimeException("not implemented");
	}

	/** Requests are sent one at a time and never sorted. */
	public int compareTo (Object other) {
		// Orders requests by ascending type by subtracting the two codes.
		return requestType - ((RemoteModelRequest) other).requestType;
	}
}
