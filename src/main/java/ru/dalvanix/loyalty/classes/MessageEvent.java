/*
 * Carries a title and a body string as one message.
 */
package ru.dalvanix.loyalty.classes;

public class MessageEvent {
    public String   titleString;
    public String   bodyString;
}
