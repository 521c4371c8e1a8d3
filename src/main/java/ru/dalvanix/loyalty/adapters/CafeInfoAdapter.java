/*
 * Feeds a ListView with one cafe's details as a fixed sequence of rows. The rows are a header
 * image, the title and description, a map, a contacts section with phone, site and email cells,
 * and a social networks section with one row per entry in socialNetworksList. getCount and
 * getItemViewType together define which row sits at each position, and getView uses the same
 * positions to pick which CafeInfo field to show. Each inflated row stores a CafeInfoViewHolder as
 * its tag, so a recycled row of the same type reuses the child views already found in it. The map
 * row loads its GoogleMap asynchronously, places markers once it is ready, and passes taps on the
 * map to the owning fragment.
 */
package ru.dalvanix.loyalty.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import ru.dalvanix.loyalty.classes.SocialNetworkInfo;
import ru.dalvanix.loyalty.fragments.CafeInfoFragment;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.UIUtils;

public class CafeInfoAdapter extends BaseAdapter {

    /**
     * Type codes run from 0 to 5 so they fit the six types reported by getViewTypeCount, because
     * ListView requires every view type to be below that count.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CAFE_INFO = 1;
    public static final int TYPE_CAFE_MAP = 2;
    // Обычный заголовок раздела
    public static final int TYPE_SECTION_TITLE = 3;
    // Телефон
    public static final int TYPE_TELEPHONE = 4;
    public static final int TYPE_SOCIAL_NETWORK = 5;

    /**
     * Its navigateToCafeMapActivity is called from the map row's click listener.
     */
    private CafeInfoFragment fragment;

    /**
     * Source of every row's content; the size of its socialNetworksList also fixes the row count
     * and the position of the social networks title.
     */
    private CafeInfo cafeInfo;
    private Context context;

    // Основной цвет текста у названия компании
    int primaryColor;
    int secondaryColor;

    public CafeInfoAdapter(Context context, CafeInfo cafeInfo, CafeInfoFragment fragment) {
        super();
        this.context = context;
        this.cafeInfo = cafeInfo;
        this.fragment = fragment;

        // Resolved once per adapter; primaryColor is later applied to the cafe title in getView.
        primaryColor = ColorHelpers.getPrimaryColor(context);
        secondaryColor = ColorHelpers.getSecondaryColor(context);
    }

    /*
     * public int getViewTypeCount() - This method just returns the number of unique layouts, 6 in our case
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /*
     * Only the map, the contact cells and the social network cells are selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = this.getItemViewType(position);
        return type == TYPE_CAFE_MAP || type == TYPE_TELEPHONE || type == TYPE_SOCIAL_NETWORK;
    }


    /**
     * One holder is created per inflated row, and only the fields for that row's type are filled,
     * so the rest stay null. For the map row it also serves as the map-ready callback and keeps
     * the GoogleMap once it arrives.
     */
    public class CafeInfoViewHolder implements OnMapReadyCallback {

        TextView cafeDescriptionLabel;
        TextView cafeTitleLabel;

        // ПОЛЯ КАРТЫ
        MapView cafeMapView;

        // ПОЛЯ СЕКЦИИ
        TextView sectionTitleLabel;

        // ПОЛЯ ФОНА КОМПАНИИ
        ImageView cafeBackgroundImageView;

        // ТЕЛЕФОН
        TextView phoneLabel;
        View phoneRootView;
        View phoneSeparatorView;

        // СОЦИАЛЬНЫЕ СЕТИ
        ImageView socialNetworkImageView;
        TextView socialNetworkLabel;

        /**
         * Stays null until onMapReady runs, so getView repositions the map only after the
         * asynchronous load has finished.
         */
        public GoogleMap map;

