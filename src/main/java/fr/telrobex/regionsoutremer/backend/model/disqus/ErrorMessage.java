/*
 * Pairs a numeric code with its response text; both are boxed, and the empty constructor leaves
 * them null.
 */
package fr.telrobex.regionsoutremer.backend.model.disqus;

/**
 * 
 * Error model
 *
 */
public class ErrorMessage {
    public Integer code;
    public String response;

    public ErrorMessage(Integer code, String response){
        this.code = code;
        this.response = response;
    }

    public ErrorMessage(){
        this.code = null;
        this.response = null;
    }
}
