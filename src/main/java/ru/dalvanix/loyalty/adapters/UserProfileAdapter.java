/*
 * Builds the rows of a profile list: nine fixed rows followed by one row per entry in the user's
 * social network list. getItemViewType maps each position to a row type. getView inflates a new
 * row with a ViewHolder, or reuses a recycled one, then fills the widgets for that type. It reads
 * from the UserInfo given to the constructor, the CafeInfo fetched from DataHelper, and two theme
 * colors. The order is fixed: header at 0, last operation at 1, profile banner at 2, five text
 * cells at 3 to 7, section title at 8, and networks from 9 on.
 */
package ru.dalvanix.loyalty.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.SocialNetworkInfo;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

public class UserProfileAdapter extends BaseAdapter {
    /**
     * Type values need not follow row order, but all must lie in 0 to getViewTypeCount() - 1,
     * because ListView uses them as indexes into its recycled-view pools; TYPE_LAST_OPERATION is 5
     * even though its row sits at position 1.
     */
    public static final int TYPE_HEADER             = 0;
    public static final int TYPE_LAST_OPERATION     = 5;
    public static final int TYPE_USER_PROFILE       = 1;
    public static final int TYPE_TEXT_CELL          = 2;
    public static final int TYPE_SECTION_TITLE      = 3;
    public static final int TYPE_SOCIAL_NETWORK     = 4;

    /**
     * Read once in the constructor, so a theme change afterwards is not reflected by this adapter
     * instance.
     */
    int primaryColor, secondaryColor;

    private Context context;
    private UserInfo userInfo;
    /**
     * Fetched once from DataHelper at construction; getView reads the points offered for each
     * empty profile field from it.
     */
    private CafeInfo cafeInfo;

    private ArrayList<SocialNetworkInfo> socialNetworksList;

    /**
     * Holds widget lookups for every row type, but each row fills only its own type's fields;
     * ListView only hands back a recycled row of the same view type, so getView reads just the
     * fields that were set for that type.
     */
    private class ViewHolder {
        TextView userNameLabel;
        TextView pointCountLabel;
        TextView lastOperationLabel;
        View lastOpertationView;
        TextView textCellTitleLabel;
        TextView textCellValueLabel;
        TextView sectionTitleLabel;
        ImageView socialNetworkImageView;
        TextView socialNetworkLabel;
        TextView socialNetworkStatusLabel;
        View fillUserProfileView;
        TextView fillUserProfileLabel;
        ImageView fillUserProfileIcon;
    }

    /**
     * Stores the user record and takes the cafe data and both colors up front, so getView does no
     * lookups for them per row.
     */
    public UserProfileAdapter(Context context, UserInfo userInfo) {
        this.context = context;
        this.userInfo = userInfo;

        cafeInfo = DataHelper.getCafeInfo();

        primaryColor = ColorHelpers.getPrimaryColor(context);
        secondaryColor = ColorHelpers.getSecondaryColor(context);
    }

    @Override
    public int getCount() {
        // Nine fixed rows plus one per social network, so userInfo.socialNetworksList must be
        // non-null; with two networks the list has 11 rows.
        return 9 + userInfo.socialNetworksList.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all six TYPE_ constants, whose values run from 0 to 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        if (position == 1) return TYPE_LAST_OPERATION;
        if (position == 2) return TYPE_USER_PROFILE;
        // Positions 3 to 7 are the five profile fields filled in by the text-cell branch of
        // getView.
        if ((position > 2) && (position < 8)) return TYPE_TEXT_CELL;
        if (position == 8) return TYPE_SECTION_TITLE;
        // Every position from 9 upward is a network row.
        return TYPE_SOCIAL_NETWORK;
    }

