/*
 * News item with text, date and image URL; compareTo orders items by ascending orderId and returns
 * 0 when ids are equal.
 */
package ru.dalvanix.loyalty.classes;

import java.util.Date;

public class NewsInfo implements Comparable<NewsInfo> {
    public String   newsId;
    public String   titleText;
    public String   newsText;
    public Date     date;
    public int      orderId;
    public String   imageURL;

    @Override
    public int compareTo(NewsInfo obj) {
        if (this.orderId == obj.orderId) return 0;
        if (this.orderId < obj.orderId) return -1;
        return 1;
    }
}
