// Stand-in for the Facebook SDK's GraphResponse: the stand-in Graph's answer to one request, a
// document or an error, and the request for the next page when the document names one.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	public enum PagingDirection
	{
		NEXT,
	}

	private final GraphRequest m_request;
	private final JSONObject m_json;
	private final FacebookRequestError m_error;

	GraphResponse(GraphRequest request, JSONObject json, FacebookRequestError error)
	{
		m_request = request;
		m_json = json;
		m_error = error;
	}

	public FacebookRequestError getError()
	{
		return m_error;
	}

	public JSONObject getJSONObject()
	{
		return m_json;
	}

	public GraphRequest getRequestForPagedResults(PagingDirection direction)
	{
		JSONObject paging = m_json != null ? m_json.optJSONObject("paging") : null;
		String next = paging != null ? paging.optString("next", "") : "";
		return direction == PagingDirection.NEXT && !next.isEmpty() ? m_request.nextPage(next) : null;
	}
}
