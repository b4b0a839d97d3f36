/*
 * Connects to the in-app billing service and reports every outcome to native code through static
 * native callbacks, each carrying the request pointer the caller passed in. init binds the
 * service, and the connection callback checks in-app and subscription support under
 * m_billingServiceLock, setting the flags that the purchase and query methods read. init,
 * purchases and product lookups store their request pointer in one NativeHandle, and a false
 * result from its set is reported at once as request-in-flight. A purchase launches the buy flow
 * from the main activity and completes in onActivityResult, which reports the parsed Purchase.
 * consumePurchase and getPurchases work on the calling thread without the handle, and errors are
 * PlatformError objects whose message is looked up by code.
 */
package com.eltanix.bf_iap.google;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

/**
 * Registers itself with the lifecycle provider when constructed, which is how onActivityResult
 * receives the result of the buy flow started in doPurchase.
 */
public class IAP extends LifecycleListener
{
    /**
     * Billing API version, passed as the first argument to every service call.
     */
    private static final int IAB_VERSION                        = 3;
    /**
     * Tags the buy flow's activity result; onActivityResult returns at once for any other request
     * code.
     */
    private static final int IAB_PURCHASE_REQUEST_CODE          = 332254;
    /**
     * Largest number of SKUs sent in one getSkuDetails call; getProductDetails splits longer lists
     * into batches of this size.
     */
    private static final int MAX_NUMBER_SKU_DETAILS_PER_REQUEST = 20;
    
    /**
     * Item type strings sent to the service and stored on Purchase and Product; consumePurchase
     * accepts only ITEM_TYPE_INAPP.
     */
    public static final String ITEM_TYPE_INAPP                  = "inapp";
    public static final String ITEM_TYPE_SUBS                   = "subs";
    /**
     * Keys for reading response bundles and result intents, and for building the SKU query bundle.
     */
    public static final String RESPONSE_CODE                    = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA     = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE         = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST         = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST= "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST    = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN         = "INAPP_CONTINUATION_TOKEN";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST    = "DETAILS_LIST";
    public static final String GET_SKU_DETAILS_ITEM_LIST        = "ITEM_ID_LIST";
    public static final String GET_SKU_DETAILS_ITEM_TYPE_LIST   = "ITEM_TYPE_LIST";
    public static final String RESPONSE_BUY_INTENT              = "BUY_INTENT";

    /**
     * Codes returned by the service are used unchanged as error codes, so these values must stay
     * equal to the table positions in m_platformErrorMessages.
     */
    public static final int IAP_RESPONSE_CODE_OK                            = 0;
    public static final int IAP_RESPONSE_CODE_USER_CANCELED                 = 1;
    public static final int IAP_RESPONSE_CODE_SERVICE_UNAVAILABLE           = 2;
    public static final int IAP_RESPONSE_CODE_BILLING_UNAVAILABLE           = 3;
    public static final int IAP_RESPONSE_CODE_ITEM_UNAVAILABLE              = 4;
    public static final int IAP_RESPONSE_CODE_DEVELOPER_ERROR               = 5;
    public static final int IAP_RESPONSE_CODE_ERROR                         = 6;
    public static final int IAP_RESPONSE_CODE_ITEM_ALREADY_OWNED            = 7;
    public static final int IAP_RESPONSE_CODE_NOT_OWNED                     = 8;
    public static final int IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED   = 9;
    public static final int IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT             = 10;
    public static final int IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE = 11;
    /**
     * Set by doPurchase when there is no main activity to start the buy flow from.
     */
    public static final int IAP_RESPONSE_CODE_MAIN_ACTIVITY_NULL            = 12;
    // Response code corruption, not part of the api.
    public static final int IAP_RESPONSE_CODE_INVALID_BUNDLE_RESPONSE_CODE  = 13;
    // Internal errors (not from response code).
    public static final int IAP_RESPONSE_CODE_INIT_NOT_REQUESTED            = 14;
    /**
     * Used when a response lacks an expected key or onActivityResult receives a null intent.
     */
    public static final int IAP_RESPONSE_CODE_BAD_RESPONSE                  = 15;
    /**
     * The buy flow reported success but its purchase data or signature extra was missing.
     */
    public static final int IAP_RESPONSE_CODE_NULL_DATA_RESPONSE_FOR_PURCHASE = 16;
    /**
     * The Purchase constructor threw a JSONException while parsing the purchase data in
     * onActivityResult.
     */
    public static final int IAP_RESPONSE_CODE_JSON_EXCEPTION_PARSING_PURCHASE_DATA  = 17;
    /**
     * consumePurchase was given a purchase whose item type is not ITEM_TYPE_INAPP.
     */
    public static final int IAP_RESPONSE_CODE_INVALID_CONSUMPTION           = 18;
    /**
     * consumePurchase was given a null or empty purchase token.
     */
    public static final int IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN        = 19;
    /**
     * ApplicationContext returned no application instance.
     */
    public static final int IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION   = 20;
    /**
     * A RemoteException during init or a product lookup; the purchase and consume paths rethrow
     * theirs instead.
     */
    public static final int IAP_RESPONSE_CODE_REMOTE_EXCEPTION              = 21;

