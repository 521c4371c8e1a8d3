/*
 * Shows one news item of the current cafe, found in the cafe data held by DataHelper by the
 * "newsId" intent extra. onCreate binds the views, clears the labels and sets up a toolbar whose
 * arrow acts as Back. setupControls then fills in the banner image, title, date and HTML body, and
 * setupColors tints the toolbar. If no item matches, an alert is shown whose button closes the
 * screen.
 */
package ru.dalvanix.loyalty.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.dalvanix.loyalty.R;
import ru.dalvanix.loyalty.classes.BaseActivity;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.NewsInfo;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.UIUtils;

public class NewsDetailsActivity extends BaseActivity 
{

	private Toolbar toolbar;
	private CafeInfo cafeInfo;
	private NewsInfo newsInfo;
	
	private ImageView imageView;
	private TextView titleLabel;
	private TextView dateLabel;
	private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        imageView = (ImageView)findViewById(R.id.imageView);
        titleLabel = (TextView)findViewById(R.id.title_label);
        dateLabel = (TextView)findViewById(R.id.date_label);
        webView = (WebView)findViewById(R.id.webView);
        // Cleared so the labels stay empty when no matching item is found.
        titleLabel.setText("");
        dateLabel.setText("");
        
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Новости");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        setupControls();
        setupColors();
	}
    
    @SuppressWarnings("deprecation")
	private void setupControls() 
    {
        cafeInfo = DataHelper.getCafeInfo();
        // The loop variable below shadows this field, which is why the assignment uses
        // this.newsInfo and the null check after the loop reads the field.
        newsInfo = null;
        
        String newsId = getIntent().getStringExtra("newsId");
        // The loop does not break, so with duplicate ids the last match wins. A missing extra
        // gives a null id, which matches nothing and leads to the error alert.
        for (NewsInfo newsInfo : cafeInfo.newsList) {
            if (newsInfo.newsId.equals(newsId)) {
                this.newsInfo = newsInfo;
            }
        }

        if (newsInfo == null) 
        {
        	UIUtils.showAlertDialog(
        			this,
        			"Ошибка загрузки новости",
        			"Закрыть",
        			new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
        	// Stops here so no layout work is done for a missing item; the alert's button finishes
        	// the activity.
        	return;
        }
        
		// Image height follows the screen width at a fixed aspect ratio
		int newHeight = (int)(UIUtils.getScreenSize(this).x / 2.133f);
		// For example, a 1080 px wide screen gives 1080 / 2.133 ≈ 506.3, which is truncated to 506
		// px. The width fills the parent.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, newHeight);
		imageView.setLayoutParams(layoutParams);
		
		// MULTIPLY by grey 170 scales each channel to about two thirds, so a white pixel becomes
		// (170,170,170).
		imageView.setColorFilter(Color.rgb(170,170,170), PorterDuff.Mode.MULTIPLY);
		
		// A null or empty URL skips loading, leaving the image view as laid out.
		if (newsInfo.imageURL != null && newsInfo.imageURL.length() > 0) 
		{
			Picasso.with(this).load(newsInfo.imageURL).into(imageView);
		}
		titleLabel.setText(newsInfo.titleText);
		dateLabel.setText(UIUtils.formatDateTime(newsInfo.date));
		String htmlStart = "<html><meta name='viewport' content='initial-scale=1.0' /><style>body {padding: 20px; font-size: 100%; line-height: 140%; margin-bottom: 0.5em; margin-top: 0; font-family: 'Helvetica Neue', Helvetica, sans-serif;} h1 {font-size: 150%; margin-bottom: 0.2em; margin-top: 0.1em;} h2 {font-size:120%; margin-bottom:0.2em; margin-top:0.1em;} p {} a {}</style></head><body>";
		String htmlEnd = "</body></html>";
		// newsText is inserted as raw HTML between the fixed header and footer. A null text would
		// be formatted as the word "null".
		String html = String.format("%s%s%s", htmlStart, newsInfo.newsText ,htmlEnd);
		// A null base URL with inline data; the text is declared as UTF-8 HTML.
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
    }
        
    private void setupColors() 
    {
		int secondaryColor = ColorHelpers.getSecondaryColor(NewsDetailsActivity.this);
		
		toolbar.setBackgroundColor(secondaryColor);
    }

}
