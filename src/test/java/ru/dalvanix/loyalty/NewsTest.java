/*
 * Checks how news are shown and routed: the drawer's news list fragment and the details activity
 * with its title, date and HTML body in a WebView. It also checks the alert for an unknown news id
 * and a newsId extra carried from the splash screen through the drawer to the details screen. Each
 * test registers a fresh phone and calls loadData first, so the news come from the test server's
 * cafe data.
 */
package ru.dalvanix.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.activities.NewsDetailsActivity;
import ru.dalvanix.loyalty.activities.SplashScreenActivity;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.DataHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListOpensDetails() {
        registerUser(newPhone());
        loadData();
        DrawerActivity drawer = startDrawer(null);
        drawer.showNewsListFragment();
        // Fragment transactions run on the main looper; idling it commits the "news" fragment so
        // that its view and list exist before they are looked up.
        shadowOf(getMainLooper()).idle();
        ListView list = drawer.getSupportFragmentManager().findFragmentByTag("news").getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Двойные баллы по утрам",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title_label)).getText().toString());

        // Clicking position 1 must start details for the second news item. peekNextStartedActivity
        // leaves the intent queued, so next() can still launch it.
        list.performItemClick(null, 1, 1);
        assertEquals("news-2", shadowOf(drawer).peekNextStartedActivity().getStringExtra("newsId"));
        NewsDetailsActivity details = next(drawer, NewsDetailsActivity.class);
        assertEquals("Новое осеннее меню", text(details, R.id.title_label));
        assertEquals("01.10.2024", text(details, R.id.date_label));
        // The body is matched with contains inside the HTML passed to loadDataWithBaseURL, so
        // extra surrounding markup does not fail the check.
        String html = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>Попробуйте тыквенный суп и глинтвейн из нашего <b>осеннего меню</b>.</p>"));
    }

    @Test
    public void unknownNewsAlertFinishes() {
        registerUser(newPhone());
        loadData();
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent(context, NewsDetailsActivity.class).putExtra("newsId", "news-9")).setup().get();
        // An id with no matching news gives an error alert, and confirming it must finish the
        // activity.
        assertEquals("Ошибка загрузки новости", alertMessage());
        clickAlert(OK);
        assertTrue(details.isFinishing());
    }

    @Test
    public void newsIdFromPushOpensNewsUnderDrawer() {
        registerUser(newPhone());
        loadData();
        // The user gets a name before the splash screen starts, and the test expects the splash
        // screen to route to the drawer.
        UserInfo user = DataHelper.getUserInfo().clone();
        user.userName = "Анна";
        saveUser(user);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(context, SplashScreenActivity.class).putExtra("newsId", "news-2")).setup().get();
        // Waits until the splash screen has started some activity; the started intent is then
        // taken off the queue and inspected.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("news-2", intent.getStringExtra("newsId"));

        // Starting the drawer with the splash intent must open details for news-2 and also leave
        // the "news" fragment in activity_content beneath it.
        DrawerActivity drawer = startDrawer(intent);
        Intent details = shadowOf(drawer).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("news-2", details.getStringExtra("newsId"));
        assertEquals("news", drawer.getSupportFragmentManager().findFragmentById(R.id.activity_content).getTag());
    }
}
