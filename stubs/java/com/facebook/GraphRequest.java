// Stand-in for the Facebook SDK's GraphRequest: the Graph is the JSON documents of a folder that a
// run supplies, named by the setting stub.facebook.graph (default stubs/data/facebook, the start's
// sample), one document a path ("me" is me.json, "/123/picture" is 123/picture.json). GET answers
// the path's document (only the asked "fields" of it, or of each of its "data" entries, when asked);
// POST stores {"data":[posted]} as the path's document and DELETE removes it, both for the rest of
// the process; a path with no document answers a Graph error, and so does a "me" path without a
// token. A document's "paging"/"next" names the path of its next page. Callbacks run on the main
// thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback
	{
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	/** Documents posted (JSONObject) or deleted (null) in this process, by path. */
	private static final Map<String, JSONObject> s_changes = new HashMap<String, JSONObject>();
	private static long s_lastId = 0;

	private final AccessToken m_accessToken;
	private final String m_graphPath;
	private final JSONObject m_graphObject;
	private HttpMethod m_httpMethod;
	private Bundle m_parameters = new Bundle();
	private Callback m_callback;

	GraphRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, HttpMethod httpMethod, Callback callback)
	{
		m_accessToken = accessToken;
		m_graphPath = graphPath;
		m_graphObject = graphObject;
		m_httpMethod = httpMethod;
		m_callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback)
	{
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback()
		{
			public void onCompleted(GraphResponse response)
			{
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback)
	{
		return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback()
		{
			public void onCompleted(GraphResponse response)
			{
				JSONObject json = response.getJSONObject();
				callback.onCompleted(json != null ? json.optJSONArray("data") : null, response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback)
	{
		return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
	}

	public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback)
	{
		return new GraphRequest(accessToken, graphPath, graphObject, HttpMethod.POST, callback);
	}

	public void setParameters(Bundle parameters)
	{
		m_parameters = parameters != null ? new Bundle(parameters) : new Bundle();
	}

	public void setHttpMethod(HttpMethod httpMethod)
	{
		m_httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
	}

	public void setCallback(Callback callback)
	{
		m_callback = callback;
	}

	/** Answers the requests in order on a thread of their own. */
	public static void executeBatchAsync(final GraphRequest... requests)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				for (GraphRequest request : requests)
					request.answer();
			}
		}, "GraphRequest").start();
	}

	public void executeAsync()
	{
		executeBatchAsync(this);
	}

	private void answer()
	{
		final GraphResponse response = execute();
		System.out.println("GraphRequest: " + m_httpMethod + " " + m_graphPath + " -> "
				+ (response.getError() != null ? response.getError() : response.getJSONObject()));
		if (m_callback == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				m_callback.onCompleted(response);
			}
		});
	}

	private GraphResponse execute()
	{
		String path = m_graphPath.replaceAll("^/+|/+$", "");
		if ((path.equals("me") || path.startsWith("me/")) && m_accessToken == null)
			return new GraphResponse(this, null, new FacebookRequestError("An active access token must be used to query " + m_graphPath));
		try
		{
			synchronized (s_changes)
			{
				JSONObject document = document(path);
				switch (m_httpMethod)
				{
				case POST:
					s_changes.put(path, new JSONObject().put("data", new JSONArray().put(m_graphObject != null ? m_graphObject : new JSONObject())));
					return new GraphResponse(this, new JSONObject().put("success", true).put("id", Long.toString(++s_lastId)), null);
				case DELETE:
					if (document == null)
						break;
					s_changes.put(path, null);
					return new GraphResponse(this, new JSONObject().put("success", true), null);
				default:
					if (document == null)
						break;
					return new GraphResponse(this, select(document, m_parameters.getString("fields")), null);
				}
			}
			return new GraphResponse(this, null, new FacebookRequestError("No Graph document for " + m_graphPath));
		}
		catch (Exception e)
		{
			return new GraphResponse(this, null, new FacebookRequestError(m_graphPath + ": " + e));
		}
	}

	/** The path's document: what this process posted or deleted, else the supplied file. */
	private static JSONObject document(String path) throws Exception
	{
		if (s_changes.containsKey(path))
			return s_changes.get(path);
		String folder = System.getProperty("stub.facebook.graph", "stubs/data/facebook");
		File file = new File(folder, path + ".json");
		if (!file.isFile())
			return null;
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** The document with only the asked fields, of each "data" entry when it has a list. */
	private static JSONObject select(JSONObject document, String fields) throws JSONException
	{
		if (fields == null || fields.isEmpty())
			return document;
		Set<String> keep = new HashSet<String>(Arrays.asList(fields.split(",")));
		JSONArray data = document.optJSONArray("data");
		if (data == null)
			return only(document, keep);
		JSONArray selected = new JSONArray();
		for (int i = 0; i < data.length(); i++)
			selected.put(only(data.getJSONObject(i), keep));
		JSONObject answer = new JSONObject(document.toString());
		return answer.put("data", selected);
	}

	private static JSONObject only(JSONObject object, Set<String> keep) throws JSONException
	{
		JSONObject answer = new JSONObject();
		for (Iterator<String> keys = object.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			if (keep.contains(key))
				answer.put(key, object.get(key));
		}
		return answer;
	}

	/** The request for the page named by a "paging"/"next" path of this request's answer. */
	GraphRequest nextPage(String nextPath)
	{
		GraphRequest next = new GraphRequest(m_accessToken, nextPath, null, HttpMethod.GET, null);
		next.m_parameters = new Bundle(m_parameters);
		return next;
	}
}
