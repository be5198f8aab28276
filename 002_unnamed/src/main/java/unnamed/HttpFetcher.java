/*
 * Opens an HTTP connection to a URL and hands it to a DataHandler, retrying failed attempts and
 * following 301 and 302 redirects. The mode set by fetch, fetchFrom or fetchRange (0, 1 or 2)
 * decides whether the handler writes a request body (1 and 2) and whether it reads the response (0
 * and 2). Both happen only when handler.prepare returns true. NetworkTimer starts at the beginning
 * and is restarted when a 200 response arrives.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpFetcher extends AbstractDataSource {
	public HttpFetcher() {
		super.scheme = 0;
	}

	public final void fetch(final String urlString, final DataHandler handler) {
		this.openConnection(urlString, handler, 0, 0);
	}

	public final void fetchFrom(final String urlString, final DataHandler handler,
			final long offset) {
		this.openConnection(urlString, handler, offset, 1);
	}

	public final void fetchRange(final String urlString, final DataHandler handler,
			final long offset) {
		this.openConnection(urlString, handler, offset, 2);
	}

	private void openConnection(final String urlString, final DataHandler handler,
			final long offset, final int mode) {
		HttpConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		boolean success = false;
		IOException lastException = null;
		int retries = 0;
		final long start = System.currentTimeMillis();
		NetworkTimer.start(start);

		String url = urlString;

		while (!success) {
			try {
				// Five passes at most: the sixth reports the last IOException through handleError.
				// Redirects also use up passes, since every pass counts.
				if (++retries > 5) {
					handler.handleError(new WrappedIOException("Max HTTP retry count exceeded", lastException));
					return;
				}

				System.currentTimeMillis();
				connection = (HttpConnection) Connector.open(url);
				System.currentTimeMillis();

				System.currentTimeMillis();
				final boolean prepare = handler.prepare(connection);

				if (prepare) {
					if (mode == 1 || mode == 2) {
						// This IllegalArgumentException is not caught below, so it leaves the
						// method after the finally block closes the connection.
						if (offset != 0) {
							// only a write offset of 0 is supported
							throw new IllegalArgumentException(
									"HttpDataSource.open(): invalid write offset: " + offset);
						}

						outputStream = ((OutputConnection) connection).openOutputStream();
						handler.writeTo(outputStream);
					}
				}

				final int code = connection.getResponseCode();

				boolean redirect = false;
				if (code != 200) {
					// A redirect with a Location header replaces the URL for the next pass; a
					// redirect without one falls through to the IOException and is retried like
					// any other failure.
					if (code == 302 || code == 301) {
						final String location = connection.getHeaderField("Location");
						if (location != null) {
							redirect = true;
							url = location;
							AbstractDataSource.close(connection);
						}
					}

					if (!redirect)
						throw new IOException("HTTP ERROR " + code + " " + url);
				} else {

					NetworkTimer.reset();
					NetworkTimer.start(start);

					if (prepare) {
						if (mode == 0 || mode == 2) {
							inputStream = ((InputConnection) connection).openInputStream();
							handler.handleStream(connection, inputStream);
						}
					}

					success = true;
					System.currentTimeMillis();
				}
			} catch (final IOException e) {
				success = false;
				lastException = e;

				// wait 100ms before retrying
				long delay = System.currentTimeMillis();
				while ((System.currentTimeMillis() - delay) < 100) {
				}

				NetworkTimer.increment(0);
				System.currentTimeMillis();
			} finally {
				// Runs after every pass, including redirects, so each new Connector.open starts
				// without the earlier connection still open.
				AbstractDataSource.close(inputStream);
				AbstractDataSource.close(outputStream);

				AbstractDataSource.close(connection);
			}
		}
	}
}
