/*
 * Builds ViewPager pages, one per offer of a CafeInfo, each showing a circular image, the title,
 * the description, the points value and a button that asks the OfferDetailsFragment for a QR code
 * for that offer. instantiateItem inflates and binds a fresh page, adds it to the container and
 * returns the view itself as the page key. isViewFromObject and destroyItem rely on that key.
 * Pages are rebuilt from cafeInfo each time, and no adapter state is saved or restored.
 */
package ru.dalvanix.loyalty.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.CircleTransform;
import ru.dalvanix.loyalty.classes.OfferInfo;
import ru.dalvanix.loyalty.fragments.OfferDetailsFragment;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.UIUtils;

public class OfferDetailsAdapter extends PagerAdapter
{
    private Context context;

    private CafeInfo cafeInfo;

    private OfferDetailsFragment fragment;

    int primaryColor;

    /**
     * Used as the text color of the QR button.
     */
    int secondaryColor;

    public OfferDetailsAdapter(Context context, CafeInfo cafeInfo, OfferDetailsFragment fragment)
    {
        this.context = context;

        this.cafeInfo = cafeInfo;

        this.fragment = fragment;

        this.primaryColor = ColorHelpers.getPrimaryColor(context);
        this.secondaryColor = ColorHelpers.getSecondaryColor(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, because PagerAdapter requires the page to be added to the
        // container explicitly further down.
        View view = inflater.inflate(R.layout.offer_details_layout, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        TextView titleLabel = (TextView) view.findViewById(R.id.title_label);

        TextView descriptionLabel = (TextView) view.findViewById(R.id.description_label);

        TextView pointsValueLabel = (TextView) view.findViewById(R.id.points_value_label);

        Button button = (Button) view.findViewById(R.id.gen_qr_button);

        // Final so the click listener can capture the offer shown on this page.
        final OfferInfo offerInfo = cafeInfo.offersList.get(position);

        // The fullscreen image is cropped to a circle by CircleTransform before it is shown.
        Picasso.with(context).load(offerInfo.fullscreenURL).transform(new CircleTransform()).into(imageView);

        titleLabel.setText(offerInfo.titleText);

        descriptionLabel.setText(offerInfo.commentText);

        pointsValueLabel.setText(UIUtils.formatPointsString(offerInfo.pointsValue));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onGenerateOfferQR(offerInfo);
            }
        });

        button.setTextColor(this.secondaryColor);

        // PagerAdapter needs instantiateItem to add the page to the container itself.
        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the page view, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // cafeInfo and its offers list must be non-null; each offer is one page.
        return this.cafeInfo.offersList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key because the key is the page view itself.
        return view.equals(object);
    }

    /**
     * Nothing is restored; pages come back from cafeInfo when they are instantiated again.
     */
    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader)
    {

    }

    /**
     * Returning null means the pager stores no state for this adapter.
     */
    @Override
    public Parcelable saveState()
    {
        return null;
    }
}
