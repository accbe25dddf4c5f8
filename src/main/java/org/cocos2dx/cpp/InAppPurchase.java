/*
 * Bridges native game code to an in-app billing helper: static entry points (initialize, buy,
 * consume, queryInventory, querySkuDetails) hand work to one shared IabHelper on the activity's UI
 * thread, and listener objects report outcomes back through call, which posts nativeCallback onto
 * the GL thread with a callback name and an argument array. initialize must run first, since it
 * sets mainActivity and creates the helper the other methods use. After a successful purchase,
 * adjustPurchaseTracking starts a SKU details query and an Adjust verification. When verification
 * passes, the price details cached by the SKU listener are sent as revenue and business events.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.athena.utility.AdjustAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.iaputil.IabHelper;
import org.cocos2dx.iaputil.IabResult;
import org.cocos2dx.iaputil.Inventory;
import org.cocos2dx.iaputil.Purchase;
import org.cocos2dx.iaputil.SkuDetails;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;

public class InAppPurchase {
    /**
     * Gates the three debug log helpers; when false, only the direct Log calls in the inventory
     * listener still write output.
     */
    public static boolean IS_DEBUG;
    /**
     * Request code passed to launchPurchaseFlow, so the purchase activity's result returns with it
     * to onActivityResult.
     */
    static final int RC_REQUEST = 10001;
    private static String TAG = "InAppPurchase";
	/**
	 * Inventory from the latest successful SKU details query, kept so the SKU under verification
	 * can be looked up.
	 */
	private static Inventory _inventory;
    /**
     * Details of the SKU under verification; mOnADJPVerificationFinished reads price, currency and
     * title from it.
     */
    static SkuDetails _skuDetails;
    /**
     * Holds inventory JSON only while it is being reported; it is reset to empty right after the
     * callback, and the listener returns early whenever it is non-empty.
     */
    static String mCurrentInventory = "";
    static String mCurrentSkuDetails = "";

    private static void debugLog(String str){
        if (IS_DEBUG){
            Log.d(TAG, str);
        }
    }
    private static void debugLogError(String str){
        if (IS_DEBUG){
            Log.e(TAG, str);
        }
    }
    private static void debugLogInfo(String str){
        if (IS_DEBUG){
            Log.i(TAG, str);
        }
    }

	private static IabHelper inAppPurchaseHelper;
    private static Activity mainActivity;
    /**
     * Requires initialize to have created the helper; the result arrives at
     * mPurchaseFinishedListener. If another async operation is running, the request is only logged
     * and native code gets no callback.
     */
    public static void buy(final String product, final String payload) {
        try {
            inAppPurchaseHelper.launchPurchaseFlow(mainActivity, product, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
        	debugLog("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Takes back the JSON, item type and signature that onPurchase delivered, rebuilds the
     * Purchase and consumes it on the UI thread; the outcome is reported by
     * mConsumeFinishedListener.
     */
    public static void consume(final String purchaseJson, final String itemType, final String signature) {
        try {
        	mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Purchase purchase = new Purchase(itemType, purchaseJson, signature);
                        inAppPurchaseHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                    	debugLog("Error consuming gas. Another async operation in progress.");
                        // Local codes -998 (busy helper) and -999 (unparseable purchase JSON) use
                        // the same result/product shape as helper failures, with product null.
                        call("onFailedConsume",new Object[]{"{\"result\":{\"response\": -998, \"message\":\"Another async operation in progress \"}, \"product\":null}"});
                    } catch (org.json.JSONException ex) {
                        call("onFailedConsume",
                                new Object[]{"{\"result\":{\"response\": -999, \"message\":\"Json Parse Error \"}, \"product\":null}"});
                    }
                }
            });
		} catch (Exception e) {
			debugLogInfo("consume error");
		}
    }

	/**
	 * Key given to IabHelper when initialize builds it; setPublicKey can replace it beforehand.
	 */
	private static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnsAUdIyMx9LHWFP1tOCZsY2YPwjt5Odhb0z1oWazmQ+S0f5xkLrMHf0/eCcCC8jLEdjSi4LbSHhui6/NuOoIGeGVk/rt53UkrfbEwEnsK0c1VJxBIoMpvqND2FfIsmyaIB9zUfbNrqZQ2N8Dl83CKUxKAymyq3qAxX3/HGmKcV84KVOIRx1dprBSi6t9i3hfgnpkpOLg17PNbeq8H55L9eBwKiVEnnR7EidYGv5CFVTp6mWQXxVYo0aU2DUvfINQzG6Ai62qOHsQjbJTFjmFOmoTYF/FV3Htu4IaoIwfmajuKBeZ4q8IYiIaQ5ydtziZRHeL2QTlnepsPzjSaIoMmwIDAQAB";

    /**
     * Handles full inventory queries; owned package_vip_999_us and package_vip_399_us purchases
     * are consumed with no listener, so native code hears nothing about those consumes, while the
     * inventory JSON is still reported.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	// A null helper means onDestroy has run, so the result is dropped without a callback.
        	if(inAppPurchaseHelper == null){
                return;
            }
            if (result.isFailure()) {
                // Failure is reported as the bare string "Failure", not JSON, so native code must
                // check for it before parsing.
                call("onQueryInventoryComplete",new Object[]{"Failure"});
                return;
            }

            if (inventory.hasPurchase("package_vip_999_us")) {
                try {
                    inAppPurchaseHelper.consumeAsync(inventory.getPurchase("package_vip_999_us"), null);
                }
                catch(IabHelper.IabAsyncInProgressException	e){
                    Log.e(TAG, e.getMessage());
                }
            }

            if (inventory.hasPurchase("package_vip_399_us")) {
                try {
                    inAppPurchaseHelper.consumeAsync(inventory.getPurchase("package_vip_399_us"), null);
                } catch(IabHelper.IabAsyncInProgressException	e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            
            while(!mCurrentInventory.isEmpty()){
                return;
            }

            mCurrentInventory = inventory.toJsonString();
            Log.d(TAG, "Initial inventory query finished; enabling main UI:\n"
                    + mCurrentInventory);

            InAppPurchase.debugLog("InAppPurchase.call onQueryInventoryComplete:\n"+mCurrentInventory);
			call("onQueryInventoryComplete",new Object[]{mCurrentInventory});
            mCurrentInventory = "";
            debugLog("Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Handles SKU details queries started by querySkuDetails, including the one
     * adjustPurchaseTracking issues.
     */
    static IabHelper.QueryInventoryFinishedListener mGotSkuDetailsListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if(inAppPurchaseHelper == null){
                return;
            }
            if (result.isFailure()) {
                call("onQuerySkuDetailsComplete",new Object[]{"Failure"});
                return;
            }
            debugLog("Query SkuDetails was successful. [" + mCurrentSkuDetails.isEmpty() +"]");
        	while(!mCurrentSkuDetails.isEmpty()){
        		return;
        	}
        	// Cached here so the verification callback can read _skuDetails; that value only
        	// changes when this listener runs.
        	_inventory = inventory;
        	if (_verifyingSkuId != "") {
				_skuDetails = _inventory.getSkuDetails(_verifyingSkuId);
			}
            mCurrentSkuDetails = inventory.toJsonString();
            call("onQuerySkuDetailsComplete",new Object[]{mCurrentSkuDetails});
            mCurrentSkuDetails = "";
            InAppPurchase.debugLog("Initial SkuDetails query finished; enabling main UI.");
        }
    };


    /**
     * On failure sends result JSON plus the purchase JSON or null; on success sends original JSON,
     * item type and signature, the exact three values consume expects back, then starts Adjust
     * tracking.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            
        	if (result.isFailure()) {
        		debugLog("Purchase failed: "+ "{\"result\":" + result.toJsonString() + ", \"product\":" + (purchase != null ? purchase.getOriginalJson() : "null")  +"}");
                call("onFailedPurchase", new Object[]{"{\"result\":" + result.toJsonString() + ", \"product\":" + (purchase != null ? purchase.getOriginalJson() : "null")  +"}"});
                
            }else{
            	debugLog("Purchase scuccess: "+ purchase.getOriginalJson());
            	call("onPurchase",new Object[]{purchase.getOriginalJson(), purchase.getItemType(), purchase.getSignature()});
            	adjustPurchaseTracking(purchase);
            }

            // flagEndAsync releases the helper's in-progress state so the next async call is not
            // rejected.
            if(inAppPurchaseHelper != null) {
                inAppPurchaseHelper.flagEndAsync();
            }
        }
    };

    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	debugLog("mConsumeFinishedListener");
        	if (result.isFailure()){
        		debugLog("mConsumeFinishedListener onFailedConsume");
                // Unlike the other failure paths, product here carries the consumed purchase's
                // original JSON.
                call("onFailedConsume",new Object[]{"{\"result\":" + result.toJsonString() + ", \"product\":" + purchase.getOriginalJson()  +"}"});
            }else{

        		debugLog("mConsumeFinishedListener onSuccessConsume");
        		call("onConsume",new Object[]{purchase.getOriginalJson()});
				
            }

            if( inAppPurchaseHelper != null){
                inAppPurchaseHelper.flagEndAsync();
            }
        }
    };

    /**
     * Set by adjustPurchaseTracking; both are static, so a second purchase before the first
     * verification finishes overwrites them.
     */
    private static String _verifyingSkuId = "";
    private static String _verifyingOrderId = "";

    /**
     * Records SKU and order id, requests details for that single SKU so price, currency and title
     * become available, then asks Adjust to verify the purchase token; the two async results meet
     * through _skuDetails.
     */
    public static void adjustPurchaseTracking(Purchase purchase) {
    	
		_verifyingSkuId = purchase.getSku();
		_verifyingOrderId = purchase.getOrderId();
		
		String[] skuIds = new String[1];
		skuIds[0] = _verifyingSkuId;
    	querySkuDetails(skuIds);
    	
		AdjustPurchase.verifyPurchase(purchase.getSku(), purchase.getToken(), purchase.getDeveloperPayload(), mOnADJPVerificationFinished);
		
    }

    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    static OnADJPVerificationFinished mOnADJPVerificationFinished = new OnADJPVerificationFinished() {
        @Override
        public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
        	if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {
				// No events are sent while SKU details have not been loaded.
				if (_skuDetails != null) {
					// Converts micros to currency units: 990000 micros / 1000000.0 gives 0.99.
					double amount = _skuDetails.getPriceAmountMicros() / 1000000.0;
					String productName = _skuDetails.getTitle();
					String currency = _skuDetails.getPriceCurrencyCode();
					
					AdjustAnalyticsHelper.trackingRevenueEvent(amount, currency, _verifyingOrderId, _skuDetails.getSku());
	        		AdjustAnalyticsHelper.trackBusinessEvent(productName, _skuDetails.getSku(), currency, amount, _verifyingOrderId);
				}
			}
        }
    };
    /**
     * Result goes to mGotInventoryListener; the outer catch covers failures posting the runnable,
     * such as a null mainActivity before initialize.
     */
    public static void queryInventory() {
    	try {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
					try {
                        inAppPurchaseHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (Exception e) {
                        debugLog("error : " + e.getMessage());
                    }
                }
            });
		} catch (Exception e) {
			debugLogInfo("failed when init IAP service,WTF may TRUNG QUOC!!");
			e.printStackTrace();
		}
    }

    /**
     * Copies the array into a list and requests details for those SKUs (true asks for details),
     * reporting to mGotSkuDetailsListener.
     */
    public static void querySkuDetails(final String[] moreSkus) {
    	try {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        debugLog("querySkuDetails mainActivity.runOnUiThread 111");
                        List<String> productKeySet = new ArrayList<String>();
                        for (String moreSku : moreSkus) {
                            productKeySet.add(moreSku);
                        }
                        inAppPurchaseHelper.queryInventoryAsync(true, productKeySet, null, mGotSkuDetailsListener);
                        debugLog("querySkuDetails end");
                    } catch (Exception e) {
                        debugLog("error querySkuDetails: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            debugLogInfo("failed when init IAP service,WTF may TRUNG QUOC!!");
            e.printStackTrace();
        }
    }

    public static String getPublicKey() {
    	return InAppPurchase.publicKey;
    }

    /**
     * Implemented in native code; receives the callback name and its arguments.
     */
    private static native void nativeCallback(String callback, Object[] obj);
	/**
	 * Logs obj[0], so obj must hold at least one element; posting to the GL thread moves callbacks
	 * off the UI thread where listeners run.
	 */
	public static void call(final String str, final Object[] obj){
        InAppPurchase.debugLogInfo("callback str: "+ str +" obj: "+obj[0]);

        Cocos2dxHelper.runOnGLThread(new Runnable(){
            public void run(){
                nativeCallback(str, obj);
            }
        });

    }
    
    /**
     * Binds to AppActivity.me, disposes any previous helper, then builds and sets up a new one on
     * the UI thread; native code gets onStarted with "Success" or "Failure".
     */
    public static void initialize(final String key){
        try {
            InAppPurchase.debugLogInfo("Initializing billing service");
            if(!InAppPurchase.publicKey.isEmpty()) {
                InAppPurchase.publicKey = key;
            }
            mainActivity = AppActivity.me;
            if (inAppPurchaseHelper != null) {

                // dispose of purchase helper
                try {
                    inAppPurchaseHelper.dispose();
                } catch (Exception e) {
                    debugLog("Error :" + e.getMessage());
                }
            }
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    inAppPurchaseHelper = new IabHelper(mainActivity, publicKey);
                    inAppPurchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            if (result.isSuccess()) {

                                try {
                                    call("onStarted",new Object[]{"Success"});
                                } catch (Exception e) {
                                    InAppPurchase.debugLogInfo("failed when init IAP service,WTF may TRUNG QUOC!!");
                                    e.printStackTrace();
                                }

                            }else{
								try {
									call("onStarted",new Object[]{"Failure"});
								} catch (Exception e) {
									InAppPurchase.debugLogInfo("failed when init IAP service,WTF may TRUNG QUOC!!");
									e.printStackTrace();
								}
							}
                        }
                    });
                }
            });
        }
        catch(Exception e){
            InAppPurchase.debugLogInfo("failed when init IAP service,WTF may TRUNG QUOC!!");
        }
    }
    
    /**
     * Returns the inverse of handleActivityResult: true means the helper did not handle the
     * result, and also when no helper exists.
     */
    public static boolean onActivityResult (int requestCode, int resultCode, Intent data) {
        if (inAppPurchaseHelper != null) {
            return !inAppPurchaseHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    /**
     * Instance method over static state; clearing the helper makes the listeners drop later
     * results.
     */
    public void onDestroy() {
        if (inAppPurchaseHelper != null) {
            // dispose of purchase helper
            try {
                inAppPurchaseHelper.dispose();
            } catch (Exception e) {
                debugLog("Error :" + e.getMessage());
            }

            inAppPurchaseHelper = null;
        }
    }
    
    /**
     * Affects only helpers created afterwards; an existing helper was built with the earlier
     * string.
     */
    public static void setPublicKey(String key){
    	publicKey = key;
    }
}
