// Stand-in for the Facebook SDK's ShareLinkContent: a link to share, with an optional quote.
package com.facebook.share.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareLinkContent extends ShareContent
{
	private final Uri m_contentUrl;
	private final String m_quote;

	private ShareLinkContent(Builder builder)
	{
		m_contentUrl = builder.m_contentUrl;
		m_quote = builder.m_quote;
	}

	/** The link and quote as the stand-in's Graph stores a post: {"link", "quote"}, each when set. */
	public JSONObject toPost() throws JSONException
	{
		JSONObject post = new JSONObject();
		if (m_contentUrl != null)
			post.put("link", m_contentUrl.toString());
		if (m_quote != null)
			post.put("quote", m_quote);
		return post;
	}

	public static final class Builder
	{
		private Uri m_contentUrl;
		private String m_quote;

		public Builder setContentUrl(Uri contentUrl)
		{
			m_contentUrl = contentUrl;
			return this;
		}

		public Builder setQuote(String quote)
		{
			m_quote = quote;
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(this);
		}
	}
}