    /**
     * Indexed by error code in createPlatformError, so entry i is the message for code i; the 22
     * entries cover codes 0 to 21, and a new code needs its message at the matching position.
     */
    private final String[] m_platformErrorMessages = {
        "Ok",
        "User Canceled",
        "Service Unavailable",
        "Billing Unavailable",
        "Item unavailable",
        "Devloper Error",
        "Unknown error",
        "Item Already Owned",
        "Item Not Owned",
        "Subscriptions not supported",
        "Request in flight",
        "Billing service not available",
        "Main activity null",
        "Invalid bundle resposne code",
        "Initialization not requested",
        "Bad response",
        "Null data from purchase response",
        "Json exception parsing purchase data",
        "Invalid consumption",
        "Missing purchase token",
        "Cannot retrieve application from runtime store",
        "Remote Exception Occured"
    };

    /**
     * Service proxy, set in onServiceConnected and cleared in onServiceDisconnected; every read
     * and service call takes m_billingServiceLock, including those on the product lookup thread.
     */
    private IInAppBillingService                        m_billingService;
    /**
     * Connection passed to bindService in init; onServiceConnected on it completes the pending
     * init request.
     */
    private ServiceConnection                           m_serviceConnection;
    /**
     * Set once init has stored its request pointer and stays true afterwards, so later init calls
     * report request-in-flight; onActivityResult rejects the buy result while it is false.
     */
    private boolean                                     m_startupRequested              = false;
    /**
     * Holds the pointer of the pending init, purchase or product request; each completion path
     * reads it back with swap().get() before calling native code.
     */
    private NativeHandle                                m_requestHandle;
    /**
     * Item type of the purchase in progress, sent to getBuyIntent and used by onActivityResult to
     * build the Purchase; several failure paths reset it to "".
     */
    private String                                      m_purchaseRequestItemType;

    // These are true if they were actually returned (only valid after init).
    private boolean                                     m_billingSupported          = false;
    /**
     * Set only when the subscription check in onServiceConnected returns OK; doPurchase refuses
     * subscription purchases while it is false.
     */
    private boolean                                     m_subscriptionsSupported    = false;

    /**
     * Guards m_billingService and the two support flags across the connection callbacks, the
     * caller's thread and the product lookup thread.
     */
    private Object m_billingServiceLock = new Object();

    /**
     * Native callbacks; on success each receives a null error, and it always receives the request
     * pointer of the call it answers.
     */
    public static native void nativeBillingServiceAvailable(
        PlatformError error,
        long          requestPtr);

    public static native void nativePurchaseFinished(
        PlatformError   error,
        Purchase        purchase,
        long            requestPtr);

