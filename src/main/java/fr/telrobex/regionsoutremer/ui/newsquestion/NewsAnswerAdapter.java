/*
 * Shows the answers of a question as lines with a checkbox each; checking a box passes that answer
 * to the listener given at construction, which NewsQuestionFragment uses to post the vote. Rows
 * are recycled through a holder kept in the view tag.
 */
package fr.telrobex.regionsoutremer.ui.newsquestion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.ActuAnswer;

import java.util.List;

public class NewsAnswerAdapter extends BaseAdapter {

    private List<ActuAnswer> answers;

    private Response.Listener<ActuAnswer> listener;

    public NewsAnswerAdapter(List<ActuAnswer> answers, Response.Listener<ActuAnswer> listener) {
        this.answers = answers;
        this.listener = listener;
    }

	public int getCount() {
		return answers.size();
	}
	
	/**
	 * Reads straight from the list, so a position outside answers throws rather than returning
	 * null.
	 */
	public ActuAnswer getItem(int position) {
		return answers.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.news_answer_line, null);
			vh = new ViewHolder();
			vh.txtText = (TextView)convertView.findViewById(R.id.actu_answer_text);
            vh.chk = (CheckBox)convertView.findViewById(R.id.actu_answer_choice);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ActuAnswer answer = getItem(position);
		if (answer != null) {
			vh.txtText.setText(answer.text);
            // The box is cleared before the new listener is set, so on a recycled row the reset
            // reaches the previous row's listener with false, which it ignores, instead of posting
            // the new answer.
            vh.chk.setChecked(false);
            vh.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        listener.onResponse(answer);
                    }
                }
            });
		}
		return convertView;
	}

    private static class ViewHolder {
        TextView txtText;
        CheckBox chk;
    }
	
}
