/*
 * A VolleyError subtype that carries only a message, so it can be passed wherever Volley expects a
 * VolleyError.
 */
package fr.telrobex.regionsoutremer.backend.exception.disqus;

import com.android.volley.VolleyError;

public class ThreadDisqusException extends VolleyError{

	public ThreadDisqusException(String exceptionMessage){
		super(exceptionMessage);
	}
}