    @Override
    public Object getItem(int position) {
        // There are no backing item objects; the position itself is returned, boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, including the section title and the collapsed banner, reports itself as
        // enabled.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;
        int type = getItemViewType(position);
        int resourceId = 0;

        // A fresh row is inflated from the layout for its type, and its holder is stored as the
        // tag so recycled rows skip findViewById.
        if (rowView == null) {
            holder = new ViewHolder();

            switch (type) {
                case TYPE_HEADER:
                    rowView = inflater.inflate(R.layout.user_profile_header_layout, parent, false);
                    holder.userNameLabel = (TextView) rowView.findViewById(R.id.user_name_label);
                    holder.pointCountLabel = (TextView) rowView.findViewById(R.id.points_value_label);
                    break;
                case TYPE_LAST_OPERATION:
                    rowView = inflater.inflate(R.layout.last_operation_cell_layout, parent, false);
                    holder.lastOpertationView = rowView.findViewById(R.id.root_view);
                    holder.lastOperationLabel = (TextView) rowView.findViewById(R.id.last_operation_label);
                    break;
                case TYPE_USER_PROFILE:    {
                    rowView = inflater.inflate(R.layout.fill_profile_banner_layout, parent, false);
                    holder.fillUserProfileView = rowView.findViewById(R.id.root_view);
                    holder.fillUserProfileIcon = (ImageView) rowView.findViewById(R.id.fill_user_profile_icon);
                    holder.fillUserProfileLabel = (TextView) rowView.findViewById(R.id.fill_user_profile_title);
                    break;
                }
                case TYPE_TEXT_CELL:
                    rowView = inflater.inflate(R.layout.user_profile_text_cell_layout, parent, false);
                    holder.textCellTitleLabel = (TextView) rowView.findViewById(R.id.title_label);
                    holder.textCellValueLabel = (TextView) rowView.findViewById(R.id.value_label);
                    break;
                case TYPE_SECTION_TITLE:
                    rowView = inflater.inflate(R.layout.section_title_layout, parent, false);
                    holder.sectionTitleLabel = (TextView) rowView.findViewById(R.id.section_title_label);
                    break;
                case TYPE_SOCIAL_NETWORK:
                    rowView = inflater.inflate(R.layout.social_network_cell_layout, parent, false);
                    holder.socialNetworkImageView = (ImageView) rowView.findViewById(R.id.social_network_imageView);
                    holder.socialNetworkLabel = (TextView) rowView.findViewById(R.id.social_network_label);
                    holder.socialNetworkStatusLabel = (TextView) rowView.findViewById(R.id.social_network_status_text);
                    break;
            }

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder)rowView.getTag();
        }

        // The full name joins name and surname with a space; the points total is shown in the
        // secondary color.
        if (type == TYPE_HEADER) {
            String userName = String.format("%s %s", userInfo.userName, userInfo.userSurname);
            holder.userNameLabel.setText(userName);

            String pointCount = String.format("%d", userInfo.pointsCount);
            holder.pointCountLabel.setText(pointCount);
            holder.pointCountLabel.setTextColor(secondaryColor);
        }

