package com.eltanix.bf_iap.google;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	/**
	 * The empty purchase handed to native with a failure. Its item type is "", not null, since
	 * IAP.consumePurchase reads it.
	 */
	public Purchase()
	{
		m_itemType = "";
	}

	/**
	 * Parses the store's purchase data; the original JSON and its signature are kept for the game
	 * to verify.
	 */
	public Purchase( String itemType, String purchaseJson, String signature ) throws JSONException
	{
		JSONObject purchase = new JSONObject( purchaseJson );
		m_itemType = itemType;
		m_productId = purchase.optString( "productId" );
		m_purchaseToken = purchase.optString( "purchaseToken" );
		m_orderId = purchase.optString( "orderId" );
		m_purchaseTime = purchase.optLong( "purchaseTime" );
		m_purchaseState = purchase.optInt( "purchaseState" );
		m_developerPayload = purchase.optString( "developerPayload" );
		m_originalJson = purchaseJson;
		m_signature = signature;
	}

	// Accessors
	public String		getItemType()			{ return m_itemType; }
	public String		getProductId()			{ return m_productId; }
	public String		getPurchaseToken()		{ return m_purchaseToken; }
	public String		getOrderId()			{ return m_orderId; }
	public long			getPurchaseTime()		{ return m_purchaseTime; }
	public int			getPurchaseState()		{ return m_purchaseState; }
	public String		getDeveloperPayload()	{ return m_developerPayload; }
	public String		getOriginalJson()		{ return m_originalJson; }
	public String		getSignature()			{ return m_signature; }

	String m_itemType;
	private String m_productId;
	private String m_purchaseToken;
	private String m_orderId;
	private long m_purchaseTime;
	private int m_purchaseState;
	private String m_developerPayload;
	private String m_originalJson;
	private String m_signature;
}
