/*
 * Holds one question with its answer choices, the region it belongs to and a URL for answers. The
 * three constructors differ only in how the answers and defaults are set up. toString renders
 * every field plus each answer's own multi-line text.
 */
package fr.telrobex.regionsoutremer.backend.model;

import java.util.ArrayList;
import java.util.Iterator;

public class ActuQuestion {

	public String region;
	public Integer idQuestion;
	public String question;
	public ArrayList<ActuAnswer> answers;
	public String urlAnswer;
	
	public ActuQuestion(String region, int idQuestion, String question, ArrayList<ActuAnswer> answers, String urlAnswer){
		this.region = region;
		this.idQuestion = idQuestion;
		this.question = question;
		// Keeps the caller's list itself, so later changes to it show here; a null list makes
		// toString throw.
		this.answers = answers;
		this.urlAnswer = urlAnswer;
	}

	public ActuQuestion(String region, int idQuestion, String question, String urlAnswer){

		this.region = region;
		this.idQuestion = idQuestion;
		this.question = question;
		this.answers = new ArrayList<ActuAnswer>();
		this.urlAnswer = urlAnswer;
	}
	
	/**
	 * Strings default to empty rather than null, but the id stays null and prints as null.
	 */
	public ActuQuestion(){
		this.region = "";
		this.idQuestion = null;
		this.question = "";
		this.answers = new ArrayList<ActuAnswer>();
		this.urlAnswer = "";
	}
	
	public String toString(){
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("region : " + this.region + "\n");
		strBuilder.append("id question : " + this.idQuestion + "\n");
		strBuilder.append("question : " + this.question + "\n");
		strBuilder.append("Answers : (");
		for(Iterator<ActuAnswer> it = this.answers.iterator(); it.hasNext();){
			ActuAnswer answer = it.next();
			strBuilder.append(answer + "\n");
		}
		strBuilder.append(") \n");
		strBuilder.append("answer url : " + this.urlAnswer + "\n");
		return (strBuilder.toString());		
	}
}
