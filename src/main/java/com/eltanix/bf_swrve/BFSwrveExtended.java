package com.eltanix.bf_swrve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.swrve.sdk.SwrveHelper;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.SwrveSDKBase;
import com.swrve.sdk.config.SwrveConfig;

import java.lang.reflect.Field;

public class BFSwrveExtended {
    public static void setPushToken(String pushToken, String pushTokenType) {
        // Only a non-null token of type "google" is applied; any other type is ignored.
        if (pushToken != null && pushTokenType != null && "google".equals(pushTokenType)) {
            SwrveConfig swrveConfig = SwrveSDK.getConfig();

            // A placeholder sender id is set only for the duration of setRegistrationId().
            swrveConfig.setSenderId("invalid");

            SwrveSDK.setRegistrationId(pushToken);

            // Restored to null, matching the value getSwrveConfig sets.
            swrveConfig.setSenderId(null);
        }
    }

    /**
     * BFSwrveExtended::processSwrveIntent function.
     * Method to check an intent for an incoming Swrve push notification payload and report
     * the push engagement to the Swrve SDK.
     * @param activity The activity instance.
     * @param intent The intent to process.
     */
    public static void processSwrveIntent(Activity activity, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            Bundle swrveNotificationBundle = bundle.getBundle("notification");
            if (swrveNotificationBundle != null) {
                String id = null;
                // The id is read with toString so that a non-String value under "_p" is also
                // accepted.
                Object valueObject = swrveNotificationBundle.get("_p");
                if (valueObject != null) {
                    id = valueObject.toString();
                }

                // A missing or empty "_p" means no engagement event is sent.
                if (!SwrveHelper.isNullOrEmpty(id)) {
                    SwrveConfig swrveConfig = SwrveSDK.getConfig();

                    // A placeholder sender id is set only for the duration of sendPushEngagedEvent().
                    swrveConfig.setSenderId("invalid");

                    SwrveSDK.sendPushEngagedEvent(activity, id);

                    swrveConfig.setSenderId(null);
                }
            }
        }
    }

    /**
     * BFSwrveExtended::removeSwrveSDKSingletonInstance function.
     * Method to remove the singleton instance of the Swrve SDK that ensures only one reference
     * to the instance can exist during a session.
     * @throws Exception An exception is thrown if there is a problem removing the SwrveSDK instance
     * reference.
     */
    public static void removeSwrveSDKSingletonInstance() throws Exception {
        removeSingleton(SwrveSDKBase.class, "instance");
    }

    /**
     * BFSwrveExtended::removeSingleton function.
     * Method to nullify a static field in the target class.
     * @param targetClass The class containing the target field.
     * @param fieldName The name of the field to null.
     * @throws Exception An exception is thrown if a reflection error occurs.
     */
    public static void removeSingleton(Class targetClass, String fieldName) throws Exception {
        Field singleInstanceField = targetClass.getDeclaredField(fieldName);
        // Needed to write a field that is not public.
        singleInstanceField.setAccessible(true);
        // The null target works only for a static field. A missing field throws
        // NoSuchFieldException, which endCurrentSession turns into error 3.
        singleInstanceField.set(null, null);
    }
}
