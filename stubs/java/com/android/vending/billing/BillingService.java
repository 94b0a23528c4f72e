// Stand-in for Google Play's in-app billing service: no store is reached and every purchase
// answers unpaid. Only a test's own call to answerPaidForTest makes it answer paid.
package com.android.vending.billing;

public class BillingService {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static boolean answerPaid = false;

	/** For tests only. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/** Buys the product sku and answers the billing response code. */
	public int purchase(String sku) {
		return answerPaid ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED;
	}
}
