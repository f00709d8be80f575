package com.cyrerio.inappbilling.util;

// The outcome of an in-app billing operation: a billing response code and a message.
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		// The code is put in the message, e.g. "Setup successful. (response: 0)".
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess()
	{
		// Any other code, including the helper's negative ones, is a failure.
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage;
	}
}
