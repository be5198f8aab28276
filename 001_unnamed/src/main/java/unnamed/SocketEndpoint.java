/*
 * Holds a socket host, port, label and token; new endpoints start enabled with a timeout of -1.
 */
package unnamed;

/**
 * Socket endpoint with host, port and associated data
 */
public final class SocketEndpoint {

	public SocketEndpoint(String s, String s1, String s2, String s3) {
		this(s, s1, s2, s3, true, false);
	}

	private SocketEndpoint(String host, String port, String s2, String token, boolean enabled, boolean e_zipped) {
		this.host = host;
		this.port = port;
		this.label = s2;
		this.token = token;

		this.enabled = true;
		this.timeout = -1;
	}

	public final String toUrl() {
		return new StringBuffer().append("socket://").append(host).append(":").append(port).toString();
	}

	String host;
	private String port;
	String label;
	String token;
	boolean enabled;
	int timeout;
}
