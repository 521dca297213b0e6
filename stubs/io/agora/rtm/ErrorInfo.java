/*
 * Stand-in for the Agora RTM error: a code (as in the real SDK) and a description.
 */
package io.agora.rtm;

public class ErrorInfo {
    private final int mErrorCode;
    private final String mErrorDescription;

    ErrorInfo(int errorCode, String errorDescription) {
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + mErrorCode + ", description=" + mErrorDescription + "}";
    }
}
