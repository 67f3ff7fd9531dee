/*
 * Gives the current time, as a new Date on each call.
 */
package com.fenlavel.android.backend;

import java.util.Date;

public class TimeAgo
{
	private TimeAgo()
	{
	}

	public static Date currentDate()
	{
		return new Date();
	}
}
