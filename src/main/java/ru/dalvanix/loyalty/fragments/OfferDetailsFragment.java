/*
 * Shows the cafe's offers in a looping pager with a dot indicator, over a nearly opaque background
 * in the cafe's secondary colour, starting at a page passed in the arguments. onCreateView only
 * finds the views and wires the close button. onActivityCreated then loads the cafe data, attaches
 * the adapter and the indicator, jumps to the requested page and tints the background, so it
 * depends on the views already being found. QR requests for an offer and closing the screen are
 * both handed to the hosting DrawerActivity.
 */
package ru.dalvanix.loyalty.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.imbryk.viewPager.LoopViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.adapters.OfferDetailsAdapter;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.OfferInfo;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;

public class OfferDetailsFragment extends Fragment {

    private CafeInfo cafeInfo;

    /**
     * -1 means no starting page was requested. It is read from the "pos" argument only when the
     * fragment is created fresh, so after recreation from saved state it stays -1 and no jump is
     * made.
     */
    private int selectedPostion = -1;

    private View rootView;
    private LoopViewPager viewPager;
    private OfferDetailsAdapter offerDetailsAdapter;
    private CirclePageIndicator viewPagerIndicator;
    private Button closeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            if (getArguments() != null) {
                selectedPostion = getArguments().getInt("pos");
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cafeInfo = DataHelper.getCafeInfo();

        offerDetailsAdapter = new OfferDetailsAdapter(getActivity(), cafeInfo, this);

        // The adapter is set before the indicator is bound, because the indicator reads its pages
        // from the pager it is given.
        viewPager.setAdapter(offerDetailsAdapter);
        viewPagerIndicator.setViewPager(viewPager);

        // A negative value skips the jump, so the pager opens on whatever page it shows by
        // default.
        if(selectedPostion >= 0) {
            viewPager.setCurrentItem(selectedPostion);
        }

        setupColors();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_details, container, false);

        rootView = view.findViewById(R.id.root_view);

        viewPager = (LoopViewPager) view.findViewById(R.id.viewpager);

        viewPagerIndicator = (CirclePageIndicator) view.findViewById(R.id.viewpager_indicator);
        viewPagerIndicator.setExtraSpacing(12f);

        closeButton = (Button) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeForm();
            }
        });

        return view;
    }

    private void setupColors() {
        int secondaryColor = ColorHelpers.getSecondaryColor(getActivity());

        // An alpha of 240 out of 255 leaves the colour about 94% opaque, so whatever lies behind
        // the fragment shows through faintly.
        int viewBackgroundColor = ColorUtils.setAlphaComponent(secondaryColor, 240);
        rootView.setBackgroundColor(viewBackgroundColor);
    }

    /**
     * Casts the host to DrawerActivity, so hosting this fragment in any other activity throws
     * ClassCastException here. Only the offer's offerId is passed on.
     */
    public void onGenerateOfferQR(OfferInfo offer) {
        DrawerActivity drawerActivity = (DrawerActivity) getActivity();
        drawerActivity.showQRCodeForOfferFragment(offer.offerId);
    }

    /**
     * Uses the same cast as onGenerateOfferQR; the activity itself removes the fragment.
     */
    private void closeForm() {
        DrawerActivity drawerActivity = (DrawerActivity) getActivity();
        drawerActivity.hideOfferDetailsFragment();
    }

}
