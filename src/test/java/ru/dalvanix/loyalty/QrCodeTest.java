/*
 * Decodes the QR images the app draws and checks their text. The main code must be the user id, a
 * pipe and a token of word characters; an offer code adds a pipe and the offer id. Each code is
 * read from the fragment's ImageView once its progress view is hidden, then decoded with ZXing.
 * The second test makes the token request fail and expects an error alert that closes the overlay.
 */
package ru.dalvanix.loyalty;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.modules.SettingsUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrCodeTest extends AppTest {

    /**
     * Copies all pixels into an ARGB array, binarizes them and decodes with PURE_BARCODE, which
     * tells ZXing that the image holds only an upright code with no margin noise.
     */
    private static String qrText(DrawerActivity drawer, String tag) throws Exception {
        View view = drawer.getSupportFragmentManager().findFragmentByTag(tag).getView();
        waitFor(() -> view.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void qrCodesCarryUserIdTokenAndOffer() throws Exception {
        String userId = registerUser(newPhone());
        loadData();
        DrawerActivity drawer = startDrawer(null);
        ListView list = drawer.getSupportFragmentManager().findFragmentByTag("main").getView().findViewById(R.id.listView);
        // Tapping row 1 of the main list shows the "qr_code_main" fragment.
        list.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        String text = qrText(drawer, "qr_code_main");
        // For user id u1, text such as "u1|abc123" matches the pattern.
        assertTrue(text, text.matches(userId + "\\|\\w+"));

        // A rotation recreates the overlay, which still shows the main page's code.
        drawerController.recreate();
        // After recreate the old activity reference is stale, so the drawer is fetched again from
        // the controller.
        drawer = drawerController.get();
        text = qrText(drawer, "qr_code_main");
        assertTrue(text, text.matches(userId + "\\|\\w+"));

        drawer.showQRCodeForOfferFragment("offer-2");
        shadowOf(getMainLooper()).idle();
        text = qrText(drawer, "qr_code");
        // For offer-2 the text must look like "u1|abc123|offer-2".
        assertTrue(text, text.matches(userId + "\\|\\w+\\|offer-2"));
    }

    @Test
    public void tokenFailureAlertClosesOverlay() {
        registerUser(newPhone());
        loadData();
        DrawerActivity drawer = startDrawer(null);
        // The stored user id is replaced with one the server never registered, so the token
        // request for the offer code fails.
        SettingsUtils.setUserId(context, "unknown-user");
        drawer.showQRCodeForOfferFragment("offer-2");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(alertMessage().startsWith("Ошибка генерации QR-кода"));
        clickAlert(OK);
        // Confirming the alert must leave the drawer with no offer details fragment.
        assertNull(drawer.getOfferDetailsFragment());
    }
}
