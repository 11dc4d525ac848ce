/*
 * Shows each answer with its share of the votes as a percentage label and a progress bar out of
 * 100. The answer whose id equals selectedId counts one extra vote, standing for a vote just cast
 * that the counts may not hold yet; the total given by the caller is expected to include that
 * vote.
 */
package fr.telrobex.regionsoutremer.ui.newsquestion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.telrobex.regionsoutremer.FranceMasterApplication;
import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.model.ActuAnswer;

import java.util.List;

public class NewsAnswerResponseAdapter extends BaseAdapter {

    private List<ActuAnswer> answers;

    private String selectedId;

    private int total;

    public NewsAnswerResponseAdapter(List<ActuAnswer> answers, String selectedId, int total) {
        this.answers = answers;
        this.selectedId = selectedId;
        this.total = total;
    }

    /**
     * Without a selection no answer gets the extra vote.
     */
    public NewsAnswerResponseAdapter(List<ActuAnswer> answers, int total) {
        this(answers, null, total);
    }

    public int getCount() {
        return answers.size();
    }

    public ActuAnswer getItem(int position) {
        return answers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(FranceMasterApplication.getContext()).inflate(R.layout.news_answer_response_line, null);
            vh = new ViewHolder();
            vh.txtText = (TextView)convertView.findViewById(R.id.actu_answer_text);
            vh.txtPart = (TextView)convertView.findViewById(R.id.actu_answer_part);
            vh.pbPart = (ProgressBar)convertView.findViewById(R.id.actu_answer_progress);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ActuAnswer answer = getItem(position);
        if (answer != null) {
            vh.txtText.setText(answer.text);
            boolean selected = false;
            if (selectedId != null) {
                selected = answer.idAnswer.equals(selectedId);
            }
            // The share is truncated, not rounded: 5 votes plus the extra one out of 11 gives 6/11
            // × 100 = 54.5, shown as 54%. Because of truncation the shares can sum to less than
            // 100.
            int part = (int)(((float)(answer.answer + (selected ? 1 : 0)) / total) * 100);
            vh.txtPart.setText(part + "%");
            vh.pbPart.setMax(100);
            vh.pbPart.setProgress(part);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView txtText;
        TextView txtPart;
        ProgressBar pbPart;
    }

}
