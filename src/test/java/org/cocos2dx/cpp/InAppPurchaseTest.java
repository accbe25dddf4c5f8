/*
 * Drives InAppPurchase the way the game does, through initialize, buy, consume and the queries,
 * with products seeded by PlayConsole and revenue read back from Adjust's tracked list. Each
 * result arrives as a recorded nativeCallback whose first argument names the callback and whose
 * second holds its argument array, and calls and firstArgs filter those records. PlayConsole is
 * reset before and after each test, and the tracked count is captured at launch so only this
 * test's Adjust entries are compared. Most steps are followed by TestHost.idle because the store's
 * answers come through the main looper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.adjust.sdk.Adjust;

import org.cocos2dx.host.NativeRecord;
import org.cocos2dx.iaputil.PlayConsole;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's calls to InAppPurchase, answered by the billing and Adjust stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
	private static final String VIP = "package_vip_999_us";
	/**
	 * Inventory JSON with empty purchases and skuDetails, expected whenever nothing is owned or
	 * nothing is sold.
	 */
	private static final String NO_INVENTORY = "{\"purchases\":[],\"skuDetails\":[]}";
	private AppActivity activity;
	private int tracked;

	@Before
	public void launch() {
		PlayConsole.reset();
		activity = TestHost.launch().get();
		tracked = Adjust.tracked().size();
	}

	@After
	public void unpaid() {
		PlayConsole.reset();
	}

	/** The arguments of each nativeCallback the game got under this name, in order. */
	private static List<Object[]> calls(String callback) {
		List<Object[]> found = new ArrayList<>();
		for (NativeRecord.Call call : NativeRecord.named("nativeCallback")) {
			if (call.args[0].equals(callback)) {
				// Keeps the argument array, not the record, so tests index into the callback's own
				// arguments.
				found.add((Object[]) call.args[1]);
			}
		}
		return found;
	}

	private static List<Object> firstArgs(String callback) {
		List<Object> found = new ArrayList<>();
		for (Object[] args : calls(callback)) {
			found.add(args[0]);
		}
		return found;
	}

	/** The result code in an onFailed* callback's JSON. */
	private static int response(String callback) throws Exception {
		// Parses the first argument of the first matching callback and reads result.response from
		// it.
		return new JSONObject((String) firstArgs(callback).get(0)).getJSONObject("result").getInt("response");
	}

	private static int purchasesIn(Object inventoryJson) throws Exception {
		return new JSONObject((String) inventoryJson).getJSONArray("purchases").length();
	}

	private static void start() {
		// Starts the store and drains the looper, so onStarted is recorded before tests read it.
		InAppPurchase.initialize("key");
		TestHost.idle();
	}

	/** The game buys; the purchase screen started for a result answers through the activity. */
	private void buy(String sku, int resultCode) {
		InAppPurchase.buy(sku, "payload-1");
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The screen must be started with InAppPurchase.RC_REQUEST; its result then returns with
		// the given code and an empty intent.
		assertEquals(InAppPurchase.RC_REQUEST, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, resultCode, new Intent());
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the store sees the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	// A paid purchase is verified, its revenue tracked, and it is consumed
	@Test
	public void paidPurchaseIsVerifiedTrackedAndConsumed() throws Exception {
		// The price 9_990_000 appears as 9.99 in the tracked revenue, a factor of one million.
		PlayConsole.sell(VIP, "VIP pack", 9_990_000, "USD");
		start();
		assertEquals(Arrays.asList("Success"), firstArgs("onStarted"));
		buy(VIP, Activity.RESULT_OK);
		TestHost.idle();

		Object[] bought = calls("onPurchase").get(0);
		JSONObject purchase = new JSONObject((String) bought[0]);
		assertEquals(VIP, purchase.getString("productId"));
		assertEquals("payload-1", purchase.getString("developerPayload"));
		assertTrue(purchase.getString("purchaseToken").length() > 0);
		String order = purchase.getString("orderId");
		// The second argument is the item type, inapp; all three arguments are later passed back
		// unchanged to consume.
		assertEquals("inapp", bought[1]);
		// Two Adjust entries are expected, in order: a revenue entry with amount, currency, order
		// id and sku, then a business entry with product name, sku, currency, amount and order id.
		assertEquals("[iaprev 9.99 USD order " + order + " {sku=" + VIP + "}, iapbiz {product_name=VIP pack, sku="
				+ VIP + ", currency=USD, amount=9.99, order_id=" + order + "}]",
				Adjust.tracked().subList(tracked, Adjust.tracked().size()).toString());

		InAppPurchase.consume((String) bought[0], (String) bought[1], (String) bought[2]);
		TestHost.idle();
		// Consume reports the same purchase JSON it was given, and the inventory query that
		// follows is empty.
		assertEquals(Arrays.asList(bought[0]), firstArgs("onConsume"));
		InAppPurchase.queryInventory();
		TestHost.idle();
		assertEquals(Arrays.asList(NO_INVENTORY), firstArgs("onQueryInventoryComplete"));
	}

	@Test
	public void unpaidStoreStartsButSellsNothing() throws Exception {
		start();
		assertEquals(Arrays.asList("Success"), firstArgs("onStarted"));
		InAppPurchase.queryInventory();
		TestHost.idle();
		assertEquals(Arrays.asList(NO_INVENTORY), firstArgs("onQueryInventoryComplete"));
		// With nothing sold, the details query returns the same empty JSON as the inventory query.
		InAppPurchase.querySkuDetails(new String[] {VIP});
		TestHost.idle();
		assertEquals(Arrays.asList(NO_INVENTORY), firstArgs("onQuerySkuDetailsComplete"));

		buy(VIP, Activity.RESULT_OK);
		TestHost.idle();
		assertEquals(4, response("onFailedPurchase")); // item unavailable
		assertEquals(0, calls("onPurchase").size());

		// Consuming a purchase the store never sold fails, and no revenue is tracked.
		InAppPurchase.consume("{\"productId\":\"" + VIP + "\",\"purchaseToken\":\"t-1\"}", "inapp", "");
		TestHost.idle();
		assertEquals(8, response("onFailedConsume")); // not owned
		assertEquals(tracked, Adjust.tracked().size());
	}

	@Test
	public void vipPackageIsConsumedWhenTheInventoryIsQueried() throws Exception {
		PlayConsole.sell(VIP, "VIP pack", 9_990_000, "USD");
		start();
		buy(VIP, Activity.RESULT_OK);
		TestHost.idle();
		InAppPurchase.queryInventory();
		TestHost.idle();
		InAppPurchase.queryInventory();
		TestHost.idle();

		List<Object> inventories = firstArgs("onQueryInventoryComplete");
		// The first query still lists the bought VIP purchase; by the second query it is gone.
		assertEquals(1, purchasesIn(inventories.get(0)));
		assertEquals(0, purchasesIn(inventories.get(1)));
		assertEquals(0, calls("onConsume").size()); // consumed without telling the game
	}

	@Test
	public void cancelledPurchaseChargesNothing() throws Exception {
		PlayConsole.sell(VIP, "VIP pack", 9_990_000, "USD");
		start();
		buy(VIP, Activity.RESULT_CANCELED);
		TestHost.idle();
		// A cancelled screen reports -1005 through onFailedPurchase, leaves nothing owned and
		// tracks nothing.
		assertEquals(-1005, response("onFailedPurchase"));
		InAppPurchase.queryInventory();
		TestHost.idle();
		assertEquals(Arrays.asList(NO_INVENTORY), firstArgs("onQueryInventoryComplete"));
		assertEquals(tracked, Adjust.tracked().size());
	}

	@Test
	public void offlineStoreFailsToStartAndToQuery() {
		offline();
		start();
		InAppPurchase.queryInventory();
		TestHost.idle();
		InAppPurchase.querySkuDetails(new String[] {VIP});
		TestHost.idle();
		// Offline, the start and both queries each answer with the plain string Failure instead of
		// JSON.
		assertEquals(Arrays.asList("Failure"), firstArgs("onStarted"));
		assertEquals(Arrays.asList("Failure"), firstArgs("onQueryInventoryComplete"));
		assertEquals(Arrays.asList("Failure"), firstArgs("onQuerySkuDetailsComplete"));
	}

	@Test
	public void purchaseNotVerifiedTracksNoRevenue() throws Exception {
		PlayConsole.sell(VIP, "VIP pack", 9_990_000, "USD");
		start();
		buy(VIP, Activity.RESULT_OK);
		// Stepping one task at a time places the network drop between the details answer and the
		// revenue tracking.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.runOneTask(); // onPurchase reaches the game
		looper.runOneTask(); // the sku's details come back
		offline(); // and the network drops before Adjust answers
		TestHost.idle();
		assertEquals(1, calls("onPurchase").size());
		assertEquals(1, new JSONObject((String) firstArgs("onQuerySkuDetailsComplete").get(0))
				.getJSONArray("skuDetails").length());
		// The purchase and its details still arrived, but no revenue is tracked once the network
		// is gone.
		assertEquals(tracked, Adjust.tracked().size());
	}

	@Test
	public void oneStoreOperationAtATime() throws Exception {
		start();
		InAppPurchase.queryInventory(); // in progress until the main looper runs
		InAppPurchase.buy(VIP, "payload-1");
		// While the query is still in progress, buy starts no purchase screen.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		InAppPurchase.consume("{\"productId\":\"" + VIP + "\"}", "inapp", "");
		TestHost.idle();
		// The consume tried during the query fails with -998, and the query itself still completes
		// exactly once.
		assertEquals(-998, response("onFailedConsume"));
		assertEquals(1, firstArgs("onQueryInventoryComplete").size());
	}
}
