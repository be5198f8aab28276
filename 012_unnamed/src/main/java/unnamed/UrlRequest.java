/*
 * Splits the form's query on '&' and cuts each pair at its first '='. It then builds a request for
 * the form's URL, a NavigationRequest for get or a LocaleInfo for post, copies the form's encoding
 * and content type onto it and returns its bytes. getUrl reads that request, so getBytes must run
 * first.
 */
package unnamed;

import java.util.Vector;

/**
 * Resource source whose bytes come from a get or post request built from a query string
 */
public final class UrlRequest extends ResourceSource {

	private GraphicsWrapper form;
	private LocaleInfo request;
	
	public UrlRequest(GraphicsWrapper form) {
		this.form = form;
	}
	public final String getUrl() {
		return request.getUrl();
	}
	public final byte[] getBytes() {
		String url = form.url;
		String method = form.method;
		String encoding = form.encoding;
		String contentType = form.contentType;
		Vector fields = new Vector();
		FocusState query = new FocusState(form.query, "&");
		while(query.hasMoreElements()) {
			String nextToken = query.nextToken();
			int splitPoint = nextToken.indexOf('=');
			String fieldName = nextToken.substring(0, splitPoint);
			// Only the first '=' splits, so 'a=1&b=x=y' yields a with 1 and b with x=y.
			String fieldValue = nextToken.substring(splitPoint + 1,	nextToken.length());
			fields.addElement(new FocusState(fieldName, (Object)fieldValue));
		}
		if(method.equals("get")) {
			request = new NavigationRequest(url, fields, false, true, true);
		}
		else if(method.equals("post")) {
			request = new LocaleInfo(url, fields, false, true, false);
		}
		request.encoding = encoding;
		request.contentType =  contentType;
		return request.getBytes();
	}
}