        // Инициализирует MapView и асинхронно запрашивает карту
        public void initializeMap() {
            // Only map rows have a MapView, so this does nothing for other holders. onCreate has
            // to run before getMapAsync, and null is passed because a list row has no saved state.
            if (cafeMapView != null) {
                cafeMapView.onCreate(null);
                cafeMapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Initialises the maps library with the application context before the first markers
            // are placed.
            MapsInitializer.initialize(context.getApplicationContext());
            this.map = googleMap;
            setMapLocation(this.map);
            // Обработчик нажатия на карту
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Any tap on the map, wherever it lands, hands control to the fragment.
                    fragment.navigateToCafeMapActivity();
                }
            });
        }
    }

    // Установка позиции
    private void setMapLocation(GoogleMap map) {
        // One marker per mapItems entry, then the camera is moved to UIUtils' calculated center
        // for the same list. A rebind finds the markers of the last one, so they are cleared first.
        map.clear();
        for (MapInfo info : this.cafeInfo.mapItems) {

            LatLng pos = new LatLng(info.lat, info.lng);

            map.addMarker(new MarkerOptions().position(pos).title(info.titleText).snippet(info.subtitleText));
        }
        map.moveCamera(UIUtils.calculateCenterCameraUpdate(cafeInfo.mapItems));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /*
     * getItemViewType() - returns the type of layout that an item should use inside the ListView:
     * header, cafe info, map, section titles, contact cells and social networks.
     */
    @Override
    public int getItemViewType(int position) {
        // With three social networks getCount is 11. Positions 0 to 2 are header, info and map,
        // and 3 and 7 are section titles (7 = 11 − 3 − 1). Positions 4 to 6 are the contact cells
        // and 8 to 10 are networks. With no networks the count is 8, position 7 is still a title,
        // and no network rows follow it.
        if(position == 0)
            return TYPE_HEADER;
        else if (position == 1)
            return TYPE_CAFE_INFO;
        else if (position == 2)
            return TYPE_CAFE_MAP;
        else if (position == 3 || position == getCount() - this.cafeInfo.socialNetworksList.size() - 1)
            return TYPE_SECTION_TITLE;
        else if (position == 4 || position == 5 || position == 6)
            return TYPE_TELEPHONE;
        else
            return TYPE_SOCIAL_NETWORK;
    }

    @Override
    public int getCount() {
        // A fixed eight rows (header, info, map, two section titles and three contact cells) plus
        // one per social network. Contact cells with empty values still count here; getView
        // collapses them instead.
        return  2 + // заголовок
                2 + // карта
                4 + // Категории для ячеек телефона
                this.cafeInfo.socialNetworksList.size(); // соц сети
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, because rows take their data straight
        // from cafeInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CafeInfoViewHolder holder;
        // The inflater is fetched on every call, but it is only used when a new row has to be
        // inflated.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int type = this.getItemViewType(position);

        /*
         * Smoother scrolling :)
         */
        if (convertView == null) {
            /*
             * Make a new viewHolder
             */
            holder = new CafeInfoViewHolder();
            // Inflates the layout for this type and caches its child views. ListView only passes
            // back a convertView of the same view type, so the cast tag and its cached fields
            // match when the view is reused.
            switch (type) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.cafe_info_fragment_header_layout, parent, false);
                    holder.cafeBackgroundImageView = (ImageView) convertView.findViewById(R.id.cafe_background_imageView);
                    break;
                case TYPE_CAFE_INFO:
                    convertView = inflater.inflate(R.layout.cafe_info_fragment_text_layout, parent, false);
                    holder.cafeTitleLabel = (TextView) convertView.findViewById(R.id.cafe_title_label);
                    holder.cafeDescriptionLabel = (TextView) convertView.findViewById(R.id.cafe_description_label);
                    break;
                case TYPE_CAFE_MAP:
                    convertView = inflater.inflate(R.layout.cafe_map_cell_layout, parent, false);
                    holder.cafeMapView = (MapView) convertView.findViewById(R.id.cafe_map_view);
                    // Map loading starts only here, at inflation; a recycled map row keeps both
                    // its MapView and its loaded map.
                    holder.initializeMap();
                    break;
                case TYPE_SECTION_TITLE:
                    convertView = inflater.inflate(R.layout.section_title_layout, parent, false);
                    holder.sectionTitleLabel = (TextView) convertView.findViewById(R.id.section_title_label);
                    break;
                case TYPE_TELEPHONE:
                    convertView = inflater.inflate(R.layout.telephone_cell_layout, parent, false);
                    holder.phoneLabel = (TextView) convertView.findViewById(R.id.telephone_label);
                    holder.phoneRootView = convertView.findViewById(R.id.rootView);
                    holder.phoneSeparatorView = convertView.findViewById(R.id.separatorView);
                    break;
                case TYPE_SOCIAL_NETWORK:
                    convertView = inflater.inflate(R.layout.social_network_cell_layout, parent, false);
                    holder.socialNetworkImageView = (ImageView) convertView.findViewById(R.id.social_network_imageView);
                    holder.socialNetworkLabel = (TextView) convertView.findViewById(R.id.social_network_label);
                    break;
            }
            // Сохраняем холдер с макетом
            convertView.setTag(holder);
        } else {
            /*
             * We have recycled the view.
             * Find out if we can just reuse it without inflating a new one...
             */
            holder = (CafeInfoViewHolder) convertView.getTag();
        }

        /*
         * Set view elements to values of your arguments
         */
        if (type == TYPE_HEADER) {
            // Height is the screen width divided by 2.133, so a screen 1080 px wide gives an image
            // 506 px tall.
            int height = (int) (UIUtils.getScreenSize(context).x / 2.133f);
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            holder.cafeBackgroundImageView.setLayoutParams(parms);

            // Picasso loads the image asynchronously and sets it on the ImageView when it arrives.
            Picasso.with(context)
                    .load(this.cafeInfo.infoBackgroundURL)
                    .into(holder.cafeBackgroundImageView);
        }

        if (type == TYPE_CAFE_INFO) {
            String titleStr = this.cafeInfo.titleText;
            holder.cafeTitleLabel.setText(titleStr);
            holder.cafeDescriptionLabel.setText(this.cafeInfo.fullDescriptionText);
            holder.cafeTitleLabel.setTextColor(primaryColor);
        }

        if (type == TYPE_CAFE_MAP) {
            // If the map is not ready yet, onMapReady places the markers itself once it runs, so
            // skipping this step loses nothing.
            if (holder.map != null)
                setMapLocation(holder.map);
        }

        if (type == TYPE_SECTION_TITLE) {
            String s;
            // Uses the same formula as getItemViewType, which picks out the title directly before
            // the first network row; position 3 is the only other title.
            if(position == (getCount() - this.cafeInfo.socialNetworksList.size() - 1))
                s = "СОЦИАЛЬНЫЕ СЕТИ";
            else
                s = "КОНТАКТНЫЕ ДАННЫЕ";
            holder.sectionTitleLabel.setText(s);
        }

        if (type == TYPE_TELEPHONE) {
            // The separator is hidden by default. A row shows it only when a later contact field
            // is non-empty, so the last visible contact never has a line below it.
            holder.phoneSeparatorView.setVisibility(View.GONE);

            if (position == 4) { // TELEPHONE
                // A recycled row may come from another contact position, so every branch resets
                // the text, visibility and height. An empty value hides the row and shrinks it to
                // 1 px, so it takes almost no space in the list.
                if (this.cafeInfo.mainPhone != null && this.cafeInfo.mainPhone.length() > 0) {
                    holder.phoneLabel.setText(this.cafeInfo.mainPhone);
                    holder.phoneRootView.setVisibility(View.VISIBLE);
                    // 40 dp is converted to pixels for the current screen density.
                    holder.phoneRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getPixelsInDp(context, 40)));
                    if ((this.cafeInfo.site != null && !this.cafeInfo.site.equals("")) || (this.cafeInfo.email != null && !this.cafeInfo.email.equals("")))
                        holder.phoneSeparatorView.setVisibility(View.VISIBLE);
                    else
                        holder.phoneSeparatorView.setVisibility(View.GONE);
                } else {
                    holder.phoneRootView.setVisibility(View.GONE);
                    holder.phoneRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }
            if (position == 5) { // SITE
                if (this.cafeInfo.site != null && this.cafeInfo.site.length() > 0) {
                    holder.phoneLabel.setText(this.cafeInfo.site);
                    holder.phoneRootView.setVisibility(View.VISIBLE);
                    holder.phoneRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getPixelsInDp(context, 40)));
                    if (this.cafeInfo.email != null && !this.cafeInfo.email.equals(""))
                        holder.phoneSeparatorView.setVisibility(View.VISIBLE);
                    else
                        holder.phoneSeparatorView.setVisibility(View.GONE);
                } else {
                    holder.phoneRootView.setVisibility(View.GONE);
                    holder.phoneRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }
            if (position == 6) { // MAIL
                if (this.cafeInfo.email != null && this.cafeInfo.email.length() > 0) {
                    holder.phoneLabel.setText(this.cafeInfo.email);
                    holder.phoneRootView.setVisibility(View.VISIBLE);
                    holder.phoneRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getPixelsInDp(context, 40)));
                } else {
                    holder.phoneRootView.setVisibility(View.GONE);
                    holder.phoneRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }
        }

        if (type == TYPE_SOCIAL_NETWORK) {
            // Maps the position to a list index. With getCount 10 and 2 networks, position 8 gives
            // 8 − 10 + 2 = 0 and position 9 gives 1.
            int networkIndex = position - getCount() + this.cafeInfo.socialNetworksList.size();
            SocialNetworkInfo networkInfo = this.cafeInfo.socialNetworksList.get(networkIndex);
            holder.socialNetworkLabel.setText(networkInfo.titleText);
            Picasso.with(context).load(networkInfo.imageURL).into(holder.socialNetworkImageView);
        }

        return convertView;
    }



}
