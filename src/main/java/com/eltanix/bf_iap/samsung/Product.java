/*
 * Snapshot of one catalogue item, copying type, id, price, description and name from a Samsung
 * ItemVo at construction and exposing them through getters.
 */
package com.eltanix.bf_iap.samsung;

import com.samsung.android.sdk.iap.lib.vo.ItemVo;

class Product 
{
	private String m_type;
	private String m_id;
	private String m_price;
	private String m_description;
	private String m_name;

	public Product(ItemVo productVo)
	{
		m_type 			= productVo.getType();
		m_id 			= productVo.getItemId();
		// The price is kept as the string ItemVo supplies, not parsed into a number.
		m_price			= productVo.getItemPriceString();
		m_description 	= productVo.getItemDesc();
		m_name			= productVo.getItemName();
	}
	
	public String getType()
	{
		return m_type;
	}
	
	public String getId()
	{
		return m_id;
	}
	
	public String getPrice()
	{
		return m_price;
	}
	
	public String getDescription()
	{
		return m_description;
	}
	
	public String getName()
	{
		return m_name;
	}
}
