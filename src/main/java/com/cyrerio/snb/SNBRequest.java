/*
 * Carries a namespace and named parameters between Java and the engine. The namespace picks the
 * listener, and toString gives the parameters as JSON text. Putting a name again replaces its
 * value.
 */
package com.cyrerio.snb;

import org.json.JSONException;
import org.json.JSONObject;

public class SNBRequest
{
	private final String sNamespace;
	private final JSONObject parameters = new JSONObject();

	public SNBRequest(String sNamespace)
	{
		this.sNamespace = sNamespace;
	}

	public String getNamespace()
	{
		return sNamespace;
	}

	public void addParameter(String sName, String sValue) throws JSONException
	{
		parameters.put(sName, sValue);
	}

	public void addParameter(String sName, double nValue) throws JSONException
	{
		parameters.put(sName, nValue);
	}

	public void addParameter(String sName, boolean bValue) throws JSONException
	{
		parameters.put(sName, bValue);
	}

	public String getStringParameter(String sName) throws JSONException
	{
		// Throws JSONException when the name is absent.
		return parameters.getString(sName);
	}

	// The parameters as JSON text.
	@Override
	public String toString()
	{
		return parameters.toString();
	}
}
