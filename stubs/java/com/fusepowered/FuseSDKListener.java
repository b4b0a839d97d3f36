// Stand-in for the Fuse SDK's FuseSDKListener: what the SDK tells the game of its session, ads,
// offers and friends.
package com.fusepowered;

import com.fusepowered.util.Player;

import java.util.ArrayList;
import java.util.Date;

/**
 * The callbacks that the Fuse SDK makes to the game; this stub's FuseSDK calls only
 * sessionStartReceived, adAvailabilityResponse, rewardedAdCompleteWithObject, adFailedToDisplay
 * and adWillClose.
 */
public interface FuseSDKListener
{
	void gameConfigurationReceived();
	void sessionStartReceived();
	void sessionLoginError(FuseError error);
	void accountLoginComplete(int type, String accountId);
	void accountLoginError(String message, FuseError error);
	void didRecieveGCMRegistrationToken(String token);
	void adAvailabilityResponse(boolean available, int responseCode);
	void notificationAction(String action);
	void rewardedAdCompleteWithObject(RewardedInfo rewardInfo);
	void adFailedToDisplay();
	void adDidShow(int adType, int zoneID);
	void adWillClose();
	void notificationWillClose();
	void purchaseVerification(int verified, String transactionId, String originalTransactionID);
	void IAPOfferAcceptedWithObject(IAPOfferInfo offer);
	void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offer);
	void timeUpdated(Date date);
	void friendsListError(FuseError error);
	void friendsListUpdated(ArrayList<Player> friends);
	void friendsMigrated(String oldID, FuseError error);
	void friendRejected(String id, FuseError error);
	void friendAccepted(String id, FuseError error);
	void friendAdded(String id, FuseError error);
	void friendRemoved(String id, FuseError error);
}
