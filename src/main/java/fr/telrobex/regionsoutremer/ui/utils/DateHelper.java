package fr.telrobex.regionsoutremer.ui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {
	public static Date getStringToDate(String date) {
		// The quoted 'Z' is matched as literal text, so the formatter's time zone is set to UTC
		// explicitly. Returns null when the text cannot be parsed.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			return df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		
		return null;	
	}
		
	public static String getDateToString(Date date) {
		// Same pattern as getStringToDate, so its output can be parsed back.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try {
			return df.format(date);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		
		return null;	
	}

	public static String getDateToString(Date date, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		
		try {
			return df.format(date);
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		
		return null;	
	}
}
