/*
 * Shows each map item of the cafe held by DataHelper as a marker on a MapView, and points the
 * camera at the position UIUtils computes from the same list. onCreate sets up the toolbar, hands
 * the saved state to the MapView and asks for the map asynchronously; onMapReady then adds the
 * markers and moves the camera. The MapView is also given the activity's resume, pause and destroy
 * calls, which it needs in order to draw and to release its resources.
 */
package ru.dalvanix.loyalty.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.BaseActivity;
import ru.dalvanix.loyalty.classes.MapInfo;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

/**
 * Full-screen map of the cafe: one marker per map item, the camera on their centre.
 */
public class CafeMapActivity extends BaseActivity implements OnMapReadyCallback {

    private Toolbar toolbar;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cafe_map);

        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        mapView = (MapView) findViewById(R.id.map_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(DataHelper.getCafeInfo().titleText);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow acts as the back key, so leaving the map returns to the screen that opened
        // it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundColor(ColorHelpers.getSecondaryColor(this));

        // The MapView must receive onCreate, with the same Bundle, before any map call such as
        // getMapAsync.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(getApplicationContext());

        // An empty mapItems list adds no markers. Each marker takes the item's title and subtitle
        // as its info-window text.
        for (MapInfo mapItem : DataHelper.getCafeInfo().mapItems) {
            googleMap.addMarker(new MarkerOptions().position(new LatLng(mapItem.lat, mapItem.lng))
                    .title(mapItem.titleText).snippet(mapItem.subtitleText));
        }
        // The cafe info is read again here rather than kept in a field, so markers and camera both
        // come from whatever DataHelper holds when the map becomes ready.
        googleMap.moveCamera(UIUtils.calculateCenterCameraUpdate(DataHelper.getCafeInfo().mapItems));
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused and destroyed before the activity. This is the reverse of onResume,
        // where the activity goes first.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