    public static native void nativeGetProductsFinished(
        PlatformError   error,
        Product[]       products,
        long            requestPtr);

    public static native void nativeGetPurchasesFinished(
        PlatformError   error,
        Purchase[]      purchases,
        long            requestPtr);

    /**
     * Builds an "iap" error with the table message for code; code must lie in 0 to 21, otherwise
     * the array lookup throws ArrayIndexOutOfBoundsException.
     */
    private PlatformError createPlatformError(int code)
    {
        return new PlatformError("iap", m_platformErrorMessages[code] ,code);
    }

    /**
     * Appends extra after a colon, e.g. code 10 with "Init request already in flight." gives
     * "Request in flight: Init request already in flight.".
     */
    private PlatformError createPlatformError(int code, String extra)
    {
        return new PlatformError("iap", m_platformErrorMessages[code] + ": " + extra ,code);
    }

    // Reads the response code as Integer or Long. A missing value is treated as success;
    // an unexpected type yields -1.
    private int getResponseCodeFromBundle(Bundle bundle)
    {
        int result = 0;

        // Read as a plain Object so both Integer and Long values can be accepted below.
        final Object responseObj = bundle.get(RESPONSE_CODE);

        if(responseObj == null)
        {
            BFSDebug.w("Bundle with null response code, assuming OK (known issue)");
            result = IAP_RESPONSE_CODE_OK;
        }
        else
        {
            if(responseObj instanceof Integer)
            {
                result = (int)responseObj;
            }
            else if(responseObj instanceof Long)
            {
                 // A Long is narrowed to its low 32 bits; the codes the class knows all fit.
                 result = (int)((long)responseObj);
            }
            else
            {
                 BFSDebug.e("Unexpected type for bundle response code.");
                 // -1 falls outside the message table; doPurchase turns it into code 13 before
                 // building an error.
                 result = -1;
            }
        }

        return result;
    }

    // Reads the response code as Integer or Long. A missing value is treated as success;
    // an unexpected type yields -1.
    private int getResponseCodeFromIntent(Intent intent)
    {
        // Same mapping as getResponseCodeFromBundle, applied to the result intent's extras;
        // onActivityResult only calls it after checking the intent for null.
        int result = 0;

        final Object responseObj = intent.getExtras().get(RESPONSE_CODE);

        if(responseObj == null)
        {
            BFSDebug.w("Intent with no response code, assuming OK (known issue)");
            result = IAP_RESPONSE_CODE_OK;
        }
        else
        {
            if(responseObj instanceof Integer)
            {
                result = (int)responseObj;
            }
            else if(responseObj instanceof Long)
            {
                 result = (int)((long)responseObj);
            }
            else
            {
                 BFSDebug.e("Unexpected type for intent response code.");
                 result = -1;
            }
        }

        return result;
    }

    /**
     * Private; instances come from getInstance, and registering here routes activity results to
     * onActivityResult.
     */
    private IAP(LifecycleProvider provider)
    {
        m_requestHandle = new NativeHandle();
        provider.addLifecycleListener(this);
    }

    /**
     * Builds and registers a new instance with the application's lifecycle provider on every call.
     */
    public static IAP getInstance()
    {
        return new IAP(ApplicationContext.getLifecycleProvider());
    }

    /**
     * Read under the lock because onServiceConnected sets the flag while holding the same lock.
     */
    public boolean isBillingSupported()
    {
        boolean result = false;

        synchronized (m_billingServiceLock)
        {
            result = m_billingSupported;
        }

        return result;
    }

    public boolean isSubscriptionSupported()
    {
        boolean result = false;

        synchronized (m_billingServiceLock)
        {
            result = m_subscriptionsSupported;
        }

        return result;
    }

