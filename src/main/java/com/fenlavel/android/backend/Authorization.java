package com.fenlavel.android.backend;

import android.util.Base64;

public class Authorization
{
	private String _authType="";
	private String _loginName="";
	private String _password="";
	private String _accessToken="";

	public Authorization(String authType)
	{
		this._authType=authType;
	}

	public void setCredentials(String loginname,String password)
	{
		this._loginName=loginname;
		this._password=password;
	}
	public void setAccessToken(String accessToken)
	{
		this._accessToken=accessToken;
	}
	/**
	 * Returns null for any auth type other than "Basic" or "Bearer". Basic encodes
	 * "login:password" as standard Base64 with no line breaks.
	 */
	public String getAuthorizationString()
	{
		String authString=null;
		switch (_authType)
		{
			case "Basic":
				authString="Basic " + Base64.encodeToString((_loginName + ":" + _password).getBytes(), Base64.NO_WRAP);
				break;
			case "Bearer":
				authString="Bearer " + this._accessToken;
				break;
		}
		return authString;
	}

}
