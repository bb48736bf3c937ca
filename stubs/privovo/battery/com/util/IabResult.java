// Stand-in for the store's billing service, which can't be reached here (see IabHelper).
package privovo.battery.com.util;

/**
 * The outcome of a billing call: success or failure, with a message.
 */
public class IabResult {

	private final boolean success;
	private final String message;

	/**
	 * The public IabResult takes a response code here instead of a boolean.
	 */
	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return message;
	}
}
