/*
 * Supplies the pages of a ViewPager that shows one product per page, with its picture, name,
 * price, currency text and an optional partner badge. The constructor keeps references to parallel
 * lists that are read by page position. instantiateItem inflates a page, fills it from entry
 * `position` of each list and adds it to the container. destroyItem removes the page again, and
 * the page view itself is the key object that isViewFromObject compares by identity.
 */
package com.dratarex;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class ResultImagePagerAdapter extends PagerAdapter {
	Context context;
	LayoutInflater mLayoutInflater;
	/**
	 * The page count comes from this list, so every other list must hold at least as many entries,
	 * or instantiateItem fails with an index error on the last pages.
	 */
	private ArrayList<String> mProvider;
	private List<Bitmap> mlist_images;
	private List<String> mlist_prods;
	private List<String> mlist_prices;
	private List<String> mlist_currency;
	private List<String> mlist_links;

	public ResultImagePagerAdapter(Context context, ArrayList<String> provider, List<Bitmap> list_images, List<String> list_prods, 
			List<String> list_prices, List<String> list_currency, List<String> mlist_links){
		this.context = context;
		this.mProvider = provider;
		this.mlist_images = list_images;
		this.mlist_prods = list_prods;
		this.mlist_prices = list_prices;
		this.mlist_currency = list_currency;
		this.mlist_links = mlist_links;
		
		// Getting LayoutInflater object to instantiate the layout
		mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mProvider.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view as the page key, so a reference comparison is
		// enough to match a view to its page.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Inflate the layout which is going to contain every item			
		View viewItem = mLayoutInflater.inflate(R.layout.pager_item, container, false);

		// Get the image view of this page
		ImageView imageView = (ImageView) viewItem.findViewById(R.id.imageView);
		Bitmap b1 = mlist_images.get(position);
		
		// Only set the image if it was loaded
		if(b1 != null){
			imageView.setImageBitmap(b1);
		}
		( (ViewPager)container).addView(viewItem);

		TextView product_name = (TextView) viewItem.findViewById(R.id.product_name);
		product_name.setText(mlist_prods.get(position));
		product_name.setTextColor(context.getResources().getColor(R.color.white));

		TextView price_text = (TextView) viewItem.findViewById(R.id.price_text);
		price_text.setText(mlist_prices.get(position));
		price_text.setTextColor(context.getResources().getColor(R.color.orange_palid2));

		TextView euro = (TextView) viewItem.findViewById(R.id.euro);
		euro.setText(Utils.GetCurrencyText(mlist_currency.get(position)));
		euro.setTextColor(context.getResources().getColor(R.color.orange_palid2));

		ImageView partner_image = (ImageView) viewItem.findViewById(R.id.partner_image);
		// The badge is shown only when the link is non-null, non-empty, longer than 15 characters
		// and its characters at indexes 11 to 14 match the fixed four-letter text. For example, a
		// 30-character link with that text at 11..14 shows the badge, while a 15-character link
		// fails the length test before substring could throw. Nothing here hides the badge again.
		if(mlist_links.get(position) != null && !mlist_links.get(position).equals("") && mlist_links.get(position).length() > 15 && mlist_links.get(position).substring(11, 15).equals("ebay")){
			partner_image.setVisibility(View.VISIBLE);
		}
		
		
		return viewItem;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		( (ViewPager)container).removeView((View) object);
	}
}
