/*
 * Holds a success flag with an error code and error text.
 */
package ru.dalvanix.loyalty.classes;

public class ResponseInfo {
    public boolean success;
    public int errorCode;
    public String errorText;

    public ResponseInfo() {
    }
}
