/*
 * Lets the user pick several study preferences from a list of check boxes. setItems stores the
 * options and a parallel array of picked flags, seeded from the preselected ids. A tap builds a
 * dialog of the option names, and each check toggle writes straight into that array. When the
 * dialog closes, the spinner's single entry is rebuilt from the picks and the listener gets the
 * same array object the spinner keeps.
 */
package com.braravia.inti.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.braravia.inti.model.StudyPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner that lets the user pick several study preferences. A tap opens a list of check boxes;
 * afterwards the spinner shows the picked names, or the given default text when none is picked.
 */
public class MultiSpinnerSelect extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnDismissListener {

    private ArrayList<StudyPreference> items = new ArrayList<>();
    /**
     * Parallel to items: selected[i] is true when items.get(i) is picked, and setItems resizes it
     * to match.
     */
    private boolean[] selected = new boolean[0];
    private String allText;
    private MultiSpinnerListener listener;

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    public MultiSpinnerSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the options. Options whose id is in preselectedIds start picked; allText is shown while
     * nothing is picked.
     */
    public void setItems(ArrayList<StudyPreference> items, String allText, MultiSpinnerListener listener, List<String> preselectedIds) {
        this.items = items;
        this.allText = allText;
        this.listener = listener;

        selected = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // For example, items with ids "1" and "2" and preselectedIds ["2"] give [false, true];
            // a null list leaves every option unpicked.
            selected[i] = preselectedIds != null && preselectedIds.contains(items.get(i).getId());
        }
        showSelection();
    }

    public ArrayList<StudyPreference> getSelectedItems() {
        ArrayList<StudyPreference> selectedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }

    @Override
    public boolean performClick() {
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog gets a copy only for its starting checks; the picks themselves reach selected
        // through onClick.
        builder.setMultiChoiceItems(names, selected.clone(), this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(this);
        builder.show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is an index into names, which are built in the same order as items.
        selected[which] = isChecked;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dialog that is cancelled also dismisses, so a back press keeps the toggled checks and
        // notifies the listener, just as OK does.
        showSelection();
        listener.onItemsSelected(selected);
    }

    /**
     * Shows the picked names, joined by commas, as the spinner's only entry.
     */
    private void showSelection() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(items.get(i).getName());
            }
        }
        // For example, picks "Math" and "Art" give "Math, Art"; with no picks the default text
        // shows.
        String shown = text.length() > 0 ? text.toString() : allText;
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{shown}));
    }
}
