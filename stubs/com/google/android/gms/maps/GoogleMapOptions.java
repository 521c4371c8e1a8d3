// Stand-in for the Google Maps SDK's GoogleMapOptions: carries no options.
package com.google.android.gms.maps;

public class GoogleMapOptions {
}
