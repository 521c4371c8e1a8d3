/*
 * Shows the cafe details held by DataHelper in one ListView through CafeInfoAdapter, and turns
 * taps on rows into screens or outside intents. onCreateView inflates the list and attaches a
 * recycler listener. onActivityCreated then sets the title, loads the cafe info and binds the
 * adapter, so the list must exist before setupControls runs. Taps are routed by the adapter's view
 * type: the map row opens CafeMapActivity, contact rows start dial, browser or mailto intents, and
 * social rows open the matching network URL.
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
import ru.dalvanix.loyalty.activities.CafeMapActivity;
import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.adapters.CafeInfoAdapter;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

public class CafeInfoFragment extends Fragment {

    private ListView listView;
    private CafeInfoAdapter cafeInfoAdapter;
    private CafeInfo cafeInfo;

    public CafeInfoFragment() {
    }

    // called after onCreateView & before super.onResume
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes the host is an AppCompatActivity with a support action bar, and the title is a
        // fixed string.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle("\u041e \u0437\u0430\u0432\u0435\u0434\u0435\u043d\u0438\u0438");

        setupControls();
        setupColors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cafe_info, container, false);

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setRecyclerListener(mRecycleListener);

        return v;
    }

    /**
     * When a row leaves the screen, its map, if it has one, is cleared and set to MAP_TYPE_NONE,
     * so the recycled view carries no map content into its next row.
     */
    private AbsListView.RecyclerListener mRecycleListener = new AbsListView.RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(View view) {
            CafeInfoAdapter.CafeInfoViewHolder holder = (CafeInfoAdapter.CafeInfoViewHolder) view.getTag();
            if(holder != null) {
                if(holder.map != null) {
                    holder.map.clear();
                    holder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
                }
            }

        }
    };

    private void setupControls() {
        cafeInfo = DataHelper.getCafeInfo();

        cafeInfoAdapter = new CafeInfoAdapter(getActivity(), cafeInfo, this);
        listView.setAdapter(cafeInfoAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int viewType = cafeInfoAdapter.getItemViewType(position);

                // The list is disabled for 250 ms after each tap, so a quick second tap cannot
                // start the same action twice.
                listView.setEnabled(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                    }
                }, 250);

                // map item
                if(viewType == 2) {
                    Intent intent = new Intent(getActivity(), CafeMapActivity.class);
                    startActivity(intent);
                }

                // contact buttons
                if(viewType == 4) {
                    // Contact rows are matched by absolute position: 4 dials mainPhone, 5 opens
                    // site, and 6 opens a mailto URI built from email.
                    if(position == 4) {
                        navigateToCallPhone(cafeInfo.mainPhone);
                    }
                    if(position == 5) {
                        navigateToWebAddress(cafeInfo.site);
                    }
                    if(position == 6) {
                        String emailURI = String.format("mailto:%s", cafeInfo.email);
                        navigateToWebAddress(emailURI);
                    }
                }


                // social network buttons
                if(viewType == 5) {
                    // Normalizing position
                    int positionNormalized = position - cafeInfoAdapter.getCount() + cafeInfo.socialNetworksList.size();

                    String urlString = cafeInfo.socialNetworksList.get(positionNormalized).urlString;
                    navigateToWebAddress(urlString);
                }
            }
        });
    }

    private void navigateToCallPhone(String phoneTo) {
        // Returns without acting when UIUtils reports no telephony on the device.
        if(!UIUtils.isTelephonyEnabled(getActivity())) {
            return;
        }
        // The number passes through getClearPhoneNumber before it forms the tel: URI. ACTION_DIAL
        // opens the dialer with the number filled in rather than placing the call.
        String uri = "tel:" + UIUtils.getClearPhoneNumber(phoneTo);
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void navigateToWebAddress(String address) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    private void setupColors() {
    }

    public void navigateToCafeMapActivity() {
        ((DrawerActivity)getActivity()).showCafeMapActivity();
    }
}
