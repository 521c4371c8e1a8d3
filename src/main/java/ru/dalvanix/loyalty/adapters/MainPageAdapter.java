/*
 * Feeds a ListView the cafe main page as one list of eleven row kinds: four fixed rows (points
 * header, QR prompt, last operation, profile banner), then the offers, cafe info, map, a contacts
 * heading, three contact rows, a social networks heading and one row per social network. getCount
 * and getItemViewType derive this layout only from the offer and social network counts and
 * isAllOffersLoaded. getView maps positions back to list indexes with the same arithmetic, so all
 * three must change together. Views are inflated once per kind and reused through a
 * MainPageViewHolder kept in the view tag. Clicks in the rows and on the map go back to the owning
 * MainPageFragment.
 */
package ru.dalvanix.loyalty.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.MapInfo;
import ru.dalvanix.loyalty.classes.OfferInfo;
import ru.dalvanix.loyalty.classes.SocialNetworkInfo;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.fragments.MainPageFragment;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

public class MainPageAdapter extends BaseAdapter
{
    /**
     * Row kinds returned by getItemViewType; ListView needs every kind to lie in
     * 0..getViewTypeCount()-1, so a new kind also means raising the count of 11 returned below.
     */
    public static final int TYPE_HEADER = 0;

    public static final int TYPE_GENERATE_QR = 1;

    public static final int TYPE_USER_PROFILE = 2;

    public static final int TYPE_OFFER = 3;

    public static final int TYPE_LOAD_MORE = 4;

    public static final int TYPE_CAFE_INFO = 5;

    public static final int TYPE_CAFE_MAP = 6;

    public static final int TYPE_SECTION_TITLE = 7;

    public static final int TYPE_TELEPHONE = 8;

    public static final int TYPE_SOCIAL_NETWORK = 9;

    public static final int TYPE_LAST_OPERATION = 10;

    /**
     * Resolved once in the constructor and used to tint labels and icons on each bind.
     */
    int primaryColor;

    int secondaryColor;

    /**
     * Number of offers shown before the load-more row while isAllOffersLoaded is false.
     */
    private static final int kDefaulsOffersCount = 3;

    private Context context;

    private MainPageFragment fragment;

    public CafeInfo cafeInfo;

    public UserInfo userInfo;

    /**
     * When false, the list shows kDefaulsOffersCount offers and then a load-more row, and every
     * position after them moves by one row. Because getCount, getItemViewType and the contact-row
     * offset in getView all read this flag, the list must be refreshed after it changes.
     */
    public boolean isAllOffersLoaded;

    /**
     * Caches the child views of one row; only the fields of its own row kind are filled and the
     * rest stay null. It receives the map callback, so the map row's holder gets its own
     * GoogleMap.
     */
    public class MainPageViewHolder implements OnMapReadyCallback
    {
        TextView pointsLabel;

        ImageView offerImageView;

        TextView offerTitleLabel;

        TextView offerPointsLabel;

        View loadMoreView;

        View logoView;

        TextView generateQRLabel;

        TextView cafeTitleLabel;

        TextView cafeDescriptionLabel;

        ImageView disclosureImageView;

        MapView cafeMapView;

        View mapRootView;

        /**
         * Stays null until onMapReady runs, so getView can only reposition the map after the first
         * callback.
         */
        public GoogleMap map;

        View fillUserProfileView;

        TextView fillUserProfileLabel;

        ImageView fillUserProfileIcon;

        TextView sectionTitleLabel;

        View phoneRootView;

        TextView phoneLabel;

        View phoneSeparatorView;

        ImageView socialNetworkImageView;

        TextView socialNetworkLabel;

        TextView lastOperationLabel;

        View pointView;

        /**
         * Called once, when the map row is inflated; the MapView must get onCreate before
         * getMapAsync, and rows without a MapView are left alone.
         */
        public void initializeMap()
        {
            if(cafeMapView != null)
            {
                cafeMapView.onCreate(null);
                cafeMapView.getMapAsync(this);
            }
        }

