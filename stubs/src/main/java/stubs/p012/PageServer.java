package stubs.p012;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the page server of part 012 (the scriptable markup browser): serves the pages,
 * scripts and images under p012/ of this jar on loopback, and answers /form with a page that
 * lists the method and the fields it received (query of a get, body of a post).
 * Usage: stubs.p012.PageServer [port] (default 8012).
 */
public final class PageServer implements HttpHandler {

	private final HttpServer server;

	public PageServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			if (path.equals("/form")) {
				String fields = exchange.getRequestMethod().equals("POST")
						? new String(read(exchange.getRequestBody()), "UTF-8")
						: exchange.getRequestURI().getRawQuery();
				StringBuilder page = new StringBuilder("<page><body><text>" + exchange.getRequestMethod() + "</text>");
				for (String field : (fields == null ? "" : fields).split("&")) {
					if (field.length() > 0)
						page.append("<text>").append(URLDecoder.decode(field, "UTF-8")).append("</text>");
				}
				body = page.append("<url href=\"back()\">Back</url></body></page>").toString().getBytes("UTF-8");
			} else {
				InputStream in = PageServer.class.getResourceAsStream("/p012" + path);
				if (in == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				body = read(in);
			}
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		new PageServer(args.length > 0 ? Integer.parseInt(args[0]) : 8012);
	}
}
