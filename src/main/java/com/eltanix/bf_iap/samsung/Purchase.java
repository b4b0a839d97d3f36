/*
 * Holds the identifying fields of one purchase, copied at construction either from a Samsung inbox
 * entry or from a purchase result, and read back through getters.
 */
package com.eltanix.bf_iap.samsung;

import com.samsung.android.sdk.iap.lib.vo.InboxVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

class Purchase 
{
	/**
	 * Stays empty when built from a PurchaseVo, since only the InboxVo constructor sets the type.
	 */
	private String m_type 			= "";
	private String m_id;
	private String m_paymentId;
	private String m_purchaseId;
	private String m_purchaseDate;		
	
	public Purchase(InboxVo inboxProductVo)
	{
		m_type 			= inboxProductVo.getType();
		m_id 			= inboxProductVo.getItemId();
		m_paymentId 	= inboxProductVo.getPaymentId();
		m_purchaseId	= inboxProductVo.getPurchaseId();
		m_purchaseDate	= inboxProductVo.getPurchaseDate();
	}
	
	public Purchase(PurchaseVo purchaseVo)
	{
		m_id 			= purchaseVo.getItemId();
		m_paymentId 	= purchaseVo.getPaymentId();
		m_purchaseId	= purchaseVo.getPurchaseId();
		m_purchaseDate	= purchaseVo.getPurchaseDate();
	}
	
	public String getType()
	{
		return m_type;
	}
	
	public String getId()
	{
		return m_id;
	}
	
	public String getPaymentId()
	{
		return m_paymentId;
	}
	
	public String getPurchaseId()
	{
		return m_purchaseId;
	}
	
	public String getPurchaseDate()
	{
		return m_purchaseDate;
		
	}
}
