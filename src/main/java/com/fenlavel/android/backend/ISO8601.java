/*
 * Turns a backend timestamp into a Date by rewriting it to yyyy-MM-dd'T'HH:mm:ss.SSSZ and parsing
 * strictly, so "2026-12-17T11:38:12+02:00" becomes "2026-12-17T11:38:12.000+0200".
 */
package com.fenlavel.android.backend;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the backend's ISO 8601 times, e.g. "2026-12-17T09:38:12.345Z" or
 * "2026-12-17T11:38:12+02:00".
 */
public class ISO8601
{
	private ISO8601()
	{
	}

	public static Date parse(String iso) throws ParseException
	{
		if (iso == null)
		{
			throw new ParseException("No date", 0);
		}
		String s = iso.trim();
		// "Z" means UTC
		if (s.endsWith("Z"))
		{
			s = s.substring(0, s.length() - 1) + "+0000";
		}
		int t = s.indexOf('T');
		// The last + or - marks the offset; one found before the T is a date hyphen, so text
		// without an offset is rejected.
		int zone = Math.max(s.lastIndexOf('+'), s.lastIndexOf('-'));
		if (t < 0 || zone < t)
		{
			throw new ParseException("No time zone in " + iso, 0);
		}
		String time = s.substring(0, zone);
		// "+02:00" -> "+0200"
		String offset = s.substring(zone).replace(":", "");
		// Milliseconds are optional; any fraction is cut or padded to three digits.
		int dot = time.indexOf('.');
		if (dot < 0)
		{
			time = time + ".000";
		}
		else
		{
			// Pads the fraction with zeros, then keeps three digits: ".5" gives ".500", ".123456"
			// gives ".123".
			time = time.substring(0, dot + 1) + (time.substring(dot + 1) + "000").substring(0, 3);
		}
		String text = time + offset;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		// Checking the end position also rejects text left over after a valid prefix.
		if (date == null || position.getIndex() != text.length())
		{
			throw new ParseException("Unparseable date: " + iso, position.getErrorIndex());
		}
		return date;
	}
}
