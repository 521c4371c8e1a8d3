/*
 * Map point with a title, subtitle and coordinates, sorted by orderId.
 */
package ru.dalvanix.loyalty.classes;

public class MapInfo implements Comparable<MapInfo> {
    public int orderId;
    public String  titleText;
    public String subtitleText;
    public float lat;
    public float lng;

    public MapInfo() {
    }

    @Override
    public int compareTo(MapInfo obj) {
        // Ascending by orderId; comparing with < avoids the overflow that a subtraction could hit.
        if (this.orderId == obj.orderId) return 0;
        if (this.orderId < obj.orderId) return -1;
        return 1;
    }
}
