/*
 * Supplies a ListView with one row per news item of a CafeInfo, each showing a title and a banner
 * image. Rows are inflated once and reused through a ViewHolder kept in the view tag. Each bind
 * sizes the image to a fixed aspect ratio from the screen width, then Picasso loads the image into
 * it.
 */
package ru.dalvanix.loyalty.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.NewsInfo;
import ru.dalvanix.loyalty.fragments.NewsListFragment;
import ru.dalvanix.loyalty.modules.UIUtils;

public class NewsListAdapter extends BaseAdapter
{
    private Context context;

    private CafeInfo cafeInfo;

    private NewsListFragment fragment;

    public NewsListAdapter(Context context, CafeInfo cafeInfo, NewsListFragment fragment)
    {
        this.context = context;

        this.cafeInfo = cafeInfo;

        this.fragment = fragment;
    }

    @Override
    public int getCount()
    {
        // A null cafeInfo gives an empty list; otherwise newsList must be non-null.
        return this.cafeInfo == null ? 0 : this.cafeInfo.newsList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position ;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;

        if (convertView == null)
        {
            holder = new ViewHolder();

            view = vi.inflate(R.layout.news_list_cell_layout, parent, false);

            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.titleLabel = (TextView) view.findViewById(R.id.title_label);

            view.setTag(holder);
        }
        else
        {
            view = convertView;

            holder = (ViewHolder) view.getTag();
        }

        NewsInfo newsInfo = cafeInfo.newsList.get(position);

        holder.titleLabel.setText(newsInfo.titleText);

        // Width-to-height ratio of the banner. The width is the screen width minus the image
        // margin on both sides, e.g. a 1080 px screen with 16 px margins gives 1048 px wide and
        // (int)(1048 / 2.8) = 374 px high.
        float delta = 2.8f;

        int width = UIUtils.getScreenSize(context).x - ((int) context.getResources().getDimension(R.dimen.news_list_image_margin)) * 2;

        int height = (int) (width / delta);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        holder.imageView.setLayoutParams(params);

        // The height is set before loading, so the image gets the same box whether the row is new
        // or recycled.
        Picasso.with(context).load(newsInfo.imageURL).into(holder.imageView);

        return view;
    }

    /**
     * Holds the two child views of a news row, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder
    {
        ImageView imageView;
        TextView titleLabel;
    }
}
