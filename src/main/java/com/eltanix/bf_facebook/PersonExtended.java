package com.eltanix.bf_facebook;

import org.json.JSONObject;

/**
 * The logged-in person's fields that Facebook asks for beyond Person's: gender, token_for_business
 * and, when asked, birthday. Each is optional and null when the answer lacks it.
 */
public class PersonExtended
{
	public static final String genderKey = "gender";
	public static final String tokenForBusinessKey = "token_for_business";
	public static final String birthdayKey = "birthday";

	protected String m_gender;
	protected String m_tokenForBusiness;
	protected String m_birthday;

	public PersonExtended(JSONObject jsonObject)
	{
		m_gender = jsonObject.optString(genderKey, null);
		m_tokenForBusiness = jsonObject.optString(tokenForBusinessKey, null);
		m_birthday = jsonObject.optString(birthdayKey, null);
	}

	public String getGender()
	{
		return m_gender;
	}

	public String getTokenForBusiness()
	{
		return m_tokenForBusiness;
	}

	public String getBirthday()
	{
		return m_birthday;
	}
}
