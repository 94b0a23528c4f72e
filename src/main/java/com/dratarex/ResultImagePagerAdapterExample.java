/*
 * Fills the same page layout as ResultImagePagerAdapter, but each picture is fetched by Picasso
 * from the entry in list_image_paths instead of a ready bitmap, and the price and currency fields
 * are hidden. The page count still comes from the provider list. Every list read by position must
 * be at least that long. Pages are added in instantiateItem and removed in destroyItem, with the
 * view itself used as the page key.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class ResultImagePagerAdapterExample extends PagerAdapter {
	Context context;
	LayoutInflater mLayoutInflater;
	private ArrayList<String> mProvider;
	private List<Bitmap> mlist_images;
	private List<String> mlist_prods;
	private List<String> mlist_prices;
	private List<String> mlist_currency;
	private List<String> mlist_links;
	private List<String> mlist_image_paths;

	public ResultImagePagerAdapterExample(Context context, ArrayList<String> provider, List<Bitmap> list_images, List<String> list_prods, 
			List<String> list_prices, List<String> list_currency, List<String> list_links, List<String> list_image_paths){
		this.context = context;
		this.mProvider = provider;
		this.mlist_images = list_images;
		this.mlist_prods = list_prods;
		this.mlist_prices = list_prices;
		this.mlist_currency = list_currency;
		this.mlist_links = list_links;
		this.mlist_image_paths = list_image_paths;
		
		// Getting LayoutInflater object to instantiate the layout
		mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mProvider.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Inflate the layout which is going to contain every item			
		View viewItem = mLayoutInflater.inflate(R.layout.pager_item, container, false);

		// Get the image view of this page
		ImageView imageView = (ImageView) viewItem.findViewById(R.id.imageView);
		
		// Picasso loads asynchronously, so the page is added and returned before the picture
		// arrives; the image view fills in once loading finishes.
		Picasso.with(context).load(mlist_image_paths.get(position)).into(imageView);
		
		( (ViewPager)container).addView(viewItem);

		TextView product_name = (TextView) viewItem.findViewById(R.id.product_name);
		product_name.setText(mlist_prods.get(position));
		product_name.setTextColor(context.getResources().getColor(R.color.white));

		TextView price_text = (TextView) viewItem.findViewById(R.id.price_text);
		// Only the name, the picture and the badge are shown, so mlist_prices and mlist_currency
		// are never read in this adapter.
		price_text.setVisibility(TextView.GONE);

		TextView euro = (TextView) viewItem.findViewById(R.id.euro);
		euro.setVisibility(TextView.GONE);

		ImageView partner_image = (ImageView) viewItem.findViewById(R.id.partner_image);
		// This is the same badge rule as ResultImagePagerAdapter: the length test above 15 runs
		// before substring(11, 15), so shorter links never throw.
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
