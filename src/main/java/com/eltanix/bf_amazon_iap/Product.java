/*
 * Snapshot of an Amazon in-app catalog product, copying its type, SKU, price, description and
 * title into string fields read through getters.
 */
package com.eltanix.bf_amazon_iap;

class Product
{
	public Product( com.amazon.device.iap.model.Product product )
	{
		// The product type enum is kept as its toString() text, so callers compare plain strings.
		m_itemType = product.getProductType().toString();
		// The SKU is exposed as the product ID.
		m_productId = product.getSku();
		m_price = product.getPrice();
		m_description = product.getDescription();
		m_title = product.getTitle();
	}
	
	// Accessors
	public String		getProductId()	{ return m_productId; }
	public String		getItemType()	{ return m_itemType; }
	public String		getPrice()		{ return m_price; }
	public String		getTitle()		{ return m_title; }
	public String		getDescription(){ return m_description; }
	
	private String m_productId;
	private String m_itemType;
	private String m_price;
	private String m_description;
	private String m_title;
}
