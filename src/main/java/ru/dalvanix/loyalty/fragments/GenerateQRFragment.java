/*
 * Shows a QR code for the signed-in user, either for the main screen or for one offer. onCreate
 * reads the mode and offer id from the arguments, and onCreateView finds the views.
 * onActivityCreated wires the done button, applies colors and text, then requests a token through
 * APILoaderHelper. The returned token is joined with the user id from DataHelper, plus the offer
 * id in offer mode, into a pipe-separated string that QRGen renders as a 400 by 400 bitmap. On
 * failure, an alert is shown and the fragment is closed through DrawerActivity.
 */
package ru.dalvanix.loyalty.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.glxn.qrgen.android.QRCode;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.modules.APILoaderHelper;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

public class GenerateQRFragment extends Fragment {
    private View rootView;
    private ImageView imageView;
    private TextView titleLabel;
    private TextView descriptionLabel;
    private Button doneButton;
    private ProgressBar progressBar;




    private String offerId;
    /**
     * This is a boxed Boolean. onCreate sets it to false first, so the later unboxing in
     * setupDescriptionText and generateQRCode always sees a value.
     */
    private Boolean fromMainScreenMode;

    /**
     * Holds the token from the last successful request, and generateQRCode reads it, so it must be
     * set before that call.
     */
    private String mQRToken;

    public GenerateQRFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Offer mode is the default when there are no arguments or no mainScreenMode key. offerId
        // is read only in offer mode.
        fromMainScreenMode = false;
        // Arguments survive the fragment's recreation, so they are read on every creation.
        if (getArguments() != null) {
            Bundle data = getArguments();

            fromMainScreenMode = data.getBoolean("mainScreenMode", false);
            if(!fromMainScreenMode) {
                offerId = data.getString("offerId");
            }
        }
    }

    // Called after onCreateView & before super.onResume
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeForm();
            }
        });

        setupColors();
        setupDescriptionText();

        requestQRToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_generate_qr, container, false);
        rootView = v.findViewById(R.id.root_view);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        titleLabel = (TextView) v.findViewById(R.id.title_label);
        descriptionLabel = (TextView) v.findViewById(R.id.description_label);
        doneButton = (Button) v.findViewById(R.id.done_button);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_view);

        return v;
    }

    private void setupColors() {
        int secondaryColor = ColorHelpers.getSecondaryColor(getActivity());

        // An alpha of 215 out of 255 leaves the secondary color about 84% opaque over whatever
        // lies behind the root view.
        int darkViewColor = ColorUtils.setAlphaComponent(secondaryColor, 215);
        rootView.setBackgroundColor(darkViewColor);
    }

    private void closeForm() {
        ((DrawerActivity)getActivity()).hideOfferDetailsFragment();
    }


    private void setupDescriptionText() {
        if(fromMainScreenMode) {
            descriptionLabel.setText(R.string.qr_code_append_text);
        }
        else {
            descriptionLabel.setText(R.string.qr_code_spend_text);
        }
    }

    private void requestQRToken() {
        progressBar.setVisibility(View.VISIBLE);

        APILoaderHelper.postGetQRToken(getActivity(), new APILoaderHelper.postGetQRTokenCompleted() {
            @Override
            public void completed(String token, boolean success) {
                // The spinner is hidden before the lifecycle check, so it goes away even when the
                // result arrives after the fragment has left.
                progressBar.setVisibility(View.GONE);

                // Stops once the fragment is no longer attached, because the activity casts and
                // dialogs below need a live activity.
                if(!isAdded() || isDetached() || getActivity() == null) {
                    return;
                }

                if(!success) {
                    // The alert text is fixed. Pressing its button dismisses the alert and closes
                    // this fragment through the host activity.
                    UIUtils.showAlertDialog(getActivity(), "\u041e\u0448\u0438\u0431\u043a\u0430 \u0433\u0435\u043d\u0435\u0440\u0430\u0446\u0438\u0438 QR-\u043a\u043e\u0434\u0430.\n\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0435 \u0440\u0430\u0437", "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((DrawerActivity)getActivity()).hideOfferDetailsFragment();
                        }
                    });
                    return;
                }
                mQRToken = token;
                generateQRCode();
            }
        });
    }

    private void generateQRCode() {
        String qrCodeText = fromMainScreenMode ? generateStringForMainScreenMode() : generateStringForOfferMode();
        // Without a bitmap, the image view is left unchanged.
        Bitmap myBitmap = QRCode.from(qrCodeText).withSize(400, 400).bitmap();

        if(myBitmap != null) {
            imageView.setImageBitmap(myBitmap);
        }
    }

    private String generateStringForMainScreenMode() {
        String userId = DataHelper.getUserId(getActivity());

        // Main-screen text is userId|token, e.g. "42|abc" for user 42 and token abc.
        return String.format("%s|%s", userId, mQRToken);
    }

    private String generateStringForOfferMode() {
        String userId = DataHelper.getUserId(getActivity());

        // Offer text adds the offer id as a third field: userId|token|offerId.
        return String.format("%s|%s|%s", userId, mQRToken, offerId);
    }
}
