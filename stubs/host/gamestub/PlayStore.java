// Stand-in for the Play Store app on the device: its in-app billing service (IInAppBillingService,
// version 3) and its purchase screen. Device.launch() installs it, so that a query for the
// billing service's BIND intent finds it and binding to it connects. Product details come from the
// catalogue in the file named by the setting stub.billing.catalogue (a JSON array of SKU details:
// productId, type, price, title, description), by default stubs/data/iap/catalogue.json. It
// answers unpaid: its purchase screen ends with the user cancelling and nothing is owned, unless
// a test's own call markPaid(sku) pays for that item's next purchase: then the buy intent and the
// screen's result carry the purchase data and its signature (SHA1withRSA, a key made per process),
// the item is owned, getPurchases lists it and consumePurchase consumes it.
package gamestub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.eltanix.bf_core.application.ApplicationContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub
{
	public static final String PACKAGE = "com.android.vending";
	public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String PURCHASE_SCREEN = "com.android.vending.billing.stub.PURCHASE";

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int DEVELOPER_ERROR = 5;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;
	private static final int MAX_SKUS_PER_REQUEST = 20;

	private static PlayStore s_store;
	private static KeyPair s_keys;

	private final Application m_application;
	private final Set<String> m_paid = new HashSet<String>();
	/** Owned purchases by token: {type, purchase data, signature}. */
	private final Map<String, String[]> m_owned = new LinkedHashMap<String, String[]>();
	private int m_orders = 0;
	private ShadowActivity.IntentSenderRequest m_answered;

	private PlayStore(Application application)
	{
		m_application = application;
	}

	/** Installs a new store, owning nothing, on the device of this application. */
	public static void install(Application application)
	{
		s_store = new PlayStore(application);
		ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".billing.InAppBillingService");
		shadowOf(application.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(application.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND));
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage(PACKAGE), service, s_store);
	}

	/** A test's own call: the user pays for the next purchase of this item. */
	public static void markPaid(String sku)
	{
		synchronized (s_store)
		{
			s_store.m_paid.add(sku);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		List<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null || skus.size() > MAX_SKUS_PER_REQUEST)
			return response(DEVELOPER_ERROR);
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus)
		{
			JSONObject product = product(sku, type);
			if (product != null)
				details.add(product.toString());
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (product(sku, type) == null)
			return response(ITEM_UNAVAILABLE);
		for (String[] owned : m_owned.values())
		{
			if (sku.equals(field(owned[1], "productId")))
				return response(ITEM_ALREADY_OWNED);
		}

		Intent screen = new Intent(PURCHASE_SCREEN).setPackage(PACKAGE);
		if (m_paid.remove(sku))
		{
			String token = UUID.randomUUID().toString();
			String data = new JSONObject(map("orderId", "GPA.stub-" + (++m_orders), "packageName", packageName, "productId", sku,
				"purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "developerPayload", developerPayload, "purchaseToken", token)).toString();
			String signature = sign(data);
			m_owned.put(token, new String[] { type, data, signature });
			screen.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		}
		else
		{
			screen.putExtra("RESPONSE_CODE", USER_CANCELED);
		}

		Bundle bundle = response(OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_application, m_orders, screen, PendingIntent.FLAG_IMMUTABLE));
		showPurchaseScreen(screen);
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] owned : m_owned.values())
		{
			if (owned[0].equals(type))
			{
				skus.add(field(owned[1], "productId"));
				data.add(owned[1]);
				signatures.add(owned[2]);
			}
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return m_owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	/**
	 * The purchase screen, once the app has started it from the buy intent, ends at once: the user
	 * cancels, or confirms a paid item; its result reaches the activity's onActivityResult.
	 */
	private void showPurchaseScreen(final Intent screen)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Activity activity = ApplicationContext.getMainActivityInstance();
				ShadowActivity.IntentSenderRequest request = activity == null ? null : shadowOf(activity).getLastIntentSenderRequest();
				if (request == null || request == m_answered)
					return;
				m_answered = request;
				int result = screen.getIntExtra("RESPONSE_CODE", USER_CANCELED) == OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
				shadowOf(activity).callOnActivityResult(request.requestCode, result, new Intent().putExtras(screen));
			}
		});
	}

	/** The catalogue's entry for this item of this type, or null. */
	private static JSONObject product(String sku, String type)
	{
		String path = System.getProperty("stub.billing.catalogue", "stubs/data/iap/catalogue.json");
		try
		{
			JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			for (int i = 0; i < catalogue.length(); i++)
			{
				JSONObject product = catalogue.getJSONObject(i);
				if (sku.equals(product.optString("productId")) && type.equals(product.optString("type")))
					return product;
			}
			return null;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("catalogue " + path + " (stub.billing.catalogue): " + e, e);
		}
	}

	private static String sign(String data)
	{
		try
		{
			synchronized (PlayStore.class)
			{
				if (s_keys == null)
				{
					KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
					generator.initialize(2048);
					s_keys = generator.generateKeyPair();
				}
			}
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(s_keys.getPrivate());
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String field(String json, String name)
	{
		try
		{
			return new JSONObject(json).getString(name);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> map(Object... keysAndValues)
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String)keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