    /**
     * True only when the service proxy is set and the in-app support check in onServiceConnected
     * has succeeded.
     */
    public boolean canPurchase()
    {
        boolean result = false;

        synchronized (m_billingServiceLock)
        {
            if(m_billingService != null && m_billingSupported)
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * The result arrives through nativeBillingServiceAvailable, either at once on an early failure
     * or later from onServiceConnected after the bind completes.
     */
    public void init(final long requestPtr)
    {
        // Checked before the handle, so a repeated init is refused without touching any request
        // that is already stored.
        if(m_startupRequested)
        {
            nativeBillingServiceAvailable(
                createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, "Init request already in flight."),
                requestPtr);
            
            return;
        }

        final Application application = ApplicationContext.getMainApplicationInstance();

        // The two failures above report the caller's own pointer directly, because nothing has
        // been stored in the handle yet.
        if(application == null)
        {
            nativeBillingServiceAvailable(createPlatformError(IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION), requestPtr);
            return;
        }

        // set fails when another init, purchase or product request still holds the handle.
        if(!m_requestHandle.set(requestPtr))
        {
            nativeBillingServiceAvailable(
                createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, "Init request already in flight."),
                requestPtr);
            
            return;
        }

        // Set only after the handle holds this request, so the early failures above leave a later
        // init call free to run.
        m_startupRequested = true;

        m_serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                synchronized(m_billingServiceLock)
                {
                    m_billingService = null;
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The whole support check runs under the lock, so readers of the flags and the
                // proxy see them updated together.
                synchronized(m_billingServiceLock)
                {
                    m_billingService = IInAppBillingService.Stub.asInterface(service);

                    PlatformError error = null;

                    String packageName = ApplicationContext.getMainApplicationInstance().getPackageName();

                    try
                    {
                        int inAppResult = m_billingService.isBillingSupported(IAB_VERSION, packageName, ITEM_TYPE_INAPP);
                        
                        // Subscriptions are checked only when in-app billing works; after a failed
                        // in-app check m_billingSupported stays false, so canPurchase returns
                        // false even though the proxy is set.
                        if(inAppResult != IAP_RESPONSE_CODE_OK)
                        {
                            // In-App no worky, so its over.
                            error = createPlatformError(IAP_RESPONSE_CODE_BILLING_UNAVAILABLE);
                            nativeBillingServiceAvailable(error, m_requestHandle.swap().get());
                            m_subscriptionsSupported = false;
                            return;
                        }
                        else
                        {
                            int subResult = m_billingService.isBillingSupported(IAB_VERSION, packageName, ITEM_TYPE_SUBS);

                            // A non-OK subscription result only leaves subscriptions off; init
                            // still reports success.
                            if(subResult == IAP_RESPONSE_CODE_OK)
                            {
                                m_subscriptionsSupported = true;
                            }
                        }
                    }
                    catch (RemoteException remoteException)
                    {
                        // A RemoteException from either check reports code 21 with the exception
                        // message and leaves m_billingSupported false.
                        nativeBillingServiceAvailable(
                            createPlatformError(IAP_RESPONSE_CODE_REMOTE_EXCEPTION, remoteException.getMessage()),
                            m_requestHandle.swap().get());

                        return;
                    }

                    // error is still null on this path, so native code sees success; the flag is
                    // set afterwards but before the lock is released.
                    nativeBillingServiceAvailable(error, m_requestHandle.swap().get());

                    m_billingSupported = true;
                }
            }
        };

        // Setting the package limits the bind intent to the billing service in the
        // com.android.vending package.
        Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingServiceIntent.setPackage("com.android.vending");

        // When no service answers the intent, init fails at once and nothing is bound.
        if (!application.getPackageManager().queryIntentServices(billingServiceIntent, 0).isEmpty()) 
        {
            application.bindService(billingServiceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            // This request was already stored, so the handle is read back with swap().get() before
            // reporting.
            nativeBillingServiceAvailable(createPlatformError(IAP_RESPONSE_CODE_BILLING_UNAVAILABLE), m_requestHandle.swap().get());
        }
    }

