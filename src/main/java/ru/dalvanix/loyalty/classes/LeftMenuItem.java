/*
 * Pairs a menu title with its numeric id.
 */
package ru.dalvanix.loyalty.classes;

public class LeftMenuItem {
    public String title;
    public Integer id;

    public LeftMenuItem(String title, Integer id) {
        this.title = title;
        this.id = id;
    }
}
