/*
 * Builds a keyword search request for eBay's Finding service and pulls the first result's title,
 * links, price and converted price out of the JSON answer. createAddress must be given keywords
 * that are already URL-encoded. processResponse takes the JSON text of the answer and fills the
 * fields that the getters return.
 */
package com.dratarex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks one product up on eBay's Finding service. createAddress builds the findItemsByKeywords
 * request (JSON answer, one entry) at the base address in the pref "ebay_server"; processResponse
 * reads the first item of the answer. Without an item every getter stays null.
 */
public class EbayFinder {

	static final String EBAY_SERVER = "http://svcs.ebay.com/services/search/FindingService/v1";
	// Placeholder: the eBay application id goes here
	static final String APP_ID = "YOUR-EBAY-APP-ID";

	String ebay_store;
	int min_price, max_price;
	String Prod, Link, PictureURL, Price, Currency, ConvertedPrice, ConvertedCurrency;

	/**
	 * Only the store and price bounds are kept; they feed the GLOBAL-ID and the two price filters
	 * in createAddress.
	 */
	public EbayFinder(String product, String ebay_store, int min_price, int max_price) {
		this.ebay_store = ebay_store;
		this.min_price = min_price;
		this.max_price = max_price;
	}

	public String createAddress(String encodedKeywords) {
		// A value stored under "ebay_server" replaces the default base address, and
		// MyResultActivity.prefs must be loaded first. For min_price 10 and max_price 50 the query
		// carries MinPrice 10 and MaxPrice 50 and asks for one entry per page.
		return MyResultActivity.prefs.getString("ebay_server", EBAY_SERVER) +
				"?OPERATION-NAME=findItemsByKeywords&SERVICE-VERSION=1.0.0" +
				"&SECURITY-APPNAME=" + APP_ID + "&GLOBAL-ID=" + ebay_store +
				"&RESPONSE-DATA-FORMAT=JSON&REST-PAYLOAD&keywords=" + encodedKeywords +
				"&itemFilter(0).name=MinPrice&itemFilter(0).value=" + min_price +
				"&itemFilter(1).name=MaxPrice&itemFilter(1).value=" + max_price +
				"&paginationInput.entriesPerPage=1";
	}

	public void processResponse(String json) throws JSONException {
		JSONArray items = new JSONObject(json).getJSONArray("findItemsByKeywordsResponse").getJSONObject(0)
				.getJSONArray("searchResult").getJSONObject(0).optJSONArray("item");
		// Only a missing item array counts as no result; any other missing key throws
		// JSONException from the get calls.
		if (items == null) return;
		JSONObject item = items.getJSONObject(0);
		// The price objects are looked up before any field is set, so a missing price leaves every
		// field null.
		JSONObject status = item.getJSONArray("sellingStatus").getJSONObject(0);
		JSONObject price = status.getJSONArray("currentPrice").getJSONObject(0);
		JSONObject converted = status.getJSONArray("convertedCurrentPrice").getJSONObject(0);
		Link = item.getJSONArray("viewItemURL").getString(0);
		PictureURL = item.getJSONArray("galleryURL").getString(0);
		Price = price.getString("__value__");
		Currency = price.getString("@currencyId");
		ConvertedPrice = converted.getString("__value__");
		ConvertedCurrency = converted.getString("@currencyId");
		Prod = item.getJSONArray("title").getString(0);
	}

	public String GetProd() { return Prod; }
	public String GetLink() { return Link; }
	public String GetPictureURL() { return PictureURL; }
	public String GetPrice() { return Price; }
	public String GetCurrency() { return Currency; }
	public String GetConvertedPrice() { return ConvertedPrice; }
	public String GetConvertedCurrency() { return ConvertedCurrency; }
}
