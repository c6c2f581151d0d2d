// Stand-in for the maker's security guard SDK error (com.alibaba.wireless.security.open.SecException):
// a checked exception with an error code.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {

    private final int errorCode;

    public SecException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
