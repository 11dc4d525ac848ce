/*
 * Turns a JSON object keyed by region into ActuQuestion objects, one per key, each holding its
 * ActuAnswer list and answer URL. Each parseJSON call clears and refills the same list instance,
 * so a reference taken earlier from getActuQuestions sees the new content.
 */
package fr.telrobex.regionsoutremer.backend.parser;

import fr.telrobex.regionsoutremer.backend.model.ActuAnswer;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Parser of questions
 *
 */
public class ActuQuestionsParser implements FranceBaseParser{

	/**************/
	/** Constant **/
    /************/
	
	//Parameters
	private static String QUESTIONS = "questions";
	private static String ID_ANSWER = "id_answer";
	private static String ID_QUESTION = "id_question";
	private static String POSSIBLE_ANSWER = "possible_answer";
	private static String URL_ANSWER = "url_answer";
	private static String TEXT = "text";
	private static String ANSWER = "answer";
	
	
	/***************/
	/** Variables **/
	/***************/    
	
	private ArrayList<ActuQuestion> actuQuestions;
	
	
	
	/*******************/
	/** Constructeur  **/
	/*****************/ 
	
	public ActuQuestionsParser()
	{
		
		actuQuestions = new ArrayList<ActuQuestion>();
		
	}

	
	/*************/
	/** Methods **/
	/***********/	
	
	@Override
	public void parseJSON(String key, String response) throws JSONException
	{
		
		String region;
		ActuQuestion aQuestion;
		JSONObject jsonObject = new JSONObject(response);		
		// Because the list is cleared first, a JSONException thrown midway leaves only the regions
		// parsed before the failure.
		actuQuestions.clear();
		
		for(final Iterator<String> keys = jsonObject.keys() ; keys.hasNext() ; )
		{
			region = keys.next();
			JSONObject questionJSON = jsonObject.getJSONObject(region);
			aQuestion =  new ActuQuestion();
			
			aQuestion.region = region;
			aQuestion.idQuestion = questionJSON.getInt(ID_QUESTION);
			// The question text comes from the questions key, and id_question must be an integer
			// or getInt throws.
			aQuestion.question = questionJSON.getString(QUESTIONS);
			
			JSONArray answer = questionJSON.getJSONArray(POSSIBLE_ANSWER);
			
			for(int i = 0 ; i < answer.length() ; i++)
			{
				JSONObject answerJSON = answer.getJSONObject(i);
				
				String id_answer = answerJSON.getString(ID_ANSWER);
				String text = answerJSON.getString(TEXT);
				// The answer flag is read as an int rather than a boolean and is passed unchanged
				// to ActuAnswer.
				int boolerAnswer = answerJSON.getInt(ANSWER);
				
				ActuAnswer answerQuestion = new ActuAnswer(id_answer, text, boolerAnswer);			
				aQuestion.answers.add(answerQuestion);
			}
			
			// url_answer is read after the answers, so if it is missing the exception comes after
			// that question's answers were built, and the question is never added.
			aQuestion.urlAnswer = questionJSON.getString(URL_ANSWER);
			
			actuQuestions.add(aQuestion);			
		}

	}
	
	public ArrayList<ActuQuestion> getActuQuestions()
	{
		return actuQuestions;
	}

}
