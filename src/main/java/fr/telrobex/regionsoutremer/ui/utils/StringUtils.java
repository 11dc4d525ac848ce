package fr.telrobex.regionsoutremer.ui.utils;

import java.util.Locale;

/**
 * Set of functions for string handling
 *
 */
public class StringUtils {
	/**
	 * Formats a string to make it acceptable for AT-Internet logging
	 * 
	 * @param baseString Original string
	 * @return Formatted string
	 */
	public static String formatATInternetString(String baseString) {
		StringBuilder sb = new StringBuilder();
		String separator = "-";

		// Hyphens count as spaces. Each word keeps only ASCII letters, digits and underscores, is
		// lowercased, and the words are joined with "-". "Saint-Denis (Nord)" gives
		// "saint-denis-nord"; two spaces in a row give "--".
		String[] array = baseString.replace('-', ' ').split(" ");

		for (int i = 0; i < array.length; i++) {
			String value = array[i].replaceAll("\\W", "").toLowerCase(Locale.FRANCE);

			sb.append(value);
			if (i != array.length - 1) {
				sb.append(separator);
			}
		}

		return sb.toString();
	}
	
	/**
	 * Safe conversion from a string to int
	 * 
	 * @param baseString String to convert
	 * @param defaultValue Default value used if the conversion has failed
	 * @return int converted
	 */
    public static int parseInt(String baseString, int defaultValue) {
    	int returnValue = defaultValue;
    	
    	try{
    		// Any failure, including null, non-numeric text or overflow such as "2147483648",
    		// yields defaultValue.
    		returnValue = Integer.parseInt(baseString);
    	}
    	catch (Exception e) {
		}
    	
    	return returnValue;
    }
}