        /**
         * Runs when the map is ready: it keeps the map on the holder, places the cafe markers and
         * makes any tap on the map open the map screen.
         */
        @Override
        public void onMapReady(GoogleMap googleMap)
        {
            MapsInitializer.initialize(context.getApplicationContext());

            map = googleMap;

            setMapLocation(map);
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    fragment.navigateToCafeMapActivity();
                }
            });
        }
    }

    /**
     * The context is kept for inflation, image loading and map setup, and the fragment receives
     * the row and map actions.
     */
    public MainPageAdapter(Context context, CafeInfo cafeInfo, UserInfo userInfo, MainPageFragment fragment)
    {
        this.context = context;

        this.cafeInfo = cafeInfo;

        this.userInfo = userInfo;

        this.fragment = fragment;

        primaryColor = ColorHelpers.getPrimaryColor(context);
        secondaryColor = ColorHelpers.getSecondaryColor(context);

        // A null cafeInfo leaves the flag false; getCount then lists only the four fixed rows.
        isAllOffersLoaded = cafeInfo != null && cafeInfo.offersList.size() <= kDefaulsOffersCount;
    }

    /**
     * Adds one marker per cafe map item, using its coordinates, title and subtitle, then points
     * the camera at all items together.
     */
    private void setMapLocation(GoogleMap map)
    {
        // A rebind finds the markers of the last one, so they are cleared first.
        map.clear();

        for(MapInfo mapItem: cafeInfo.mapItems)
        {
            LatLng markerPosition = new LatLng(mapItem.lat, mapItem.lng);
            MarkerOptions marker = new MarkerOptions().position(markerPosition).title(mapItem.titleText).snippet(mapItem.subtitleText);
            map.addMarker(marker);
        }

        // The camera update is computed by UIUtils from the full list of map items, not from the
        // markers just added.
        CameraUpdate cu = UIUtils.calculateCenterCameraUpdate(this.cafeInfo.mapItems);
        map.moveCamera(cu);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * The row kind is found first; a fresh row gets its layout inflated and a new holder stored in
     * its tag, while a recycled row reuses its tag. ListView only passes back convertViews of the
     * same kind, so the cast holder has the fields this kind needs. The binding blocks below each
     * run for one kind only.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MainPageViewHolder holder;

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = convertView;

        int rowType = getItemViewType(position);

        if (convertView == null)
        {
            holder = new MainPageViewHolder();

            switch (rowType)
            {
                case TYPE_HEADER:
                {
                    view = vi.inflate(
                            R.layout.main_fragment_header_layout, parent, false);

                    holder.logoView = view.findViewById(R.id.logo_view);

                    holder.pointView = view.findViewById(R.id.points_view);

                    holder.pointsLabel = (TextView) view.findViewById(R.id.points_label);
                }
                break;

                case TYPE_GENERATE_QR:
                {
                    view = vi.inflate(
                            R.layout.main_fragment_generate_qr_layout, parent, false);

                    holder.generateQRLabel = (TextView) view.findViewById(R.id.generate_qr_label);
                }
                break;

                case TYPE_USER_PROFILE:
                {
                    view = vi.inflate(
                            R.layout.fill_profile_banner_layout, parent, false);

                    holder.fillUserProfileView = view.findViewById(R.id.root_view);

                    holder.fillUserProfileLabel = (TextView) view.findViewById(R.id.fill_user_profile_title);

                    holder.fillUserProfileIcon = (ImageView) view.findViewById(R.id.fill_user_profile_icon);
                }
                break;

                case TYPE_OFFER:
                {
                    view = vi.inflate(
                                R.layout.main_fragment_offer_layout, parent, false);

                    holder.offerImageView = (ImageView) view.findViewById(R.id.imageView);
                    holder.offerTitleLabel = (TextView) view.findViewById(R.id.offer_title_label);
                    holder.offerPointsLabel = (TextView) view.findViewById(R.id.offer_points_label);
                }
                break;

                case TYPE_LOAD_MORE:
                {
                    view = vi.inflate(
                            R.layout.main_fragment_load_more_layout, parent, false);

                    holder.loadMoreView = view.findViewById(R.id.load_more_button);
                }
                break;

                case TYPE_CAFE_INFO:
                {
                    view = vi.inflate(
                            R.layout.cafe_info_cell_layout, parent, false);

                    holder.cafeTitleLabel = (TextView) view.findViewById(R.id.cafe_title_label);
                    holder.cafeDescriptionLabel = (TextView) view.findViewById(R.id.cafe_description_label);
                    holder.disclosureImageView = (ImageView) view.findViewById(R.id.disclosure_icon);
                }
                break;

                case TYPE_CAFE_MAP:
                {
                    view = vi.inflate(
                            R.layout.cafe_map_cell_layout, parent, false);

                    holder.cafeMapView = (MapView) view.findViewById(R.id.cafe_map_view);

                    holder.mapRootView = view.findViewById(R.id.map_root_view);

                    holder.initializeMap();
                }
                break;

                case TYPE_SECTION_TITLE:
                {
                    view = vi.inflate(
                            R.layout.section_title_layout, parent, false);

                    holder.sectionTitleLabel = (TextView) view.findViewById(R.id.section_title_label);
                }
                break;

                case TYPE_TELEPHONE:
                {
                    view = vi.inflate(
                            R.layout.telephone_cell_layout, parent, false);

                    holder.phoneLabel = (TextView) view.findViewById(R.id.telephone_label);

                    holder.phoneRootView = view.findViewById(R.id.rootView);

                    holder.phoneSeparatorView = view.findViewById(R.id.separatorView);
                }
                break;

                case TYPE_SOCIAL_NETWORK:
                {
                    view = vi.inflate(
                            R.layout.social_network_cell_layout, parent, false);

                    holder.socialNetworkImageView = (ImageView) view.findViewById(R.id.social_network_imageView);

                    holder.socialNetworkLabel = (TextView) view.findViewById(R.id.social_network_label);
                }
                break;

                case TYPE_LAST_OPERATION:
                {
                    view = vi.inflate(
                            R.layout.last_operation_cell_layout, parent, false);

                    holder.lastOperationLabel = (TextView) view.findViewById(R.id.last_operation_label);
                }
                break;
            }

            // The holder travels with the view, so a recycled row skips the findViewById lookups.
            view.setTag(holder);
        }
        else
        {
            holder = (MainPageViewHolder) view.getTag();
        }

        /**Header Row**/
        if(rowType == TYPE_HEADER)
        {
            // The points count is written as a plain decimal integer.
            String points = String.format("%d", userInfo.pointsCount);

            holder.pointsLabel.setText(points);

            // Listeners are set again on every bind, replacing any set before.
            holder.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.navigateToCafeInfo();
                }
            });

            holder.pointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.navigateToUserProfile();
                }
            });
        }

        /**Fill Profile Row**/
        if(rowType == TYPE_USER_PROFILE)
        {
            // The banner is shown only while the profile is unfilled; recycling can bring back a
            // row that was collapsed earlier, so full size and visibility are restored here.
            if(!DataHelper.isUserProfileFilled())
            {
                view.setVisibility(View.VISIBLE);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                holder.fillUserProfileView.setLayoutParams(params);

                holder.fillUserProfileView.setVisibility(View.VISIBLE);

                holder.fillUserProfileLabel.setTextColor(primaryColor);

                holder.fillUserProfileIcon.setColorFilter(primaryColor);
            }
            else
            {
                // The row count is fixed, so the banner row is not removed; it is shrunk to 1
                // pixel and hidden.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);

                holder.fillUserProfileView.setLayoutParams(params);

                holder.fillUserProfileView.setVisibility(View.GONE);
            }
        }

        /**Last Operation Row**/
        if(rowType == TYPE_LAST_OPERATION)
        {
            // With no last operation date, a fixed message is shown in place of the formatted
            // date.
            String lastOperationDate = (userInfo.lastOperationDate != null) ? String.format("Дата последней операции %s", UIUtils.formatDateTime(userInfo.lastOperationDate)) :
                                                                              "Операций еще не производилось";

            holder.lastOperationLabel.setText(lastOperationDate);
        }

        /**Offer Row**/
        if(rowType == TYPE_OFFER)
        {
            // Four fixed rows come before the offers, so position 4 maps to offer 0 and position 6
            // to offer 2.
            OfferInfo offerInfo = cafeInfo.offersList.get(position - 4);

            holder.offerTitleLabel.setText(offerInfo.titleText);

            String points = UIUtils.formatPointsString(offerInfo.pointsValue);

            holder.offerPointsLabel.setText(points);

            holder.offerPointsLabel.setTextColor(primaryColor);

            // fit() scales the image to the size of the ImageView.
            Picasso.with(context).load(offerInfo.thumbnailURL).fit().into(holder.offerImageView);
        }

        /**Cafe Info Row**/
        if(rowType == TYPE_CAFE_INFO)
        {
            String title = cafeInfo.titleText;

            holder.cafeTitleLabel.setText(title);

            holder.cafeTitleLabel.setTextColor(primaryColor);

            holder.cafeDescriptionLabel.setText(cafeInfo.shortDescriptionText);

            holder.disclosureImageView.setColorFilter(primaryColor);
        }

        /**Map Row**/
        if(rowType == TYPE_CAFE_MAP && holder.map != null)
        {
            setMapLocation(holder.map);
        }

        /**Section Title Row**/
        if(rowType == TYPE_SECTION_TITLE)
        {
            // Both headings share this kind; the one just above the social rows sits at getCount()
            // - (socials + 1). With 16 rows and 1 social network, position 14 gets the social
            // heading and position 10 the contacts heading.
            String sectionTitle = position == getCount() - (cafeInfo.socialNetworksList.size() + 1) ? "СОЦИАЛЬНЫЕ СЕТИ" : "КОНТАКТНЫЕ ДАННЫЕ";

            holder.sectionTitleLabel.setText(sectionTitle);
        }

        /**Telephone Row**/
        if(rowType == TYPE_TELEPHONE)
        {
            // Seven rows (four fixed, cafe info, map, contacts heading) plus the offer rows come
            // before the contacts; while not all offers are loaded, that offer part is three
            // offers plus load-more, so 4. Example: 2 offers all loaded, position 9 gives 9-7-2 =
            // 0; not loaded, position 11 gives 11-7-4 = 0.
            int pos = position - 7 - (isAllOffersLoaded ? cafeInfo.offersList.size() : 4);

            // Contact row 0 shows the main phone, row 1 the site and row 2 the email; an empty or
            // null value hides that row.
            if(pos == 0)
            {
                if(cafeInfo.mainPhone != null && cafeInfo.mainPhone.length() > 0)
                {
                    holder.phoneRootView.setVisibility(View.VISIBLE);

                    holder.phoneLabel.setText(cafeInfo.mainPhone);

                    holder.phoneRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getPixelsInDp(context, 40)));
                }
                else
                {
                    holder.phoneRootView.setVisibility(View.GONE);
                }

                holder.phoneSeparatorView.setVisibility(View.VISIBLE);
            }

            if(pos == 1)
            {
                if(cafeInfo.site != null && cafeInfo.site.length() > 0)
                {
                    holder.phoneRootView.setVisibility(View.VISIBLE);

                    holder.phoneLabel.setText(cafeInfo.site);

                    // A recycled row may still carry the 1-pixel params from a hidden entry, so
                    // the 40dp height is set again whenever a contact is shown.
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getPixelsInDp(context, 40));

                    holder.phoneRootView.setLayoutParams(layoutParams);
                }
                else
                {
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                    holder.phoneRootView.setLayoutParams(params);

                    holder.phoneRootView.setVisibility(View.GONE);
                }

                holder.phoneSeparatorView.setVisibility(View.VISIBLE);
            }

            if(pos == 2)
            {
                if(cafeInfo.email != null && cafeInfo.email.length() > 0)
                {
                    holder.phoneRootView.setVisibility(View.VISIBLE);

                    holder.phoneLabel.setText(cafeInfo.email);

                    holder.phoneRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getPixelsInDp(context, 40)));
                }
                else
                {
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                    holder.phoneRootView.setLayoutParams(params);

                    holder.phoneRootView.setVisibility(View.GONE);
                }

                // The separator is hidden under the email because it is the last contact row.
                holder.phoneSeparatorView.setVisibility(View.GONE);
            }
        }

        /**Social Network Row**/
        if(rowType == TYPE_SOCIAL_NETWORK)
        {
            // Social rows fill the end of the list. With 14 rows and 1 social network, position 13
            // gives 13-14+1 = 0.
            int pos = position  - getCount() + cafeInfo.socialNetworksList.size();

            SocialNetworkInfo socialNetwork = cafeInfo.socialNetworksList.get(pos);

            holder.socialNetworkLabel.setText(socialNetwork.titleText);

            Picasso.with(context).load(socialNetwork.imageURL).into(holder.socialNetworkImageView);
        }

        return view;
    }

    /**
     * Without cafe data, only the four fixed rows are listed. With all offers loaded, the count is
     * offers + socials + 11: four fixed rows, cafe info, map, two headings and three contact rows.
     * For example, 2 offers and 1 social network give 14.
     */
    public int getCount()
    {
        if(cafeInfo == null)
            return 4;

        if(isAllOffersLoaded)
        {
            int offersCount = this.cafeInfo.offersList != null ? this.cafeInfo.offersList.size() : 0;
            int socialNetworksCount = this.cafeInfo.socialNetworksList != null ? this.cafeInfo.socialNetworksList.size() : 0;

            return offersCount + socialNetworksCount + 11;
        }
        else
        {
            int socialNetworksCount = this.cafeInfo.socialNetworksList != null ? this.cafeInfo.socialNetworksList.size() : 0;

            // Three default offers plus the load-more row replace the offer part, so 1 social
            // network gives 1 + 3 + 12 = 16.
            return socialNetworksCount + kDefaulsOffersCount + 12;
        }
    }

    /**
     * Rows have no model objects; the position itself serves as item and id.
     */
    public Object getItem(int position)
    {
        return position ;
    }

    public long getItemId(int position)
    {
        return position ;
    }

    /**
     * After the four fixed rows, kinds are found by counting back from the end, so only the offer
     * section changes length.
     */
    public int getItemViewType(int position)
    {
        int count = this.getCount();

        if(position == 0)
            return TYPE_HEADER;

        if(position == 1)
            return TYPE_GENERATE_QR;

        if(position == 2)
            return TYPE_LAST_OPERATION;

        if(position == 3)
            return TYPE_USER_PROFILE;

        // The social networks heading's position. Example: 14 rows, 1 social network gives 12; 13
        // is the social row, 9–11 contacts, 8 contacts heading, 7 map, 6 cafe info, 4–5 offers.
        int cafeInfoType = count - (cafeInfo != null ? cafeInfo.socialNetworksList.size() + 1 : 0);
        if(position > cafeInfoType)
            return TYPE_SOCIAL_NETWORK;

        if(position == cafeInfoType)
            return TYPE_SECTION_TITLE;

        if(position <= cafeInfoType - 1 && position >= cafeInfoType - 3)
            return TYPE_TELEPHONE;

        if(position == cafeInfoType - 4)
            return TYPE_SECTION_TITLE;

        if(position == cafeInfoType - 5)
            return TYPE_CAFE_MAP;

        if(position == cafeInfoType - 6)
            return TYPE_CAFE_INFO;

        // Position 7 comes right after the three default offers at 4, 5 and 6.
        if(!isAllOffersLoaded && position == 7)
            return TYPE_LOAD_MORE;

        return TYPE_OFFER;
    }

    /**
     * Must equal the number of row kinds so that ListView keeps a recycle pool for each kind.
     */
    @Override
    public int getViewTypeCount()
    {
        return 11;
    }

    /**
     * Header, heading and last-operation rows can't be selected; every other row is clickable.
     */
    @Override
    public boolean isEnabled(int position)
    {
        int rowType = getItemViewType(position);

        return rowType != TYPE_HEADER && rowType != TYPE_SECTION_TITLE && rowType != TYPE_LAST_OPERATION;
    }
}
