package com.brilavan.framework.iap;

/**
 * The outcome of an IabHelper operation: a billing response code (0 is success, the store's codes
 * are positive, the helper's own are -1000 and below) and a message for the log.
 */
public class IabResult
{
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
