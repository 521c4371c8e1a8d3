/*
 * Checks the main page list: what its rows show for a new user and for a filled-in one, which
 * intent or page each tap opens, and how MainPageAdapter lays out its rows as the cafe data
 * changes. The first two tests read the list of a running drawer. adapterRowArithmetic builds the
 * adapter directly and compares its sequence of row types, one letter per type. This shows the
 * shifts caused by expanding the offers, by a shorter offer list or by missing cafe data.
 */
package ru.dalvanix.loyalty;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.dalvanix.loyalty.activities.CafeMapActivity;
import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.adapters.MainPageAdapter;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainPageTest extends AppTest {

    private DrawerActivity drawer;
    private ListView list;

    /**
     * startDrawer returns after the onStart reload has replaced the main fragment, so the list
     * read here is the rebuilt one.
     */
    private void open() {
        drawer = startDrawer(null);
        list = drawer.getSupportFragmentManager().findFragmentByTag("main").getView().findViewById(R.id.listView);
    }

    private String text(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Idles the looper so that any page change posted by the click has happened before the next
     * check.
     */
    private void tap(int position) {
        list.performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    private void assertStarted(String action, String uri) {
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void newUserRowsAndTaps() {
        registerUser(newPhone());
        loadData();
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        open();

        // Rows for a new user with offers collapsed: 0 points, 2 last operation, 3 banner
        // (visible), 4 to 6 the first three offers, 7 the expand row, 8 cafe info, 9 map, 11 to 13
        // phone, site and e-mail, 15 and 16 the two networks.
        assertEquals("0", text(0, R.id.points_label));
        assertEquals("Операций еще не производилось", text(2, R.id.last_operation_label));
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).getVisibility());
        assertEquals("Капучино", text(4, R.id.offer_title_label));
        assertEquals("Чай с чабрецом", text(5, R.id.offer_title_label));
        assertEquals("Круассан с миндалём", text(6, R.id.offer_title_label));
        assertEquals("Кафе «Утро»", text(8, R.id.cafe_title_label));

        tap(11);
        assertStarted(Intent.ACTION_DIAL, "tel:+78121234567");
        tap(12);
        assertStarted(Intent.ACTION_VIEW, "http://cafe.example");
        tap(13);
        assertStarted(Intent.ACTION_VIEW, "mailto:info@cafe.example");
        tap(15);
        assertStarted(Intent.ACTION_VIEW, "https://vk.example/cafe");
        tap(16);
        assertStarted(Intent.ACTION_VIEW, "https://t.example/cafe");
        tap(9);
        assertEquals(CafeMapActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());

        // Tapping row 7 shows all five offers. The expand row gives way to two offer rows, so
        // every later row moves down one: the phone goes from 11 to 12, Telegram from 16 to 17,
        // and row 9 becomes the cafe info row.
        tap(7);
        assertEquals("Пирог с капустой", text(7, R.id.offer_title_label));
        assertEquals("Бизнес-ланч", text(8, R.id.offer_title_label));
        tap(12);
        assertStarted(Intent.ACTION_DIAL, "tel:+78121234567");
        tap(17);
        assertStarted(Intent.ACTION_VIEW, "https://t.example/cafe");

        // Row 5 opens the offer details page and row 1 the QR code. getOfferDetailsFragment
        // returns the tag naming the detail page that is open.
        tap(5);
        assertEquals("offer_details", drawer.getOfferDetailsFragment());
        tap(1);
        assertEquals("qr_code_main", drawer.getOfferDetailsFragment());
        // After the shift, row 9 is the cafe info row, which opens the about-cafe page in the
        // drawer's content area.
        tap(9);
        assertEquals("about_cafe", drawer.getSupportFragmentManager().findFragmentById(R.id.activity_content).getTag());
    }

    @Test
    public void filledProfileGivesPointsAndHidesBanner() {
        registerUser(newPhone());
        loadData();
        UserInfo user = DataHelper.getUserInfo().clone();
        user.userName = "Анна";
        user.userSurname = "Петрова";
        user.email = "anna@mail.example";
        // With name, surname, e-mail and birth date all set, the server's total for this user is
        // 150 and the banner row collapses to GONE.
        user.birthDate = new Date(0);
        saveUser(user);
        open();

        assertEquals("150", text(0, R.id.points_label));
        // The last operation is today's, formatted as dd.MM.yyyy with the default locale and time
        // zone.
        assertEquals("Дата последней операции " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
                text(2, R.id.last_operation_label));
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).getVisibility());
    }

    /**
     * Each row's view type indexes one letter of the string, giving a readable pattern. A type of
     * 11 or more would throw StringIndexOutOfBoundsException.
     */
    private static String rows(MainPageAdapter adapter) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            s.append("HQPOMIGTCSL".charAt(adapter.getItemViewType(i)));
        return s.toString();
    }

    @Test
    public void adapterRowArithmetic() {
        registerUser(newPhone());
        loadData();
        CafeInfo cafe = DataHelper.getCafeInfo();
        MainPageAdapter adapter = new MainPageAdapter(context, cafe, DataHelper.getUserInfo(), null);
        list = new ListView(context);
        list.setAdapter(adapter);

        // Five offers, collapsed: three offer rows and one expand row, 17 rows in all. The
        // contacts header is at 10, the e-mail at 13, the social header at 14 and Telegram at 16.
        assertEquals("HQLPOOOMIGTCCCTSS", rows(adapter));
        assertEquals("info@cafe.example", text(13, R.id.telephone_label));
        assertEquals("КОНТАКТНЫЕ ДАННЫЕ", text(10, R.id.section_title_label));
        assertEquals("СОЦИАЛЬНЫЕ СЕТИ", text(14, R.id.section_title_label));
        assertEquals("Telegram", text(16, R.id.social_network_label));

        // Setting the flag directly expands the list without a tap. The expand row becomes two
        // offers, giving 18 rows, so the phone moves to 12 and row 16 now holds the first network.
        adapter.isAllOffersLoaded = true;
        assertEquals("HQLPOOOOOIGTCCCTSS", rows(adapter));
        assertEquals("Бизнес-ланч", text(8, R.id.offer_title_label));
        assertEquals("+7 (812) 123-45-67", text(12, R.id.telephone_label));
        assertEquals("ВКонтакте", text(16, R.id.social_network_label));

        CafeInfo few = new CafeInfo();
        few.offersList = new ArrayList<>(cafe.offersList.subList(0, 3));
        few.socialNetworksList = cafe.socialNetworksList;
        // With exactly three offers no expand row is added, giving 16 rows.
        assertEquals("HQLPOOOIGTCCCTSS", rows(new MainPageAdapter(context, few, DataHelper.getUserInfo(), null)));

        // An empty site string is enough to hide its row: row 11 comes back one pixel high.
        few.site = "";
        few.email = "info@cafe.example";
        adapter = new MainPageAdapter(context, few, DataHelper.getUserInfo(), null);
        View hiddenSite = adapter.getView(11, null, list);
        assertEquals(1, hiddenSite.getLayoutParams().height);
        // Row 12 is drawn into the collapsed view passed as convertView and must get its 40 dp
        // height back.
        assertEquals(UIUtils.getPixelsInDp(context, 40), adapter.getView(12, hiddenSite, list).getLayoutParams().height);

        // With no cafe data only the first four rows remain, and the points row still reads 0.
        list.setAdapter(new MainPageAdapter(context, null, DataHelper.getUserInfo(), null));
        assertEquals("HQLP", rows((MainPageAdapter) list.getAdapter()));
        assertEquals("0", text(0, R.id.points_label));
    }
}
