/*
 * Plain result holder for core operations: a success flag, a numeric code and a message, with a
 * toString that prints all three.
 */
package com.uc.tudoo.core;

public class CoreResult {
    public boolean success;

    public int code;

    public String message;

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "BaseCoreResult{" +
                "code=" + code +
                ", success=" + success +
                ", message='" + message + '\'' +
                '}';
    }
}
