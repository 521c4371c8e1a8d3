/*
 * Offer with its points value, comment and image URLs.
 */
package ru.dalvanix.loyalty.classes;

public class OfferInfo implements Comparable<OfferInfo>{
    public String offerId;
    public String titleText;
    public String commentText;
    public int orderId;
    public int pointsValue;
    public String thumbnailURL;
    public String fullscreenURL;

    public OfferInfo() {
    }

    @Override
    public int compareTo(OfferInfo obj) {
        // Ascending by orderId: comparing 2 with 5 returns -1, and equal ids return 0.
        if (this.orderId == obj.orderId) return 0;
        if (this.orderId < obj.orderId) return -1;
        return 1;
    }
}
