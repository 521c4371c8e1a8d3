/*
 * Social network entry with a title, image and link; the profile adapter shows its titleText, and
 * compareTo sorts entries by ascending orderId.
 */
package ru.dalvanix.loyalty.classes;

public class SocialNetworkInfo implements Comparable<SocialNetworkInfo> {
    public int      orderId;
    public String   titleText;
    public String   imageURL;
    public String   urlString;

    @Override
    public int compareTo(SocialNetworkInfo obj) {
        if (this.orderId == obj.orderId) return 0;
        if (this.orderId < obj.orderId) return -1;
        return 1;
    }
}
