// Stand-in for the Facebook SDK's GameRequestContent: a game request's message, data, filter and
// recipients.
package com.facebook.share.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a game request's fields, with the recipient ids copied at build, and writes them as JSON
 * for this stub's dialog through toRequest, which the SDK's class does not have.
 */
public final class GameRequestContent
{
	public enum Filters
	{
		APP_USERS,
		APP_NON_USERS,
	}

	private final String m_message;
	private final String m_data;
	private final Filters m_filters;
	private final List<String> m_recipients;

	private GameRequestContent(Builder builder)
	{
		m_message = builder.m_message;
		m_data = builder.m_data;
		m_filters = builder.m_filters;
		m_recipients = new ArrayList<String>(builder.m_recipients);
	}

	/** The request as the stand-in's Graph stores it: {"message", "data", "filters", "to": [ids]}. */
	public JSONObject toRequest() throws JSONException
	{
		return new JSONObject().put("message", m_message).put("data", m_data)
				.put("filters", m_filters != null ? m_filters.name() : null).put("to", new JSONArray(m_recipients));
	}

	public static final class Builder
	{
		private String m_message;
		private String m_data;
		private Filters m_filters;
		private final List<String> m_recipients = new ArrayList<String>();

		public Builder setMessage(String message)
		{
			m_message = message;
			return this;
		}

		public Builder setData(String data)
		{
			m_data = data;
			return this;
		}

		public Builder setFilters(Filters filters)
		{
			m_filters = filters;
			return this;
		}

		public Builder setTo(String to)
		{
			m_recipients.clear();
			m_recipients.add(to);
			return this;
		}

		public Builder setRecipients(List<String> recipients)
		{
			m_recipients.clear();
			m_recipients.addAll(recipients);
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent(this);
		}
	}
}
