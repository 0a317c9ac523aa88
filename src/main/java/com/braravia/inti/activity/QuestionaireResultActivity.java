/*
 * Shows the result of a finished questionnaire and offers to retake it or return to the dashboard.
 * onCreate reads the NextLink, FirstLink and TotalQuestion extras, binds the views and toolbar,
 * and then requests the result from NextLink. The reply fills three descriptions, a career name
 * and a course list. The retake link restarts QuestionaireActivity at question "1" using the
 * stored firstLink and totalQuestion, so those fields must be kept from onCreate. The close icon
 * and the finish button both open the dashboard and end this screen.
 */
package com.braravia.inti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.braravia.inti.R;
import com.braravia.inti.adapter.QuestionaireAdapter;
import com.braravia.inti.adapter.QuestionaireCourseAdapter;
import com.braravia.inti.model.QuestionaireResult;
import com.braravia.inti.request.QuestionaireResultRequest;
import com.braravia.inti.util.AppUtil;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class QuestionaireResultActivity extends BaseActivity {

    private TextView descTextView1, descTextView2,descTextView3, careerTextView, retakeTextView;
    private ListView QuestionaireListView, listQuestionaireCourse;
    private QuestionaireAdapter questionaireAdapter;

    private QuestionaireCourseAdapter questionaireCourseAdapter;

    Toolbar toolbar;



    /**
     * Set once from the intent extras: nowQuestionaireLink is used for the result request, and the
     * other two are handed on when the test is retaken.
     */
    private String nowQuestionaireLink, firstLink, totalQuestion;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionaire_result);


        // get data from the intent
        final Bundle b = getIntent().getExtras();

        // Without extras all three fields stay null, and loadQuestionaireContent still runs using
        // that null link.
        if (b != null) {
            nowQuestionaireLink = b.getString("NextLink");
            firstLink = b.getString("FirstLink");
            totalQuestion = b.getString("TotalQuestion");
        }

        // Views are bound before the request starts so that its listener has views to write into.
        initializeComponents();
        setupToolbar();
        loadQuestionaireContent();


    }

    private void initializeComponents() {

        descTextView1 = (TextView) findViewById(R.id.questionaire_des_1);
        descTextView2 = (TextView) findViewById(R.id.questionaire_des_2);
        descTextView3 = (TextView) findViewById(R.id.questionaire_des_3);
        careerTextView = (TextView) findViewById(R.id.questionaire_career_name);
        retakeTextView = (TextView) findViewById(R.id.txt_retake_text);

        listQuestionaireCourse = (ListView) findViewById(R.id.list_questionaire_course);

        retakeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // With no network a dialog shows and the user stays on the results screen.
                    if(!isConnected()){
                        createAlertDialog(getString(R.string.no_network));
                    }else{
                        trackEventWithParams("Questionaire_retake_test", null);

                        Intent intent = new Intent(QuestionaireResultActivity.this, QuestionaireActivity.class);
                        intent.putExtra("NextLink", firstLink);
                        intent.putExtra("FirstLink", firstLink);
                        intent.putExtra("TotalQuestion", totalQuestion);
                        intent.putExtra("CurrentQuestion", "1");
                        // CLEAR_TASK together with NEW_TASK empties the whole task before
                        // QuestionaireActivity starts, so neither this screen nor any earlier one
                        // stays on the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // These transition animations differ from the enter/exit pair used when
                        // moving forward from the form.
                        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                        finish();
                    }

            }
        });


    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        setTitle("Results");
        toolbar.setNavigationIcon(R.mipmap.img_icon_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike btnFinishTest, the close icon goes to the dashboard without checking
                // connectivity.
                startDashboardActivity();
                finish();
            }
        });

    }

    /**
     * Same effect as the toolbar close icon, but blocked when there is no network.
     */
    public void btnFinishTest(View v) {
        if(!isConnected()){
            createAlertDialog(getString(R.string.no_network));
        }else{
            startDashboardActivity();
            finish();
        }

    }

    private void loadQuestionaireContent() {
        showProgressDialogWithCustomizedMsg(getString(R.string.msg_loading_please_wait));
        final QuestionaireResultRequest qr = new QuestionaireResultRequest(QuestionaireResultActivity.this, nowQuestionaireLink);
        qr.setRetryPolicy(AppUtil.getSpiceManagerRetryPolicy());
        getSpiceManager().execute(qr, null,
                DurationInMillis.ALWAYS_EXPIRED, new loadQuestionaireResultRequestListener());
    }

    private class loadQuestionaireResultRequestListener implements
            RequestListener<QuestionaireResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            dismissProgressDialog();
            String errorMsg = AppUtil
                    .getSpiceRequestExceptionMsg(
                            QuestionaireResultActivity.this, spiceException);
            // On failure the screen keeps its layout's default texts, and there is no retry apart
            // from leaving and coming back.
            Toast.makeText(QuestionaireResultActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(QuestionaireResult questionaireResultResponse) {

            if (questionaireResultResponse != null) {

                descTextView1.setText(questionaireResultResponse.getDescription1());
                descTextView2.setText(questionaireResultResponse.getDescription2());
                descTextView3.setText(questionaireResultResponse.getDescription3());
                careerTextView.setText(questionaireResultResponse.getCareerName());
                // The adapter is set only when the course list is non-null and non-empty;
                // otherwise the list view stays without an adapter and shows nothing.
                if (questionaireResultResponse.getCourses() != null && questionaireResultResponse.getCourses().size() > 0) {
                    questionaireCourseAdapter = new QuestionaireCourseAdapter(QuestionaireResultActivity.this, questionaireResultResponse.getCourses());
                    listQuestionaireCourse.setAdapter(questionaireCourseAdapter);
                    questionaireCourseAdapter.notifyDataSetChanged();
                }
            }

            // Dismissed after the views are filled, and also when the reply is null.
            dismissProgressDialog();
        }
    }
}
