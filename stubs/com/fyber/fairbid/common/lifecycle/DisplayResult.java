// Stand-in for the FairBid SDK's DisplayResult (outside code, not served): the outcome of showing an ad.
package com.fyber.fairbid.common.lifecycle;

public final class DisplayResult {
    public static final DisplayResult SUCCESS = new DisplayResult(null);
    public static final DisplayResult NOT_READY = new DisplayResult(new ErrorInfo(ErrorType.NOT_READY, "Ad not ready", null));
    public static final DisplayResult GENERIC_ERROR = new DisplayResult(new ErrorInfo(ErrorType.INTERNAL_ERROR, "Could not show the ad", null));

    public final ErrorInfo errorInfo;

    public DisplayResult(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public enum ErrorType { NOT_READY, INTERNAL_ERROR }

    public static final class ErrorInfo {
        public final ErrorType type;
        public final String message;
        public final Throwable cause;

        public ErrorInfo(ErrorType type, String message, Throwable cause) {
            this.type = type;
            this.message = message;
            this.cause = cause;
        }
    }
}
