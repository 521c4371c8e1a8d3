/*
 * Checks the offer pager opened from the main list. Tapping a row shows an "offer_details"
 * fragment whose ViewPager holds five offers and starts at the tapped one. The close button
 * removes that fragment, and the QR button on a page opens a "qr_code" fragment inside the details
 * for that page's offer.
 */
package ru.dalvanix.loyalty;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;

import ru.dalvanix.loyalty.activities.DrawerActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OffersTest extends AppTest {

    @Test
    public void offerPagerOpensAtTappedOffer() {
        registerUser(newPhone());
        loadData();
        DrawerActivity drawer = startDrawer(null);
        ListView list = drawer.getSupportFragmentManager().findFragmentByTag("main").getView().findViewById(R.id.listView);
        // The test expects row 5 of the main list to open the pager at index 1 of 5 offers.
        list.performItemClick(null, 5, 5);
        shadowOf(getMainLooper()).idle();

        View details = drawer.getSupportFragmentManager().findFragmentByTag("offer_details").getView();
        ViewPager pager = details.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(details.findViewById(R.id.viewpager_indicator) instanceof CirclePageIndicator);
        details.findViewById(R.id.close_button).performClick();
        shadowOf(getMainLooper()).idle();
        // After close and a looper idle, the drawer reports no offer details fragment.
        assertNull(drawer.getOfferDetailsFragment());

        list.performItemClick(null, 5, 5);
        shadowOf(getMainLooper()).idle();
        pager = drawer.getSupportFragmentManager().findFragmentByTag("offer_details").getView().findViewById(R.id.viewpager);
        View page = null;
        // The pager holds only the pages it has created, so the page for "Чай с чабрецом" is found
        // by its title among the children rather than by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.title_label)).getText().toString().equals("Чай с чабрецом"))
                page = pager.getChildAt(i);
        }
        page.findViewById(R.id.gen_qr_button).performClick();
        shadowOf(getMainLooper()).idle();
        // That page's QR button must put a "qr_code" fragment into the details container with
        // offer-2 as its offerId argument.
        Fragment qr = drawer.getSupportFragmentManager().findFragmentById(R.id.offer_detials_content);
        assertEquals("qr_code", qr.getTag());
        assertEquals("offer-2", qr.getArguments().getString("offerId"));
    }
}
