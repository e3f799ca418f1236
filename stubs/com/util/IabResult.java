// Stand-in for the billing helper's result: a response code (0 is success) and its message.
package com.util;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * Shows the raw code; the library shows its description.
	 */
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
