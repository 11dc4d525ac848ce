/*
 * Shows a region's question of the day and lets the user vote on it. onCreate resolves the region
 * from the "region" argument, onCreateView binds the views and starts loadQuestion, whose
 * ObjectStore callback keeps the question in a field and shows either the answer picker
 * (NewsAnswerAdapter) or the results (NewsAnswerResponseAdapter) according to the answer saved in
 * FTVSharedPreference for that question id. The fragment is the picker's listener, so onResponse
 * posts the chosen answer through RequestManager and switches to results on success. Both
 * callbacks rely on the question field set by the load.
 */
package fr.telrobex.regionsoutremer.ui.newsquestion;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.backend.DBManager;
import fr.telrobex.regionsoutremer.backend.ObjectStore;
import fr.telrobex.regionsoutremer.backend.RequestManager;
import fr.telrobex.regionsoutremer.backend.callback.ActuQuestionCallback;
import fr.telrobex.regionsoutremer.backend.model.ActuAnswer;
import fr.telrobex.regionsoutremer.backend.model.ActuQuestion;
import fr.telrobex.regionsoutremer.backend.model.Region;
import fr.telrobex.regionsoutremer.backend.model.Tag;
import fr.telrobex.regionsoutremer.backend.request.callback.PostAnswerRequestCallback;
import fr.telrobex.regionsoutremer.backend.utils.preferences.FTVSharedPreference;
import fr.telrobex.regionsoutremer.ui.FTVActivity;
import fr.telrobex.regionsoutremer.ui.FTVRegionFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsQuestionFragment extends FTVRegionFragment implements Response.Listener<ActuAnswer> {

    private View viewLoader;

    private TextView txtQuestion;

    private TextView txtTitle;

    private ListView listAnswers;

    private ActuQuestion question;

    /**
     * No-op: in this class loadQuestion runs only from onCreateView.
     */
    @Override
    public void refresh(final RefreshListener listener) {

    }

    @Override
    public void update(Tag tag) {

    }

    public static NewsQuestionFragment newInstance(final String regionName) {
        NewsQuestionFragment fragment = new NewsQuestionFragment();
        Bundle args = new Bundle();
        args.putString("region", regionName);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps region and question across configuration changes, while
        // onCreateView still runs again and reloads.
        setRetainInstance(true);

        Bundle args = getArguments();
        String _mapId = args.getString("region");
        region = DBManager.getInstance().fetchRegion("NewsQuestionFragment", _mapId);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_question, null);

        txtQuestion = (TextView) view.findViewById(R.id.actu_question_text);
        txtTitle = (TextView) view.findViewById(R.id.actu_question_title);
        listAnswers = (ListView) view.findViewById(R.id.actu_answer_list);
        viewLoader = view.findViewById(R.id.loader);

        // Views must be bound before loadQuestion, since it changes their visibility at once.
        loadQuestion();

        return view;
    }

    private void loadQuestion() {
        startLoading();
        hideDatas();

        ObjectStore.getInstance().getActuQuestion("NewsQuestionFragment", region, new ActuQuestionCallback() {
            public void onActuQuestionError() {
                // The no-connection toast is skipped when a question from an earlier load is still
                // held, as in a retained instance.
                if (question == null) {
                    Toast.makeText(getActivity(), R.string.home_no_connection_text, Toast.LENGTH_SHORT).show();
                }
                stopLoading();
                hideDatas();
            }
            // The region parameter shadows the field and is not used here.
            public void onReceveidActuQuestion(ActuQuestion _question, Region region) {
                if (_question != null) {
                    stopLoading();
                    showDatas();
                    question = _question;
                    txtQuestion.setText(question.question);
                    if (txtTitle != null) {
                        // The title shows today's date as dd/MM/yyyy, not a date taken from the
                        // question.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        String datas = sdf.format(new Date());
                        txtTitle.setText(getString(R.string.qa_date) + " " + datas);
                    }
                    // The stored value is either an answer id or "default", which marks that the
                    // question was shown without a vote.
                    String idAnswer = FTVSharedPreference.getAnswerAt(question.idQuestion);
                    if (idAnswer != null && !idAnswer.equals("default")) {
                        // When isMoreThanOneDay reports true for this question, the saved answer
                        // is removed and the picker returns, allowing a new vote.
                        if (FTVSharedPreference.isMoreThanOneDay(question.idQuestion)) {
                            FTVSharedPreference.removeAnswerFor(question.idQuestion);
                            listAnswers.setAdapter(new NewsAnswerAdapter(_question.answers, NewsQuestionFragment.this));
                        } else {
                            // While the answer is under five minutes old, one vote is added to the
                            // total, matching the vote the response adapter adds to the chosen
                            // answer. For example, counts 3, 5 and 2 give a total of 11. Later, the
                            // counts hold the vote and no answer gets one more.
                            boolean recent = FTVSharedPreference.isMoreThanFiveMinutes(question.idQuestion) == false;
                            int total = recent ? 1 : 0;
                            for (ActuAnswer a : question.answers) {
                                total += a.answer;
                            }
                            listAnswers.setAdapter(new NewsAnswerResponseAdapter(question.answers, recent ? idAnswer : null, total));
                        }
                    } else {
                        // Records the question as seen with "default" and the current date; a
                        // later load without a vote comes back to this branch.
                        FTVSharedPreference.addAnswer(question.idQuestion, "default", new Date());
                        listAnswers.setAdapter(new NewsAnswerAdapter(_question.answers, NewsQuestionFragment.this));
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.home_no_connection_text, Toast.LENGTH_SHORT).show();
                    stopLoading();
                    hideDatas();
                }
            }
        });
    }

    private void showDatas() {
        txtQuestion.setVisibility(View.VISIBLE);
        if (txtTitle != null) {
            txtTitle.setVisibility(View.VISIBLE);
        }
        listAnswers.setVisibility(View.VISIBLE);
    }

    private void hideDatas() {
        txtQuestion.setVisibility(View.GONE);
        if (txtTitle != null) {
            txtTitle.setVisibility(View.GONE);
        }
        listAnswers.setVisibility(View.GONE);
    }

    private void startLoading() {
        viewLoader.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        viewLoader.setVisibility(View.GONE);
    }

    /**
     * Called by NewsAnswerAdapter when a box is checked. The list is disabled while the post runs
     * so no second answer is sent.
     */
    public void onResponse(final ActuAnswer answer) {
        if (answer != null) {
            listAnswers.setEnabled(false);
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.qa_sending_answer));
            pd.show();
            RequestManager.getInstance().requestPostAnswer(question.idQuestion, answer.idAnswer, question.urlAnswer, new PostAnswerRequestCallback() {
                public void onReceveidAcknowledge(String string) {
                    // The answer id is saved with the current date for the time checks that
                    // loadQuestion makes on later loads.
                    FTVSharedPreference.addAnswer(question.idQuestion, answer.idAnswer, new Date());
                    // Total starts at one for the vote just sent, matching the extra vote the
                    // response adapter gives answer.idAnswer. With counts 4 and 6 and the first
                    // answer chosen, the total is 11 and that answer shows (4+1)/11 × 100,
                    // truncated to 45%.
                    int total = 1;
                    for (ActuAnswer a : question.answers) {
                        total += a.answer;
                    }
                    pd.dismiss();
                    listAnswers.setEnabled(true);
                    listAnswers.setAdapter(new NewsAnswerResponseAdapter(question.answers, answer.idAnswer, total));
                }
                // On failure a fresh picker replaces the list, so every checkbox is unchecked and
                // the user can try again; nothing is saved to preferences.
                public void onError() {
                    ((FTVActivity) getActivity()).showConnectionStatus();
                    pd.dismiss();
                    listAnswers.setEnabled(true);
                    listAnswers.setAdapter(new NewsAnswerAdapter(question.answers, NewsQuestionFragment.this));
                }
            });
        }
    }

}
