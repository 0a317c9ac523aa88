/*
 * Runs a survey by showing one question per activity instance and chaining the instances. Intent
 * extras give the link for this question, its number, the total count and the first link; onCreate
 * fetches the question's options from that link and fills the list with QuestionaireAdapter. Next
 * posts the adapter's selected total to the same link. A reply without "result" starts a new
 * instance for the next question, using the reply as its link, while a reply containing it calls
 * finishSurveyRequest and opens the result screen on a cleared task. Previous pops back to the
 * earlier instance, and the close icon returns to the dashboard.
 */
package com.braravia.inti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.braravia.inti.R;
import com.braravia.inti.adapter.QuestionaireAdapter;
import com.braravia.inti.model.Questionaire;
import com.braravia.inti.request.FinishSurveyRequest;
import com.braravia.inti.request.QuestionaireGetRequest;
import com.braravia.inti.request.QuestionairePostRequest;
import com.braravia.inti.util.AppUtil;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;

public class QuestionaireActivity extends BaseActivity {
    private ListView QuestionaireListView;
    private QuestionaireAdapter questionaireAdapter;
    /**
     * The URL this instance both fetches its options from and posts the answer to.
     */
    private String nowQuestionaireLink;
    /**
     * Kept as a string, shown in the title and passed unchanged to later instances.
     */
    private String totalQuestion;
    /**
     * Never used here except to be passed unchanged to the next question and to the result screen.
     */
    private String firstLink;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.questionaire_activity);

        // Without extras all four strings stay null, and the title reads "Question null/null".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nowQuestionaireLink    = extras.getString("NextLink");
            totalQuestion          = extras.getString("TotalQuestion");
            currentQuestion        = extras.getString("CurrentQuestion");
            firstLink              = extras.getString("FirstLink");
        }


        // setupToolbar reads currentQuestion and totalQuestion, so the extras must be read before
        // it.
        initializeComponents();
        setupToolbar();
        loadQuestionaireContent();
    }

    private TextView txtPrevQuestion;
    private TextView txtNextQuestion;
    /**
     * Parsed with Integer.valueOf when moving on, so it must hold digits; other text throws
     * NumberFormatException.
     */
    private String currentQuestion;
    private LinearLayout linearNextPrev;

    Toolbar toolbar;
    private void initializeComponents() {

        QuestionaireListView = (ListView)findViewById(R.id.list_questionaire);
        txtPrevQuestion      = (TextView)findViewById(R.id.txt_prev_question);
        txtNextQuestion      = (TextView)findViewById(R.id.txt_next_question);
        linearNextPrev       = (LinearLayout)findViewById(R.id.linear_next_prev);

        txtNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, Next shows an alert and posts nothing.
                if(!isConnected()) {
                    createAlertDialog(getString(R.string.no_network));
                }else {
                    // questionaireAdapter is assigned only after a non-empty load succeeds, in
                    // loadQuestionaireRequestListener.
                    PostQuestionaireContent(questionaireAdapter.getTotalSelected());
                }
            }
        });
        txtPrevQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous finishes this instance, which returns to the instance that showed the
                // previous question.
                QuestionaireActivity.this.onBackPressed();
            }
        });
    }
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Up navigation is turned off; the close icon set below replaces it and leads to the
        // dashboard on a cleared task.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        // For example, CurrentQuestion "3" and TotalQuestion "10" give the title "Question 3/10".
        setTitle("Question "+currentQuestion+"/"+ totalQuestion);
        toolbar.setNavigationIcon(R.mipmap.img_icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionaireActivity.this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();

            }
        });
    }

    private void loadQuestionaireContent() {
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_loading_please_wait));
        QuestionaireGetRequest request = new QuestionaireGetRequest(this, nowQuestionaireLink);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());

        // ALWAYS_EXPIRED makes each load go to the network instead of the cache.
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new loadQuestionaireRequestListener());
    }

    private void PostQuestionaireContent(int totalSelected) {
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_loading_please_wait));
        QuestionairePostRequest request = new QuestionairePostRequest(this, nowQuestionaireLink,totalSelected);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());

        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new postQuestionaireRequestListener());
    }

    private void finishSurveyRequest() {


        FinishSurveyRequest request = new FinishSurveyRequest(this);
        request.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());

        // Runs without its own progress dialog, while the result screen is started right after it
        // is called.
        getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new finishSurveyRequestListener());


    }







    private class loadQuestionaireRequestListener implements RequestListener<Questionaire[]> {

        @Override
        public void onRequestFailure(SpiceException e) {
            dismissProgressDialog();
            String toastMsg = AppUtil.getSpiceRequestExceptionMsg(QuestionaireActivity.this, e);
            Toast.makeText(QuestionaireActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(Questionaire[] questionaire) {
            // A null or empty reply leaves the list empty and the navigation row unchanged, but
            // the dialog is still dismissed.
            if(questionaire != null && questionaire.length > 0) {
                questionaireAdapter = new QuestionaireAdapter(QuestionaireActivity.this, Arrays.asList(questionaire));
                QuestionaireListView.setAdapter(questionaireAdapter);
                questionaireAdapter.notifyDataSetChanged();
                linearNextPrev.setVisibility(View.VISIBLE);
            }
            dismissProgressDialog();
        }
    }

    private class  postQuestionaireRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException e) {
            dismissProgressDialog();
            String toastMsg = AppUtil.getSpiceRequestExceptionMsg(QuestionaireActivity.this, e);
            Toast.makeText(QuestionaireActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(String str) {

            // The reply string is both the signal and the next link: any reply containing "result"
            // ends the survey, and any other reply is used as the next question's URL.
            if (!str.contains("result")){
                Intent intent = new Intent (QuestionaireActivity.this, QuestionaireActivity.class);
                intent.putExtra("TotalQuestion",totalQuestion);
                // For example, "3" becomes "4" for the next instance; the total and first link are
                // passed on unchanged.
                intent.putExtra("CurrentQuestion",String.valueOf(Integer.valueOf(currentQuestion)+1));
                intent.putExtra("FirstLink",firstLink);
                intent.putExtra("NextLink",str);
                startActivity(intent);

            }else{
                finishSurveyRequest();
                Intent  intent = new Intent(QuestionaireActivity.this,QuestionaireResultActivity.class);
                intent.putExtra("FirstLink",firstLink);
                intent.putExtra("TotalQuestion",totalQuestion);
                intent.putExtra("NextLink",str);
                // Clearing the task removes every question instance, so Back from the results
                // cannot reopen the survey.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);

            }
            // The transition applies to whichever activity was started above.
            QuestionaireActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);

            dismissProgressDialog();
        }
    }

    private class finishSurveyRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException e) {
            dismissProgressDialog();
            String toastMsg = AppUtil.getSpiceRequestExceptionMsg(QuestionaireActivity.this, e);
            Toast.makeText(QuestionaireActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(String str) {
            // On success it records a finish event and dismisses any progress dialog.
            trackEventWithParams("Questionaire_finish_test",null);
            dismissProgressDialog();
        }
    }

}
