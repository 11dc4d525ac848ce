/*
 * Holds one answer choice of an ActuQuestion: an id, display text and a numeric answer value, plus
 * a multi-line debug string.
 */
package fr.telrobex.regionsoutremer.backend.model;

public class ActuAnswer {

	public String idAnswer;
	public String text;
	public Integer answer;
	
	public ActuAnswer (String idAnswer, String text, int answer){	
		this.idAnswer = idAnswer;
		this.text = text;
		this.answer = answer;
	}
	
	/**
	 * Leaves every field null, so toString prints the word null for each.
	 */
	public ActuAnswer(){
		this.idAnswer = null;
		this.text = null;
		this.answer = null;
	}
	
	public String toString(){
		StringBuilder strBuilder = new StringBuilder();
		strBuilder = strBuilder.append("id answer : " + this.idAnswer + "\n");
		strBuilder = strBuilder.append("text : " + this.text + "\n");
		strBuilder = strBuilder.append("answer : " + this.answer + "\n");
		String strResult = strBuilder.toString();
		return (strResult);
	}
}
