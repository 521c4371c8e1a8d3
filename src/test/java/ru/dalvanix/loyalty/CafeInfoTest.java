/*
 * Checks the about-cafe page and the cafe map against the cafe data served by the test server. The
 * first test opens the drawer on the about-cafe fragment, reads each list row through fresh
 * adapter views and taps rows to check the intents they start. The second test builds the map
 * activity and checks its markers and camera.
 */
package ru.dalvanix.loyalty;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.dalvanix.loyalty.activities.CafeMapActivity;
import ru.dalvanix.loyalty.activities.DrawerActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class CafeInfoTest extends AppTest {

    private ListView list;

    /**
     * Builds a new row view with nothing to recycle, so each read reflects only the adapter's data
     * for that position.
     */
    private String text(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap reads the intent that tap
     * started.
     */
    private Intent tap(DrawerActivity drawer, int position) {
        list.performItemClick(null, position, position);
        return shadowOf(drawer).getNextStartedActivity();
    }

    @Test
    public void cafeInfoRowsAndTaps() {
        registerUser(newPhone());
        loadData();
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        DrawerActivity drawer = startDrawer(null);
        drawer.showCafeInfoFragment();
        shadowOf(getMainLooper()).idle();
        list = drawer.getSupportFragmentManager().findFragmentByTag("about_cafe").getView().findViewById(R.id.listView);

        // Ten rows in order: background image, title and description, map, contacts header, phone,
        // site, e-mail, social header, and the two networks.
        assertEquals(10, list.getAdapter().getCount());
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.cafe_background_imageView));
        assertEquals("Кафе «Утро»", text(1, R.id.cafe_title_label));
        // Only the first 44 characters are compared, which is the opening sentence of the
        // description.
        assertEquals("«Утро» — небольшое кафе в центре Петербурга.", text(1, R.id.cafe_description_label).substring(0, 44));
        assertNotNull(list.getAdapter().getView(2, null, list).findViewById(R.id.cafe_map_view));
        assertEquals("КОНТАКТНЫЕ ДАННЫЕ", text(3, R.id.section_title_label));
        assertEquals("+7 (812) 123-45-67", text(4, R.id.telephone_label));
        assertEquals("http://cafe.example", text(5, R.id.telephone_label));
        assertEquals("info@cafe.example", text(6, R.id.telephone_label));
        assertEquals("СОЦИАЛЬНЫЕ СЕТИ", text(7, R.id.section_title_label));
        assertEquals("ВКонтакте", text(8, R.id.social_network_label));
        assertEquals("Telegram", text(9, R.id.social_network_label));

        // Tapping the map row (row 2) starts the full-screen map activity.
        assertEquals(CafeMapActivity.class.getName(), tap(drawer, 2).getComponent().getClassName());
        Intent dial = tap(drawer, 4);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps only the plus sign and the digits of the shown number: +7 (812)
        // 123-45-67 becomes tel:+78121234567.
        assertEquals("tel:+78121234567", dial.getDataString());
        assertEquals("http://cafe.example", tap(drawer, 5).getDataString());
        assertEquals("mailto:info@cafe.example", tap(drawer, 6).getDataString());
        Intent social = tap(drawer, 9);
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertEquals("https://t.example/cafe", social.getDataString());
    }

    @Test
    public void cafeMapMarkersAndCentre() {
        registerUser(newPhone());
        loadData();
        // Built without an intent, because the activity reads everything from DataHelper, which
        // loadData has filled.
        CafeMapActivity activity = Robolectric.buildActivity(CafeMapActivity.class).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);

        // Markers come back in the order they were added, which is the order of mapItems.
        assertEquals(2, map[0].getMarkers().size());
        MarkerOptions first = map[0].getMarkers().get(0), second = map[0].getMarkers().get(1);
        assertEquals("«Утро» на Невском", first.getTitle());
        assertEquals("Невский проспект, 28", first.getSnippet());
        assertEquals("«Утро» на Петроградской", second.getTitle());
        assertEquals("Каменноостровский проспект, 42", second.getSnippet());
        // The camera target is the midpoint of the two cafes, within 1e-4: (59.935717 + 59.966543)
        // / 2 = 59.95113 and (30.325867 + 30.311298) / 2 = 30.3185825.
        assertEquals((59.935717 + 59.966543) / 2, map[0].getCameraTarget().latitude, 1e-4);
        assertEquals((30.325867 + 30.311298) / 2, map[0].getCameraTarget().longitude, 1e-4);
        assertEquals(12f, map[0].getCameraZoom(), 0);
    }
}
