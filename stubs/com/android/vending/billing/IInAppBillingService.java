// Stand-in for the Play Store's in-app billing service interface (API version 3), which comes with the
// Play Store and can't be had here: only the calls IabHelper makes, and a Stub for one in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		// In-process only: the binder that the bound service hands over is the service itself.
		public static IInAppBillingService asInterface(IBinder binder)
		{
			// Null for remote binders; AIDL's generated Stub returns a proxy.
			return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
		}
	}
}
