package com.eltanix.bf_iap.google;

import org.json.JSONException;
import org.json.JSONObject;

public class Product
{
	public Product()
	{
	}

	/**
	 * Fills the product from the store's SKU-details JSON. Returns false, and keeps the product
	 * empty, when the JSON can't be parsed or names no product id.
	 */
	public boolean SetProductDetails( String itemType, String skuDetailsJson )
	{
		try
		{
			JSONObject details = new JSONObject( skuDetailsJson );
			m_productId = details.getString( "productId" );
			m_itemType = details.optString( "type", itemType );
			m_price = details.optString( "price" );
			m_title = details.optString( "title" );
			m_description = details.optString( "description" );
			return true;
		}
		catch ( JSONException e )
		{
			return false;
		}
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
