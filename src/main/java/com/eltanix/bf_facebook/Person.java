/*
 * Builds a person from a JSON object with an id and a name, fills in first and last names, and
 * builds profile picture URLs from the id.
 */
package com.eltanix.bf_facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class Person
{
	public static final String nameKey = "name";
	public static final String personIdKey = "id";
	public static final String firstNameKey = "first_name";
	public static final String lastNameKey = "last_name";

	protected String m_name;
	protected String m_id;
	protected String m_firstName;
	protected String m_lastName;

	public enum BFSPhotoSize
	{
		SmallPhoto,
		SquarePhoto,
		NormalPhoto,
		LargePhoto,
	}

	public Person(JSONObject jsonObject) throws JSONException
	{
		m_name = jsonObject.getString(nameKey);
		m_id = jsonObject.getString(personIdKey);
		// Without first_name the name is split on single spaces, and only the first two pieces are
		// kept: "A B C" gives first "A" and last "B", and a lone space gives both as empty because
		// split drops trailing empty strings.
		if (!jsonObject.has(firstNameKey))
		{
			String[] splitName = jsonObject.getString(nameKey).split(" ");
			if (splitName.length > 0)
				m_firstName = splitName[0];
			else
				m_firstName = "";
			if (splitName.length > 1)
				m_lastName = splitName[1];
			else
				m_lastName = "";
		}
		else
		{
			// If first_name is present, last_name must also be present, or getString throws
			// JSONException.
			m_firstName = jsonObject.getString(firstNameKey);
			m_lastName = jsonObject.getString(lastNameKey);
		}
	}

	public String getId()
	{
		return m_id;
	}

	public String getName()
	{
		return m_name;
	}

	public String getFirstName()
	{
		return m_firstName;
	}

	public String getLastName()
	{
		return m_lastName;
	}

	public String getPhotoURL(BFSPhotoSize photoSize)
	{
		// The default "normal" also holds for any size the switch does not match.
		String sizeString = "normal";

		switch (photoSize)
		{
			case LargePhoto:
				sizeString = "large";
				break;
			case SmallPhoto:
				sizeString = "small";
				break;
			case SquarePhoto:
				sizeString = "square";
				break;
			case NormalPhoto:
				sizeString = "normal";
				break;
		}
		
		return "https://graph.facebook.com/" + m_id + "/picture?type=" + sizeString;
	}
	
	public String getPhotoURL(int width, int height)
	{
		// Asks for a picture of the given pixel size, with no named size type.
		return "https://graph.facebook.com/" + m_id + "/picture?width=" + width + "&height=" + height;
	}
}
