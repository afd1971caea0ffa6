/*
 * Renders promotion rows for a list: each row loads its image with Glide, shows the title and an
 * open button, sizes itself from a dimension resource and paints a left-to-right gradient from the
 * promo's colours. A click on the button or the row logs a select_promotion analytics event when
 * the shared analytics instance exists, then opens the promo's target with an ACTION_VIEW intent.
 * The row click is pinned to the Play Store package except on Amazon builds, while the button
 * click lets any app handle the link.
 */
package com.fenvidex.crossword;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvidex.crossword.data.Promo;

import java.util.ArrayList;

public class PromoAdapter extends ArrayAdapter<Promo> {
	private static final String TAG = "PromoAdapter";
	/** Base of image names that are not file:// addresses; the system property promoImageBaseUrl points it elsewhere. */
	public static String imageBaseUrl = System.getProperty("promoImageBaseUrl", "https://www.puzzlemaker.example/updatesList/");
	private final ArrayList<Promo> promos;
	private final Context context;

	public PromoAdapter(Context context, int textViewResourceId, ArrayList<Promo> promos) {
		super(context, textViewResourceId, promos);
		this.promos = promos;
		this.context = context;
	}

	/**
	 * Builds the gradient colours: each stored colour loses its first two characters and gains a
	 * '#', so 'xx336699' becomes '#336699'. A lone colour is doubled because GradientDrawable
	 * needs at least two. A third colour is read only when the second is present, and a missing
	 * first colour gives null.
	 */
	private int[] parsePromoColours(Promo promo) {
        if (promo.colour1 != null) {
            int colour1 = Color.parseColor("#" + promo.colour1.substring(2));
            if (promo.colour2 != null) {
                int colour2 = Color.parseColor("#" + promo.colour2.substring(2));
                if (promo.colour3 != null) {
                    int colour3 = Color.parseColor("#" + promo.colour3.substring(2));
                    return new int[] {colour1, colour2, colour3};
                } else {
                    return new int[] {colour1, colour2};
                }
            } else {
                return new int[] {colour1, colour1};
            }
        } else {
            return null;
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(LayoutIds.PROMO_ROW, null);
		}

		final Promo promo = promos.get(position);
		if (promo != null) {
			LinearLayout v = (LinearLayout) view;
			final ImageView image = v.findViewById(ViewIds.PROMO_IMAGE);
			final TextView text1 = v.findViewById(ViewIds.PROMO_TITLE);
			final Button button = v.findViewById(ViewIds.PROMO_BUTTON);

			String imageUrl;
			if (promo.image.startsWith("file://")) {
				imageUrl = promo.image;
			} else {
				imageUrl = imageBaseUrl + promo.image;
			}
			Glide.with(view).load(imageUrl).into(image);

			// These bundles are built on every bind and captured by both click listeners below, so
			// a click on this row always reports this promo's title.
			final Bundle item1 = new Bundle();
			item1.putString(FirebaseAnalytics.Param.ITEM_ID, promo.title);
			item1.putString(FirebaseAnalytics.Param.ITEM_NAME, promo.title);
			item1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "game");
			item1.putString(FirebaseAnalytics.Param.ITEM_BRAND, "google");
			item1.putString(FirebaseAnalytics.Param.PRICE, "0.00");

			final Bundle promotion = new Bundle();
			promotion.putString(FirebaseAnalytics.Param.PROMOTION_ID, "more_games_slot");
			promotion.putString(FirebaseAnalytics.Param.PROMOTION_NAME, "more_games_slot");
			promotion.putString(FirebaseAnalytics.Param.CREATIVE_NAME, "more_games_slot");
			promotion.putString(FirebaseAnalytics.Param.CREATIVE_SLOT, "more_games_slot");
			promotion.putString(FirebaseAnalytics.Param.LOCATION_ID, "more_games_slot");
			promotion.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[] {item1});

			text1.setText(promo.title);
			button.setText(StringIds.PROMO_OPEN);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View buttonView) {
					Log.d(TAG, "XXX clicked");
					FirebaseAnalytics analytics = PackListActivity.analytics;
					if (analytics != null) {
						analytics.logEvent("select_promotion", promotion);
					}

					// A failed launch is caught and only logged, so on a device with nothing to
					// open the target the tap has no effect.
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.target));
					try {
						buttonView.getContext().startActivity(myIntent);
					} catch (ActivityNotFoundException e) {
						Log.d(TAG, "XXX No Google Play or browser on this device");
					}
				}
			});
			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View rowView) {
					FirebaseAnalytics analytics = PackListActivity.analytics;
					if (analytics != null) {
						analytics.logEvent("select_promotion", promotion);
					}
										
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.target));
					// Setting the package makes the row open the link only in the Play Store; on
					// Amazon builds any handler may take it.
					if (!AppConfig.isAmazonBuild()) {
						intent.setPackage("com.android.vending");
					}
					try {
						rowView.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.d(TAG, "XXX No Google Play or browser on this device");
					}
				}
			});
			
			WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			if (w != null) {
				Display d = w.getDefaultDisplay();  
				int width = d.getWidth();  
				int height = d.getHeight();  
				if (width < height) {
					height = width;
				}
			}
			
			// getDimension returns pixels for the current display; a promoted entry gets twice the
			// minimum height, so a 90px dimension gives a 180px row.
			float height = context.getResources().getDimension(DimenIds.promoHeightRes);
			if (promo.promote) {
				view.setMinimumHeight((int)(height * 2));
			} else {
				view.setMinimumHeight((int)(height));
			}
			
			GradientDrawable gd = new GradientDrawable();
			gd.setColors(parsePromoColours(promo));
			gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
			view.setBackground(gd);
		}

		return view;
	}

}
