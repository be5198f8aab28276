package unnamed;

import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * An HTTP request, or a read from the jar for an address without "http://". Addresses are taken
 * relative to the current page. Fields (URL-encoded name/value pairs) go in the query of a get
 * and in the body of a post.
 */
public class LocaleInfo {

	public String encoding;
	public String contentType;
	private String url;
	private Vector fields;
	private boolean get;

	/** The phone's locale, as the platform names it. */
	public static String getCurrentLocale() {
		String locale = System.getProperty("microedition.locale");
		return locale == null ? "default" : locale;
	}

	public LocaleInfo(String url, Vector fields, boolean history, boolean splash, boolean get) {
		this.url = resolve(url, Application.getInstance().currentUrl);
		this.fields = fields;
		this.get = get;
	}

	/** The address of target seen from the page at base. */
	public static String resolve(String target, String base) {
		if (target.startsWith("http://") || target.startsWith("/") || base == null)
			return target;
		int slash = base.lastIndexOf('/');
		return slash < 0 ? target : base.substring(0, slash + 1) + target;
	}

	private String query() {
		StringBuffer q = new StringBuffer();
		for (int i = 0; fields != null && i < fields.size(); i++) {
			FocusState field = (FocusState) fields.elementAt(i);
			q.append(i == 0 ? "" : "&").append(field.name).append('=').append(field.value);
		}
		return q.toString();
	}

	static String encode(String s) {
		StringBuffer out = new StringBuffer();
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			char c = (char) (bytes[i] & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.".indexOf(c) >= 0)
				out.append(c);
			else if (c == ' ')
				out.append('+');
			else
				out.append('%').append(Integer.toHexString(0x100 | (c & 0xFF)).substring(1).toUpperCase());
		}
		return out.toString();
	}

	public final String getUrl() {
		if (get && fields != null && fields.size() > 0)
			return url + (url.indexOf('?') < 0 ? "?" : "&") + query();
		return url;
	}

	public final byte[] getBytes() {
		return fetch();
	}

	/** The bytes at the address, or null when it cannot be read. */
	public final byte[] fetch() {
		if (!url.startsWith("http://"))
			return Device.readResource(url);
		HttpConnection c = null;
		try {
			boolean post = !get && fields != null;
			c = (HttpConnection) Connector.open(getUrl());
			c.setRequestMethod(post ? HttpConnection.POST : HttpConnection.GET);
			if (post) {
				byte[] body = query().getBytes();
				c.setRequestProperty("Content-Type", contentType != null ? contentType
						: "application/x-www-form-urlencoded");
				c.setRequestProperty("Content-Length", String.valueOf(body.length));
				OutputStream out = c.openOutputStream();
				out.write(body);
				out.close();
			}
			if (c.getResponseCode() != HttpConnection.HTTP_OK)
				return null;
			return Device.readAll(c.openInputStream());
		} catch (Exception e) {
			System.err.println(url + ": " + e);
			return null;
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (Exception e) {
			}
		}
	}
}
