/*
 * Drives the home screen: one ListView whose rows come from MainPageAdapter, built over the
 * CafeInfo and UserInfo from DataHelper. onActivityCreated sets an empty title, the selector color
 * and a click listener that maps each row's view type to a DrawerActivity screen or an outside
 * intent, then binds the adapter. onResume builds a fresh adapter each time, so the list reflects
 * the latest stored data. If cafe info is missing at creation, control goes to the activity's
 * reload instead. Row positions in the click handler depend on the adapter's layout and on whether
 * all offers are shown.
 */
package ru.dalvanix.loyalty.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.adapters.MainPageAdapter;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

public class MainPageFragment extends Fragment {

    private ListView listView;
    private View rootView;

    private CafeInfo cafeInfo;
    private UserInfo userInfo;

    private MainPageAdapter mainPageAdapter;

    public MainPageFragment() {
    }

    // called after onCreateView method & before super.onResume
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle("");

        setupColors();

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                             int position, long id) {
                // The view type picks the action. For offers (type 3), the index passed is
                // position minus 4, so offer rows begin at position 4; for example, position 6
                // opens offer 2.
                int modeType = mainPageAdapter.getItemViewType(position);

                listView.setEnabled(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                    }
                }, 250);

                // QR scan title
                if(modeType == 1) {
                    ((DrawerActivity)getActivity()).showQRCodeFromMainScreenFragment();
                }
                // client info
                if(modeType == 2) {
                    ((DrawerActivity)getActivity()).navigateToUserProfileActivity();
                }
                // cafe info title
                if(modeType == 5) {
                    ((DrawerActivity)getActivity()).showCafeInfoFragment();
                }
                // cafe map
                if(modeType == 6) {
                    ((DrawerActivity)getActivity()).showCafeMapActivity();
                }
                // offer
                if(modeType == 3) {
                    ((DrawerActivity)getActivity()).showOfferDetailsFragment(position - 4);
                }
                // load all offers
                if(modeType == 4) {
                    // Setting isAllOffersLoaded and notifying lets the adapter show the full offer
                    // list instead of the first four. This also shifts the positions used for
                    // contacts below.
                    mainPageAdapter.isAllOffersLoaded = true;
                    mainPageAdapter.notifyDataSetChanged();
                }
                // cafe contacts
                if(modeType == 8) {
                    // Contacts start 7 rows after the visible offers, which number
                    // offersList.size() when all are loaded and 4 otherwise. For example, with 4
                    // offers shown, position 12 gives 12 - 7 - 4 = 1, which opens the site.
                    int positionModified = position - 7
                            - (mainPageAdapter.isAllOffersLoaded ? cafeInfo.offersList.size() : 4);

                    if(positionModified == 0) {
                        navigateToCallPhone(cafeInfo.mainPhone);
                    }
                    if(positionModified == 1) {
                        navigateToWebAddress(cafeInfo.site);
                    }
                    if(positionModified == 2) {
                        String emailURI = String.format("mailto:%s", cafeInfo.email);
                        navigateToWebAddress(emailURI);
                    }
                }
                // social network buttons
                if(modeType == 9) {
                    // Normalizing position
                    int positionNormalized = position - mainPageAdapter.getCount() + cafeInfo.socialNetworksList.size();

                    String urlString = cafeInfo.socialNetworksList.get(positionNormalized).urlString;
                    navigateToWebAddress(urlString);
                }
            }
        });

        // Data is read after the listener is set, but the listener uses cafeInfo and
        // mainPageAdapter only when a row is tapped.
        cafeInfo = DataHelper.getCafeInfo();
        userInfo = DataHelper.getUserInfo();

        // Without cafe info, control goes to the activity's reloadAfterBackground, and the method
        // returns before an adapter or recycler listener is set.
        if(cafeInfo == null) {
            ((DrawerActivity)getActivity()).reloadAfterBackground();
            return;
        }

        mainPageAdapter = new MainPageAdapter(getActivity(), cafeInfo, userInfo, this);
        listView.setAdapter(mainPageAdapter);

        listView.setRecyclerListener(mRecycleListener);
    }

    /**
     * When a row is scrapped, its map, if it has one, is cleared and set to MAP_TYPE_NONE, so the
     * reused view brings no map content into its next row.
     */
    private AbsListView.RecyclerListener mRecycleListener = new AbsListView.RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(View view) {
            MainPageAdapter.MainPageViewHolder holder = (MainPageAdapter.MainPageViewHolder) view.getTag();
            if(holder != null) {
                if(holder.map != null) {
                    holder.map.clear();
                    holder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_main_page, container, false);
        rootView = v.findViewById(R.id.root_view);
        listView = (ListView) v.findViewById(R.id.listView);

        return v;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Each resume rereads DataHelper and replaces the adapter, so the all-offers flag set on
        // the old adapter does not carry over.
        cafeInfo = DataHelper.getCafeInfo();
        userInfo = DataHelper.getUserInfo();

        mainPageAdapter = new MainPageAdapter(getActivity(), cafeInfo, userInfo, this);
        listView.setAdapter(mainPageAdapter);
    }

    private void setupColors() {
        // Pressed rows are highlighted with the primary color selector from UIUtils.
        listView.setSelector(UIUtils.getPrimaryColorSelector(getActivity()));
    }

    private void navigateToCallPhone(String phoneTo) {
        // Does nothing on devices that UIUtils reports as lacking telephony; otherwise it opens
        // the dialer with the cleaned number.
        if(!UIUtils.isTelephonyEnabled(getActivity())) {
            return;
        }
        String uri = "tel:" + UIUtils.getClearPhoneNumber(phoneTo);
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void navigateToWebAddress(String address) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    public void navigateToCafeMapActivity() {
        ((DrawerActivity)getActivity()).showCafeMapActivity();
    }

    public void navigateToCafeInfo() {
        ((DrawerActivity)getActivity()).showCafeInfoFragment();
    }

    public void navigateToUserProfile() {
        ((DrawerActivity)getActivity()).navigateToUserProfileActivity();
    }
}
