/*
 * Backs the slide-out left menu list from a LeftMenuItem array. The first entry is shown as a
 * header, the last as a footer, and every entry between them as a selectable titled item.
 * getItemViewType decides both which layout a row is inflated with and which rows are enabled. The
 * footer is sized to fill the space left under the items, shows the app version, and opens a fixed
 * web address when tapped.
 */
package ru.dalvanix.loyalty.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.LeftMenuItem;
import ru.dalvanix.loyalty.modules.UIUtils;

/**
 * Адаптер кастомного меню, использующийся для выдвигающегося меню (Left-рanel)
 */
public class LeftMenuItemAdapter extends BaseAdapter {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    Context context;
    /**
     * Every position, including the header and footer, indexes into this array. A null array gives
     * an empty list through getCount.
     */
    LeftMenuItem[] data;


    public LeftMenuItemAdapter(Context context, LeftMenuItem[] data) {
        super();
        this.context = context;
        this.data = data;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so an array with a single entry shows only a header.
        if(position == 0)
            return TYPE_HEADER;
        else if (position == data.length - 1)
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    @Override
	public int getCount() {
		if (data == null){
			return 0;
		}
		return data.length;
	}

    @Override
    public Object getItem(int position) {
        return position;
    }

    /*
     * Only menu items are selectable; the header and the footer are not.
     */
    @Override
    public boolean isEnabled(int position) {
        return this.getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder's fields for other row types stay null, which is what the title check below
		// relies on.
		TopMenuHolder holder;

        int type = getItemViewType(position);
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			holder = new TopMenuHolder();

            switch (type) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.left_menu_header_layout, parent, false);

                    break;
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.left_menu_item_layout, parent, false);

                    holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                    break;

                case TYPE_FOOTER:
                    convertView = inflater.inflate(R.layout.left_menu_footer_layout, parent, false);
                    holder.versionLabel = (TextView) convertView.findViewById(R.id.versionLabel);
                    holder.footerView = convertView.findViewById(R.id.footerView);

                    break;
            }
			
			convertView.setTag(holder);
		} else {
			holder = (TopMenuHolder) convertView.getTag();
		}
		
		// Header and footer positions also read their array entry, but only item rows have a
		// txtTitle, so the null check keeps titles off the header and footer.
		LeftMenuItem item = data[position];
		
		if (holder.txtTitle != null)
			holder.txtTitle.setText(item.title);

        if (type == TYPE_FOOTER) {
            int screenHeight = UIUtils.getScreenSize(context).y;
            int footerHeight = 145; // DP

            // Only the rows between the header and the footer are subtracted. For example, take a
            // 1920 px screen where 145 dp is 435 px at density 3, and eight entries (six items) of
            // 144 px each: 1920 − 435 − 864 = 621 px.
            int calculatedFooterHeight = screenHeight - UIUtils.getPixelsInDp(context, footerHeight) - (data.length - 2) * (int)context.getResources().getDimension(R.dimen.left_menu_item_height);
            // A long menu can push the result to zero or below, so the footer is never made
            // shorter than 80 px.
            calculatedFooterHeight = calculatedFooterHeight < 80 ? 80 : calculatedFooterHeight;
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, calculatedFooterHeight));

            String versionString = UIUtils.getAppVersionString();
            holder.versionLabel.setText(versionString);

            // The listener is set again on every bind, replacing the previous one. The intent
            // opens the address in whichever app handles web links.
            holder.footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://studio.example"));
                    context.startActivity(intent);
                }
            });
        }
		
		return convertView;
	}
	
	static class TopMenuHolder {
		ImageView imageView;
		TextView txtTitle;
        TextView versionLabel;
        View footerView;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows reuse the same layouts and binding as list rows.
        return getView(position, convertView, parent);
    }


}
