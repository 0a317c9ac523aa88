/*
 * Shows a list of questions, each with its options drawn as tappable buttons that toggle between
 * selected and unselected. Every getView inflates a new row and a new view for each option, and
 * each option reads its state from the shared selectedOptions set. A click on an option flips its
 * tag, its look and its membership in the set together. totalSelected counts selections across all
 * questions and is read through getTotalSelected.
 */
package com.braravia.inti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.inti.R;
import com.braravia.inti.model.Questionaire;
import com.braravia.inti.model.QuestionaireOption;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Questionaire adapter
 */

public class QuestionaireAdapter extends BaseAdapter {
    private Context context;
    private List<Questionaire> questionaireList;
    /**
     * Holds the option container of the most recently built row, since each getView overwrites it.
     */
    private LinearLayout linearQuestionBtn;
    /**
     * Starts at 0 and gives the net count of select clicks minus unselect clicks across all
     * questions.
     */
    private int totalSelected = 0;
    /**
     * The options selected so far. Rows are rebuilt on every getView, so each option view takes its
     * state from here.
     */
    private final Set<QuestionaireOption> selectedOptions = new HashSet<>();
    public QuestionaireAdapter(Context context, List<Questionaire> questionaireList) {
        this.context = context;
        this.questionaireList = questionaireList;
    }

    @Override
    public int getCount() {
        return (questionaireList != null ? questionaireList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (questionaireList != null ? questionaireList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Questionaire questionaire = questionaireList.get(position);

        // A null question returns the passed convertView as it is.
        if (questionaire != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Rows and their option views are rebuilt on every call, so each option takes its
            // state from selectedOptions.
            convertView = inflater.inflate(R.layout.questionaire_content, parent, false);
            TextView questionTextView = (TextView) convertView.findViewById(R.id.txt_questionaire_question);
            linearQuestionBtn = (LinearLayout) convertView.findViewById(R.id.linear_questionaire_btn);

            questionTextView.setText(questionaire.getQuestion());

            // Adds one option view per option, in list order. The loop index also becomes the
            // option button's view id, so ids run from 0 to n-1 within each row and repeat across
            // rows.
            for (int i = 0; i < questionaire.getOption().size(); i++){
                LayoutInflater inflaterOption = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View optionView = inflaterOption.inflate(R.layout.questionaire_unselected,null,false);
                final TextView categoryTextView = (TextView) optionView.findViewById(R.id.questionaire_btn_unselected);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 32 on the left and right, 8 on the top and bottom.
                lp.setMargins(32,8,32,8);
                categoryTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                final QuestionaireOption questionaireOption = questionaire.getOption().get(i);
                categoryTextView.setText(questionaireOption.getOption());
                categoryTextView.setId(i);
                // The selection flag is stored as a Boolean tag under R.string.is_selected, so the
                // click handler can read the current state from the view itself. Membership uses
                // QuestionaireOption's equals and hashCode, because selectedOptions is a HashSet.
                categoryTextView.setTag(R.string.is_selected, selectedOptions.contains(questionaireOption));
                // Selected options get the selected drawable and white text, while unselected ones
                // keep the layout's default look.
                if (selectedOptions.contains(questionaireOption)) {
                    categoryTextView.setBackgroundResource(R.drawable.quesitonaire_btn_selected);
                    categoryTextView.setTextColor(context.getResources().getColor(R.color.white));
                }

                linearQuestionBtn.addView(optionView,lp);

                categoryTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the tag that was set when the row was built. The tag, the set and
                        // the counter change together, so a row rebuilt later shows the same
                        // state. Deselecting applies the unselect drawable and red text, not the
                        // layout's original look.
                        if (!(Boolean)v.getTag(R.string.is_selected)) {
                            v.setTag(R.string.is_selected, true);
                            selectedOptions.add(questionaireOption);
                            v.setBackgroundResource(R.drawable.quesitonaire_btn_selected);
                            categoryTextView.setTextColor(v.getResources().getColor(R.color.white));
                            totalSelected++;
                       } else {
                            v.setTag(R.string.is_selected, false);
                            selectedOptions.remove(questionaireOption);
                            v.setBackgroundResource(R.drawable.quansionaire_btn_unselect);
                            categoryTextView.setTextColor(v.getResources().getColor(R.color.red));
                            totalSelected--;
                        }

                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Returns the running counter rather than a value recomputed from selectedOptions.
     */
    public int getTotalSelected(){
        return totalSelected;
    }

}
