/*
 * Drives the billing wrapper IAP through a stub store whose catalogue is read from a JSON file
 * named by the stub.billing.catalogue system property. Results come back as native callbacks that
 * Device.await waits for. In each, the first argument is null on success or a PlatformError, and
 * purchase callbacks also carry the request id as a long in args[2]. The tests cover init, product
 * lookup, paid and cancelled purchases, listing owned items, consuming once, a missing billing
 * service, unknown items, a purchase while another is in flight, and consume preconditions.
 */
package com.eltanix.bf_iap.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.testing.GameTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import gamestub.Device;
import gamestub.NativeCalls;
import gamestub.PlayStore;

public class IAPTest extends GameTestBase
{
	private final List<String> m_ids = new ArrayList<String>();
	private File m_catalogue;
	private IAP m_iap;

	@Before
	public void storeWithACatalogue() throws Exception
	{
		// Builds 22 inapp items, gems_00 to gems_21, plus one subscription, vip. For example, i =
		// 21 gives price $21.99, title Gems 21 and description 2100 gems, which the lookup test
		// checks.
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < 22; i++)
		{
			m_ids.add(String.format("gems_%02d", i));
			json.append(String.format("{\"productId\":\"gems_%02d\",\"type\":\"inapp\",\"price\":\"$%d.99\",\"title\":\"Gems %d\",\"description\":\"%d gems\"},", i, i, i, i * 100));
		}
		json.append("{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$2.99\",\"title\":\"VIP\",\"description\":\"A month\"}]");
		m_catalogue = File.createTempFile("catalogue", ".json");
		Files.write(m_catalogue.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		// Set before launch() and cleared after each test, so every test starts from this
		// catalogue and none leaks into the next.
		System.setProperty("stub.billing.catalogue", m_catalogue.getPath());
		launch();
		m_iap = IAP.getInstance();
	}

	@After
	public void removeCatalogue()
	{
		System.clearProperty("stub.billing.catalogue");
		m_catalogue.delete();
	}

	@Test
	public void initProductsAndAnUnpaidPurchase() throws Exception
	{
		m_iap.init(1);
		// A null first argument means billing is available.
		assertNull(Device.await("nativeBillingServiceAvailable").args[0]);
		assertTrue(m_iap.isBillingSupported());

		m_ids.add("unknown");
		// The 22 known ids plus "unknown" are asked for as inapp and vip as subscription. 23
		// products come back, so the unknown id is left out.
		m_iap.getProducts(m_ids.toArray(new String[0]), new String[] { "vip" }, 2);
		NativeCalls.Call found = Device.await("nativeGetProductsFinished");
		assertNull(found.args[0]);
		Product[] products = (Product[])found.args[1];
		assertEquals(23, products.length);
		// Results follow request order: index 21 is the last inapp item and index 22 is the
		// subscription.
		Product last = products[21];
		assertArrayEquals(new String[] { "gems_21", "inapp", "$21.99", "Gems 21", "2100 gems" },
			new String[] { last.getProductId(), last.getItemType(), last.getPrice(), last.getTitle(), last.getDescription() });
		assertEquals("subs", products[22].getItemType());

		// gems_01 was not marked paid, so the purchase comes back user-cancelled. A Purchase still
		// arrives, with an empty item type.
		m_iap.purchaseProduct("gems_01", "payload", 3);
		NativeCalls.Call bought = Device.await("nativePurchaseFinished");
		assertEquals(IAP.IAP_RESPONSE_CODE_USER_CANCELED, code(bought.args[0]));
		assertEquals("", ((Purchase)bought.args[1]).m_itemType);

		m_iap.getPurchases(4);
		NativeCalls.Call owned = Device.await("nativeGetPurchasesFinished");
		assertNull(owned.args[0]);
		// The cancelled purchase leaves nothing owned.
		assertEquals(0, ((Purchase[])owned.args[1]).length);

		// A hand-built purchase with a token the store never issued is refused as not owned.
		Purchase notOwned = new Purchase(IAP.ITEM_TYPE_INAPP, "{\"productId\":\"gems_01\",\"purchaseToken\":\"token-1\"}", "signature");
		assertEquals(IAP.IAP_RESPONSE_CODE_NOT_OWNED, m_iap.consumePurchase(notOwned).getCode());
	}

