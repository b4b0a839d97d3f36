/*
 * Pairs a user ID with the type, SKU and receipt ID of an Amazon in-app receipt. Both constructors
 * fill those fields through setDataFromReceipt, one from a receipt directly and one from the
 * receipt inside a purchase response.
 */
package com.eltanix.bf_amazon_iap;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;

class Purchase
{
	public Purchase( String user, Receipt receipt )
	{
		this.setDataFromReceipt( receipt );
		m_userId = user;
	}
	
	public Purchase( String user, PurchaseResponse response )
	{
		// Takes the receipt carried by the response, so both constructors store the same kind of
		// data.
		this.setDataFromReceipt( response.getReceipt() );
		m_userId = user;
	}
		
	private void setDataFromReceipt( Receipt receipt )
	{
		m_itemType = receipt.getProductType().toString();
		m_productId = receipt.getSku();
		// The receipt ID serves as the purchase token.
		m_purchaseToken = receipt.getReceiptId();
	}
	
	// Accessors
	public String		getItemType()		{ return m_itemType; }
	public String		getProductId()		{ return m_productId; }
	public String		getPurchaseToken()	{ return m_purchaseToken; }
	public String		getUserId()			{ return m_userId; }
	
	private String m_itemType;
	private String m_productId;
	private String m_purchaseToken;
	private String m_userId;
}
