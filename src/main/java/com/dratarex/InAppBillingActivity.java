/*
 * Binds four buy buttons to product ids. A click asks the billing service to buy that id and, on
 * an OK result, sets every preference flag tied to the button and thanks the user. Total sets all
 * four flags, so one purchase counts as Pro, Skins and Password together.
 */
package com.dratarex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.BillingService;

/**
 * Sells the packages Pro, Skins, Password and Total (all three) through the billing service.
 * Only a paid purchase sets the package's prefs.
 */
public class InAppBillingActivity extends Activity {

	SharedPreferences prefs;
	BillingService billing = new BillingService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		SetBuyButton(R.id.buy_pro, "pro", "GotPackagePro");
		SetBuyButton(R.id.buy_skins, "skins", "GotPackageSkins");
		SetBuyButton(R.id.buy_password, "password", "GotPackagePassword");
		SetBuyButton(R.id.buy_total, "total", "GotPackagePro", "GotPackageSkins",
				"GotPackagePassword", "GotPackageTotal");
	}

	/**
	 * Any result other than OK only shows a toast and leaves the flags as they were; commit writes
	 * the flags synchronously before the thank-you shows.
	 */
	private void SetBuyButton(int id, final String sku, final String... packages) {
		Button button = (Button) findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (billing.purchase(sku) != BillingService.BILLING_RESPONSE_RESULT_OK) {
					Toast.makeText(InAppBillingActivity.this, "The purchase did not go through",
							Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences.Editor editor = prefs.edit();
				for (String p : packages) editor.putBoolean(p, true);
				editor.commit();
				Toast.makeText(InAppBillingActivity.this, "Thank you for your purchase",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