    /**
     * The result arrives through nativePurchaseFinished, from doPurchase on an early failure or
     * later from onActivityResult.
     */
    public void purchaseProduct(
        String sku,
        String developerPayload,
        long   requestPtr)
        throws IntentSender.SendIntentException, RemoteException
    {
        doPurchase(sku, developerPayload, ITEM_TYPE_INAPP, requestPtr);
    }

    public void purchaseSubscription(
        String  sku,
        String  developerPayload,
        long    requestPtr)
        throws IntentSender.SendIntentException, RemoteException
    {
        doPurchase(sku, developerPayload, ITEM_TYPE_SUBS, requestPtr);
    }

    /**
     * Stores the request, then checks the activity, subscription support, the application and the
     * service, and finally asks for a buy intent and launches it. Each failure after the store
     * reads the handle back with swap().get() before reporting, and the exception paths do the
     * same before rethrowing. On success the handle stays set until onActivityResult answers the
     * request.
     */
    private void doPurchase(
        String  sku,
        String  developerPayload,
        String  itemType,
        long    requestPtr)
        throws IntentSender.SendIntentException, RemoteException
    {
        // Uses the same instance monitor as getProducts when storing a request pointer in the
        // handle.
        synchronized(this)
        {
            // The failure is reported with the caller's own pointer, leaving the stored request
            // untouched.
            if(!m_requestHandle.set(requestPtr))
            {
                nativePurchaseFinished(
                    createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT),
                    null,
                    requestPtr);

                return;
            }

            m_purchaseRequestItemType = itemType;
        }

        final Activity activity = ApplicationContext.getMainActivityInstance();

