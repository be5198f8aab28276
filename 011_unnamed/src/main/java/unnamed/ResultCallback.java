/*
 * Receives a call's outcome, either success with details or failure with its exception.
 */
package unnamed;

public interface ResultCallback {
	
	void onSuccess(Call call, Object context, Object details);
	
	void onFailure(Call call, Object context, Exception cause);
	
}