        // Both branches set size and visibility because a recycled banner row may carry the other
        // state. When the profile is filled, the row stays in the list but shrinks to 1 pixel high
        // and is hidden, since getCount always reserves position 2 for it.
        if (type == TYPE_USER_PROFILE) {
            if (DataHelper.isUserProfileFilled()) {
                holder.fillUserProfileView.setLayoutParams(
                        new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                holder.fillUserProfileView.setVisibility(View.GONE);
            }
            else {
                holder.fillUserProfileView.setLayoutParams(
                        new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.fillUserProfileView.setVisibility(View.VISIBLE);
                holder.fillUserProfileLabel.setTextColor(primaryColor);
                holder.fillUserProfileIcon.setColorFilter(primaryColor);
            }
        }

        if (type == TYPE_LAST_OPERATION) {
            String lastOperationText;
            // A null date selects the no-operations message; otherwise the formatted date is
            // appended to a fixed prefix.
            if (userInfo.lastOperationDate != null) {
                Date date = userInfo.lastOperationDate;
                String dateString = UIUtils.formatDateTime(date);
                lastOperationText = String.format("Дата последней операции %s", dateString);
            }
            else {
                lastOperationText = "Операций еще не производилось";
            }
            // The label color is set to white on every bind, whatever the row held before.
            holder.lastOperationLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.lastOperationLabel.setText(lastOperationText);
        }

        if (type == TYPE_TEXT_CELL) {
            // Each position from 3 to 7 shows the stored value; when that value is empty, the
            // matching Filled flag picks between a points-awarded message and the points offer
            // from cafeInfo. isEmpty is called on each value, so the values must be non-null.
            String titleText = "", valueText = "";
            if (position == 3) {    // userName
                titleText = "Имя";
                valueText = userInfo.userName;

                if (valueText.isEmpty()) {
                    // The name field offers no points here; when it is not filled it shows a
                    // prompt to enter the name instead.
                    if (userInfo.userNameFilled) valueText = "Баллы начислены";
                    else                         valueText = "Необходимо указать имя";
                }
            }
            if (position == 4) {    // userSurname
                titleText = "Фамилия";
                valueText = userInfo.userSurname;
                String pointsCountString = UIUtils.formatPointsString(cafeInfo.userSurnamePoints);

                if (valueText.isEmpty()) {
                    if (userInfo.userSurnameFilled) valueText = "Баллы начислены";
                    else                            valueText = pointsCountString;
                }
            }
            if (position == 5) {    // phone
                titleText = "Телефон";
                // The emptiness test runs on the formatted phone string, not on the raw value.
                valueText = UIUtils.formatPhoneNumber(userInfo.phone);
                String pointsCountString = UIUtils.formatPointsString(cafeInfo.phonePoints);

                if (valueText.isEmpty()) {
                    if (userInfo.userPhoneFilled) valueText = "Баллы начислены";
                    else                          valueText = pointsCountString;
                }
            }
            if (position == 6) {    // email
                titleText = "Почта";
                valueText = userInfo.email;
                String pointsCountString = UIUtils.formatPointsString(cafeInfo.emailPoints);

                if (valueText.isEmpty()) {
                    if (userInfo.userEmailFilled) valueText = "Баллы начислены";
                    else                          valueText = pointsCountString;
                }
            }
            if (position == 7) {    // birthDate
                titleText = "Дата рождения";
                // As with the phone, the emptiness test runs on the formatted date text.
                valueText = UIUtils.formatDateTime(userInfo.birthDate);
                String pointsCountString = UIUtils.formatPointsString(cafeInfo.birthdayPoints);

                if (valueText.isEmpty()) {
                    if (userInfo.userBirthdayFilled) valueText = "Баллы начислены";
                    else                             valueText = pointsCountString;
                }
            }

            holder.textCellTitleLabel.setText(titleText);
            holder.textCellValueLabel.setText(valueText);
        }

        if (type == TYPE_SECTION_TITLE) {
            holder.sectionTitleLabel.setText("СОЦИАЛЬНЫЕ СЕТИ");
        }

        if (type == TYPE_SOCIAL_NETWORK) {
            // Maps the list position to an index into the network list as position - getCount() +
            // size, which equals position - 9; with two networks the count is 11, and position 9
            // gives 9 - 11 + 2 = 0.
            int currentIndex = (position - getCount()) + userInfo.socialNetworksList.size();

            SocialNetworkInfo networkInfo = userInfo.socialNetworksList.get(currentIndex);
            holder.socialNetworkLabel.setText(networkInfo.titleText);

            String statusText = "";
            // Index 0 gets the VK logo and index 1 the Facebook logo; each shows a check mark only
            // when the matching user id is non-null and non-empty, and an empty status otherwise.
            if (currentIndex == 0) {
                resourceId = R.drawable.vk_logo;
                if ((userInfo.vkUserId == null) || userInfo.vkUserId.isEmpty()) {
                    statusText = "";
                }
                else {
                    statusText = "✓";
                }
            }
            if (currentIndex == 1) {
                resourceId = R.drawable.facebook_logo;
                if ((userInfo.fbUserId == null) || userInfo.fbUserId.isEmpty()) {
                    statusText = "";
                }
                else {
                    statusText = "✓";
                }
            }
            holder.socialNetworkStatusLabel.setText(statusText);
            // Picasso loads the chosen drawable resource into the row's image view.
            Picasso.with(context).load(resourceId).into(holder.socialNetworkImageView);
        }

        return rowView;
    }
}
