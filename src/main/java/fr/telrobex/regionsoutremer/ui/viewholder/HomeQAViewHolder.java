/*
 * Holds the question line of a Q&A home row; the adapter must call bind(ActuQuestion), because the
 * Item overload leaves the text unchanged.
 */
package fr.telrobex.regionsoutremer.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Item;

public class HomeQAViewHolder extends AbstractViewHolder {

	TextView txtQuestion;

	public HomeQAViewHolder(View v) {
		super(v);
		txtQuestion = (TextView)v.findViewById(R.id.home_qa_question);
	}
	
	public void bind(ActuQuestion question) {
		txtQuestion.setText(question.question);
	}

	@Override
	public void bind(Item object) { }
}
