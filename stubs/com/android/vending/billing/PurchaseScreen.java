// Stand-in for the Play Store's purchase screen, which the buy intent's PendingIntent starts. It shows
// nothing: when created it sets its result, a cancel unless the store has been set to paid, and finishes.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreen extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			Intent result = PlayStoreBillingService.current.buy(getIntent());
			setResult(result.hasExtra("INAPP_PURCHASE_DATA") ? RESULT_OK : RESULT_CANCELED, result);
		}
		catch (Exception e)
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