        if(activity == null)
        {
            long request = m_requestHandle.swap().get();

            m_purchaseRequestItemType = "";

            nativePurchaseFinished(createPlatformError(IAP_RESPONSE_CODE_MAIN_ACTIVITY_NULL), null, request);
        }
        else if(itemType.equals(ITEM_TYPE_SUBS) && !m_subscriptionsSupported)
        {
            long request = m_requestHandle.swap().get();

            m_purchaseRequestItemType = "";

            nativePurchaseFinished(
                createPlatformError(IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED),
                null,
                request);
        }
        else
        {
            try
            {
                Application application = ApplicationContext.getMainApplicationInstance();

                if(application != null)
                {
                    Bundle response = null;

                    // The lock covers only the service call; the returned bundle is handled after
                    // it is released.
                    synchronized(m_billingServiceLock)
                    {
                        if(m_billingService == null)
                        {
                            long request = m_requestHandle.swap().get();

                            m_purchaseRequestItemType = "";

                            nativePurchaseFinished(createPlatformError(IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE), null, request);
                            return;
                        }

                        response = m_billingService.getBuyIntent(IAB_VERSION, application.getPackageName(),
                                    sku, m_purchaseRequestItemType, developerPayload);
                    }

                    int responseCode = getResponseCodeFromBundle(response);

                    if (responseCode == IAP_RESPONSE_CODE_OK)
                    {
                        // The pending intent launches the buy flow, whose result comes back to
                        // onActivityResult tagged with IAB_PURCHASE_REQUEST_CODE.
                        PendingIntent pendingIntent = response.getParcelable(RESPONSE_BUY_INTENT);

                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            IAB_PURCHASE_REQUEST_CODE, new Intent(),
                            0, 0, 0);
                    }
                    else
                    {
                        PlatformError error;

                        // -1 from the bundle reader is reported as code 13, which keeps the
                        // message table lookup in range.
                        if(responseCode == -1)
                        {
                            error = createPlatformError(IAP_RESPONSE_CODE_INVALID_BUNDLE_RESPONSE_CODE);
                        }
                        else
                        {
                            error = createPlatformError(responseCode);
                        }

                        long request = m_requestHandle.swap().get();

                        // This path reports an empty Purchase instead of null.
                        nativePurchaseFinished(error, new Purchase(), request);
                    }             
                }
                else
                {
                    long request = m_requestHandle.swap().get();

                    m_purchaseRequestItemType = "";

                    nativePurchaseFinished(
                        createPlatformError(IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION),
                        null,
                        request);
                }
            }
            catch(IntentSender.SendIntentException e)
            {
                // The handle is read back so the next request can be stored; native code gets no
                // callback for this request, and the exception goes up to the caller.
                m_requestHandle.swap().get();
                m_purchaseRequestItemType = "";
                
                throw e;
            }
            catch(RemoteException e)
            {
                m_requestHandle.swap().get();
                m_purchaseRequestItemType = "";
                
                throw e;
            }
        }
    }

    /**
     * Synchronous: returns null on success or the error. Only in-app purchases can be consumed,
     * and subscriptions get code 18. A RemoteException from the service propagates. The request
     * handle is not used, so this can run while another request is pending.
     */
    public PlatformError consumePurchase(Purchase purchase) throws RemoteException
    {
        PlatformError result = null;

        if(!purchase.m_itemType.equals(ITEM_TYPE_INAPP))
        {
            result = createPlatformError(IAP_RESPONSE_CODE_INVALID_CONSUMPTION);
        }
        else
        {
            final Application application = ApplicationContext.getMainApplicationInstance();

            if(application == null)
            {
                result = createPlatformError(IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION);
            }
            else
            {
                String purchaseToken = purchase.getPurchaseToken();
                // A null token and an empty token both give code 19.
                if(purchaseToken != null && !purchaseToken.equals(""))
                {
                    synchronized(m_billingServiceLock)
                    {
                        if(m_billingService == null)
                        {
                            result = createPlatformError(IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE);
                        }
                        else
                        {
                            int responseCode = m_billingService.consumePurchase(IAB_VERSION, application.getPackageName(), purchaseToken);

                            if(responseCode != IAP_RESPONSE_CODE_OK)
                            {
                                // The service's code is used directly as the error code.
                                result = createPlatformError(responseCode);
                            }
                        }
                    }
                }
                else
                {
                    result = createPlatformError(IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN);
                }
            }
        }

        return result;
    }

    /**
     * Stores the request, then queries on a new thread and reports through
     * nativeGetProductsFinished. In-app IDs are queried first, and subscription IDs only if the
     * in-app query returned no error. An empty array skips its query, so two empty arrays report
     * success with no products.
     */
    public void getProducts(final String[] iapProductIds, final String[] subscriptionProductIds, long requestPtr)
    {
        synchronized (this)
        {
            if(!m_requestHandle.set(requestPtr))
            {
                nativeGetProductsFinished(
                    createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT),
                    null,
                    requestPtr);

                return;
            }
        }

        new Thread(new Runnable() {

            public void run()
            {
                PlatformError error = null;

                ArrayList<Product> products = new ArrayList<Product>();

                if (iapProductIds.length > 0)
                {
                    error = getProductDetails(ITEM_TYPE_INAPP, iapProductIds, products);
                }
                
                if (error == null && subscriptionProductIds.length > 0)
                {
                    error = getProductDetails(ITEM_TYPE_SUBS, subscriptionProductIds, products);
                }

                // Read back on the worker thread just before reporting, so the next request can be
                // stored.
                long requestPtr = m_requestHandle.swap().get();

                // Products collected before a failure are passed along with the error.
                nativeGetProductsFinished(error, products.toArray(new Product[products.size()]), requestPtr);
            }
        }).start();
    }

    /**
     * Appends parsed products to results and returns null or the first error, stopping at the
     * first failing batch while keeping products already added. With 45 IDs the loop makes three
     * calls, for indexes 0–19, 20–39 and 40–44.
     */
    private PlatformError getProductDetails(
        final String      itemType,
        final String[]    productsToQuery,
        final ArrayList<Product>     results)
    {
        PlatformError error = null;

        final Application application = ApplicationContext.getMainApplicationInstance();

        if(application == null)
        {
            error = createPlatformError(IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION);
        }
        else
        {
            // Copied into a list so that subList can cut it into batches.
            ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(productsToQuery));
            
            int fromIndex = 0; // Index of the first element, inclusive.
            int toIndex = 0; // Index of the last element, exclusive.
            
            while (fromIndex < skuList.size())
            {
                toIndex = fromIndex + MAX_NUMBER_SKU_DETAILS_PER_REQUEST;
                // Clamps the last batch, e.g. fromIndex 40 of 45 gives toIndex 45 instead of 60.
                if (toIndex > skuList.size())
                {
                    toIndex = skuList.size();
                }
            
                // Copied because subList returns a view and putStringArrayList needs an ArrayList.
                ArrayList<String> subSkuList = new ArrayList<String>(skuList.subList(fromIndex, toIndex));
            
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, subSkuList);
            
                try
                {
                    Bundle skuDetails = null;
            
                    synchronized(m_billingServiceLock)
                    {
                        if(m_billingService == null)
                        {
                            error = createPlatformError(IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE);
                            // This break leaves both the synchronized block and the while loop,
                            // releasing the lock.
                            break;
                        }
                        else
                        {
                            skuDetails = m_billingService.getSkuDetails(IAB_VERSION, application.getPackageName(), itemType, querySkus);
                        }
            
                    }
            
                    int responseCode = getResponseCodeFromBundle(skuDetails);
                    // Needs both an OK code and a details list; an OK response without the list
                    // gives code 15.
                    if (skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST) && responseCode == IAP_RESPONSE_CODE_OK)
                    {
                        ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
                        for (String thisResponse : responseList)
                        {
                            Product product = new Product();
                            // Entries that SetProductDetails rejects are dropped without raising
                            // an error.
                            if (product.SetProductDetails(itemType, thisResponse))
                            {
                                results.add(product);
                            }
                        }
                    }
                    else
                    {
                        if (responseCode != IAP_RESPONSE_CODE_OK)
                        {
                            error = createPlatformError(responseCode);
                        }
                        else
                        {
                            error = createPlatformError(IAP_RESPONSE_CODE_BAD_RESPONSE);
                        }
            
                        break;
                    }
                }
                catch (RemoteException remoteException)
                {
                    error = createPlatformError(IAP_RESPONSE_CODE_REMOTE_EXCEPTION, remoteException.getMessage());
                    break;
                }
            
                // Increment values for the next round if needed.
                fromIndex = fromIndex + MAX_NUMBER_SKU_DETAILS_PER_REQUEST;
            }
        }

        return error;
    }

    /**
     * Runs on the calling thread without the request handle and reports in-app and then
     * subscription purchases in one callback. If either lookup throws RemoteException or
     * JSONException, the exception propagates and no callback is made.
     */
    public void getPurchases(
        long requestPtr) throws RemoteException, JSONException
    {
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();

        // Subscriptions are read only when the in-app lookup returned no error.
        PlatformError error = _getPurchases(ITEM_TYPE_INAPP, purchases);

        if(error == null)
        {
            error = _getPurchases(ITEM_TYPE_SUBS, purchases);
        }

        nativeGetPurchasesFinished(error, purchases.toArray(new Purchase[purchases.size()]), requestPtr);
    }

    /**
     * Appends purchases of itemType to owned and returns null or the first error. A missing
     * service gives code 3 here, where the other lookups use code 11.
     */
    private PlatformError _getPurchases(
        final String                itemType,
        final ArrayList<Purchase>   owned) throws RemoteException, JSONException
    {
        PlatformError error = null;

        final Application application = ApplicationContext.getMainApplicationInstance();
    
        if(application == null)
        {
            error = createPlatformError(IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION);
        }
        else
        {
            // Never read from the response, so the loop runs once.
            String continuation = null;
    
            do
            {
                Bundle purchaseList = null;
    
                synchronized(m_billingServiceLock)
                {
                    if(m_billingService == null)
                    {
                        error = createPlatformError(IAP_RESPONSE_CODE_BILLING_UNAVAILABLE);
                        break;
                    }
                    else
                    {
                        // A null continuation token requests the first page of purchases.
                        purchaseList = m_billingService.getPurchases(IAB_VERSION, application.getPackageName(), itemType, null);
                    }

                }
    
                int responseCode = getResponseCodeFromBundle(purchaseList);
    
                if (responseCode != IAP_RESPONSE_CODE_OK)
                {
                    error = createPlatformError(responseCode);
                    break;
                }
    
                // All three lists must be present, otherwise code 15 is returned.
                if (!purchaseList.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !purchaseList.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !purchaseList.containsKey(RESPONSE_INAPP_SIGNATURE_LIST))
                {
                    error = createPlatformError(IAP_RESPONSE_CODE_BAD_RESPONSE);
                    break;
                }
    
    
                ArrayList<String> purchaseDataList = purchaseList.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = purchaseList.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
    
                // Purchase data and signatures are paired by index; the item list is only checked
                // for presence.
                for (int i = 0; i < purchaseDataList.size(); ++ i)
                {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatures.get(i);
    
                    // The Purchase constructor can throw JSONException, which propagates out
                    // through getPurchases; purchases added earlier stay in owned.
                    owned.add(new Purchase(itemType, purchaseData, signature));
                }
    
            } while(!TextUtils.isEmpty(continuation));
        }

        return error;
    }


    /**
     * Called for every activity result and handles only the buy flow's request code. Each handled
     * path reads the handle back and reports once through nativePurchaseFinished.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent)
    {
        if (requestCode != IAB_PURCHASE_REQUEST_CODE)
        {
            return;
        }

        // No purchase can be in flight before init has been requested, so this is reported as code
        // 14.
        if(!m_startupRequested)
        {
            long request = m_requestHandle.swap().get();
            
            nativePurchaseFinished(
                createPlatformError(IAP_RESPONSE_CODE_INIT_NOT_REQUESTED, "onActivityResult called but init not requested"),
                null,
                request);
        }
        else if (intent == null)
        {
            long request = m_requestHandle.swap().get();
            
            nativePurchaseFinished(createPlatformError(IAP_RESPONSE_CODE_BAD_RESPONSE), null, request);
        }
        else
        {
            int responseCode = getResponseCodeFromIntent(intent);
            String purchaseData = intent.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = intent.getStringExtra(RESPONSE_INAPP_SIGNATURE);
    
            PlatformError error = null;
            Purchase purchase = new Purchase();
    
            // Success needs both RESULT_OK and an OK response code; the Purchase is built from the
            // data, the signature and the item type stored by doPurchase.
            if (resultCode == Activity.RESULT_OK && responseCode == IAP_RESPONSE_CODE_OK)
            {
                if(purchaseData != null && dataSignature != null)
                {
                    try
                    {
                        purchase = new Purchase(m_purchaseRequestItemType, purchaseData, dataSignature);
                    }
                    catch(JSONException e)
                    {
                        error = createPlatformError(IAP_RESPONSE_CODE_JSON_EXCEPTION_PARSING_PURCHASE_DATA, e.getMessage());
                    }
    
                }
                else
                {
                    error = createPlatformError(IAP_RESPONSE_CODE_NULL_DATA_RESPONSE_FOR_PURCHASE);
                }
            }
            else
            {
                // A cancel result takes precedence over the response code; otherwise the intent's
                // code becomes the error, e.g. RESULT_OK with code 7 gives "Item Already Owned".
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    error = createPlatformError(IAP_RESPONSE_CODE_USER_CANCELED);
                }
                else
                {
                    error = createPlatformError(responseCode);
                }
            }
    
            // The pointer stored by doPurchase is read back only now, so no new request can be
            // stored while the buy flow is open.
            long request = m_requestHandle.swap().get();
    
            nativePurchaseFinished(error, purchase, request);
        }
    }
}
