/*
 * Callbacks through which a download reports its start, each chunk of data, its completion and
 * HTTP errors.
 */
package unnamed;

public interface DatabaseDownloadListener
{
	public void onData(byte[] data, int numBytes);
	public void onFinished();
	public void onStart();
	public void onHttpError(int error);
}