	@Test
	public void aPaidItemIsPurchasedListedAndConsumedOnce() throws Exception
	{
		init();
		// markPaid lets the purchase of gems_02 succeed, and the developer payload is carried into
		// the Purchase.
		PlayStore.markPaid("gems_02");
		m_iap.purchaseProduct("gems_02", "payload-7", 2);
		NativeCalls.Call bought = Device.await("nativePurchaseFinished");
		assertNull(bought.args[0]);
		Purchase purchase = (Purchase)bought.args[1];
		assertEquals("gems_02", purchase.getProductId());
		assertEquals("payload-7", purchase.getDeveloperPayload());
		assertNotNull(purchase.getSignature());

		m_iap.getPurchases(3);
		Purchase[] owned = (Purchase[])Device.await("nativeGetPurchasesFinished").args[1];
		assertEquals(1, owned.length);
		// The listed purchase matches the bought one on both its JSON and its signature.
		assertEquals(purchase.getOriginalJson(), owned[0].getOriginalJson());
		assertEquals(purchase.getSignature(), owned[0].getSignature());

		// Consuming succeeds once; consuming the same purchase again reports not owned, and a
		// second purchase of gems_02 comes back cancelled.
		assertNull(m_iap.consumePurchase(owned[0]));
		assertEquals(IAP.IAP_RESPONSE_CODE_NOT_OWNED, m_iap.consumePurchase(purchase).getCode());
		m_iap.purchaseProduct("gems_02", "payload-8", 4);
		Device.settle();
		// get(1) is the second purchase callback, since init() cleared earlier calls.
		assertEquals(IAP.IAP_RESPONSE_CODE_USER_CANCELED, code(NativeCalls.named("nativePurchaseFinished").get(1).args[0]));
	}

	@Test
	public void initWithoutTheBillingServiceOnTheDeviceFails() throws Exception
	{
		// Removing the billing service component makes init report billing unavailable. A later
		// purchase fails with a different code, billing service not available.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(new ComponentName(PlayStore.PACKAGE, PlayStore.PACKAGE + ".billing.InAppBillingService"));
		m_iap.init(1);
		assertEquals(IAP.IAP_RESPONSE_CODE_BILLING_UNAVAILABLE, code(Device.await("nativeBillingServiceAvailable").args[0]));
		m_iap.purchaseProduct("gems_01", "", 2);
		assertEquals(IAP.IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE, code(Device.await("nativePurchaseFinished").args[0]));
	}

	@Test
	public void purchasesOfUnknownItemsOrWhileOneIsInFlightFail() throws Exception
	{
		init();
		m_iap.purchaseProduct("unknown", "", 2);
		NativeCalls.Call unknown = Device.await("nativePurchaseFinished");
		assertEquals(IAP.IAP_RESPONSE_CODE_ITEM_UNAVAILABLE, code(unknown.args[0]));
		// Request id 2 comes back as a long.
		assertEquals(2L, unknown.args[2]);

		NativeCalls.clear();
		// Both purchases start without waiting. The second, id 4, is refused at once as in flight,
		// so its callback comes first. The first, id 3, ends user-cancelled because gems_01 is not
		// paid.
		m_iap.purchaseProduct("gems_01", "", 3);
		m_iap.purchaseSubscription("vip", "", 4);
		Device.settle();
		List<NativeCalls.Call> finished = NativeCalls.named("nativePurchaseFinished");
		assertEquals(2, finished.size());
		assertEquals(IAP.IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, code(finished.get(0).args[0]));
		assertEquals(4L, finished.get(0).args[2]);
		assertEquals(IAP.IAP_RESPONSE_CODE_USER_CANCELED, code(finished.get(1).args[0]));
		assertEquals(3L, finished.get(1).args[2]);
	}

	@Test
	public void onlyOwnedInAppPurchasesWithATokenAreConsumed() throws Exception
	{
		init();
		// An empty purchase and a subscription are both invalid to consume, and an inapp purchase
		// lacking purchaseToken is reported as missing its token.
		assertEquals(IAP.IAP_RESPONSE_CODE_INVALID_CONSUMPTION, m_iap.consumePurchase(new Purchase()).getCode());
		assertEquals(IAP.IAP_RESPONSE_CODE_INVALID_CONSUMPTION, m_iap.consumePurchase(new Purchase(IAP.ITEM_TYPE_SUBS, "{\"purchaseToken\":\"t\"}", "")).getCode());
		assertEquals(IAP.IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN, m_iap.consumePurchase(new Purchase(IAP.ITEM_TYPE_INAPP, "{\"productId\":\"gems_01\"}", "")).getCode());
	}

	private void init()
	{
		m_iap.init(1);
		assertNull(Device.await("nativeBillingServiceAvailable").args[0]);
		// Clearing recorded calls makes later lookups by name see only this test's own requests.
		NativeCalls.clear();
	}

	/**
	 * Fails with a message when the callback reported success, otherwise returns the PlatformError
	 * code.
	 */
	private static int code(Object error)
	{
		assertNotNull("an error", error);
		return ((PlatformError)error).getCode();
	}
}
