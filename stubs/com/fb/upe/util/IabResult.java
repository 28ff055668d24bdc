/* Part of the billing stand-in (see IabHelper): the outcome of a billing call. */
package com.fb.upe.util;

public class IabResult {
	static final int OK = 0;
	static final int UNPAID = 1;

	private final int mResponse;
	private final String mMessage;

	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
