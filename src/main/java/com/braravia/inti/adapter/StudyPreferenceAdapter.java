/*
 * Shows study preferences as rows with an id, a name and a checkbox, on top of ArrayAdapter's list
 * handling. Rows follow the holder pattern: a new row caches its three views in a ViewHolder
 * stored as the view's tag. A recycled row takes the holder back from the tag before binding.
 */
package com.braravia.inti.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braravia.inti.R;
import com.braravia.inti.model.StudyPreference;

import java.util.ArrayList;

/**
 * StudyPreference adapter
 */

public class StudyPreferenceAdapter extends ArrayAdapter<StudyPreference> {
    private  Context context;
    private  LayoutInflater inflater;
    /**
     * This is the same list handed to ArrayAdapter; getView reads items from it by position, and
     * getStudyPreferences returns it.
     */
    private ArrayList<StudyPreference> studyPreferences;
    /**
     * Holds the most recently bound item and is overwritten on each getView.
     */
    private StudyPreference studyPreference;

    public StudyPreferenceAdapter(Context context, int textViewResourceId,
                                  ArrayList<StudyPreference> studyPreferences) {
        super(context, textViewResourceId, studyPreferences);
        this.context = context;
        this.studyPreferences = studyPreferences;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private class ViewHolder {
        TextView idTextView;
        TextView titleTextView;
        CheckBox checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a new row needs inflation and view lookups, because a recycled row already carries
        // its holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.study_preferences_row, parent, false);
            holder = new ViewHolder();
            holder.idTextView = (TextView) convertView.findViewById(R.id.txt_nombre_producto);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.txt_presenta_producto);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxPro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        studyPreference = studyPreferences.get(position);

        holder.idTextView.setText(studyPreference.getId());
        holder.titleTextView.setText(studyPreference.getName());
        // The checkbox is set from isChecked each time a row is bound, so a recycled row never
        // shows the previous item's check state. getView only reads this state and never writes it
        // back.
        holder.checkBox.setChecked(studyPreference.isChecked());

        return convertView;
    }

    /**
     * Returns the list object given to the constructor, not a copy, so callers see the adapter's
     * current items.
     */
    public ArrayList<StudyPreference> getStudyPreferences(){
        return studyPreferences;
    }
}
