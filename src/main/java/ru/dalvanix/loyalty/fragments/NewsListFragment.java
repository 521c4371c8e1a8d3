/*
 * Lists the cafe's news items from the CafeInfo in DataHelper and opens the tapped item's details
 * through DrawerActivity. onCreateView inflates the list and registers the click listener.
 * onActivityCreated then sets a fixed title, loads cafeInfo and binds NewsListAdapter. A tap reads
 * cafeInfo.newsList at the tapped position, so the adapter's rows must follow that list's order.
 */
package ru.dalvanix.loyalty.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.activities.DrawerActivity;
import ru.dalvanix.loyalty.adapters.NewsListAdapter;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

public class NewsListFragment extends Fragment {

    private ListView listView;
    private NewsListAdapter newsListAdapter;
    private CafeInfo cafeInfo;

    public NewsListFragment() {

    }

    // called after onCreateView & before super.onResume
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupControls();
        setupColors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_list, container, false);
        listView = (ListView) v.findViewById(R.id.listView);

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Disables the list for 250 ms after a tap, so a double tap does not open the
                // details twice.
                listView.setEnabled(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                    }
                }, 250);


                // cafeInfo is set in setupControls, which runs after onCreateView, so taps rely on
                // that later setup having happened.
                String newsId = cafeInfo.newsList.get(position).newsId;
                ((DrawerActivity) getActivity()).navigateToNewsDetailsActivity(newsId);
            }
        });

        return v;
    }

    private void setupControls() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("\u041d\u043e\u0432\u043e\u0441\u0442\u0438");

        // This object is reloaded on each activity creation, and the adapter and the click handler
        // both read it.
        cafeInfo = DataHelper.getCafeInfo();

        newsListAdapter = new NewsListAdapter(getActivity(), cafeInfo, this);
        listView.setAdapter(newsListAdapter);
    }

    private void setupColors() {
        // Pressed rows use the secondary color selector, while the main page uses the primary one.
        listView.setSelector(UIUtils.getSecondaryColorSelector(getActivity()));
    }
}
