/*
 * Supplies the search field's dropdown rows from a list the caller fills. The custom filter hands
 * back that same list for any typed text and only asks the view to redraw, so the adapter never
 * narrows the list itself. Each row reuses ArrayAdapter's TextView and is restyled with the chosen
 * typeface and the input field's text size.
 */
package com.zalnotor.adapters;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.galdavia.ne.DictionaryActivity;

import java.util.List;

/**
 * Suggestions for the search field. The list comes already matched from the dictionary, so the
 * filter keeps it whole; the other language's words are shown in its typeface.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    public final AutoCompleteTextView inputField;
    public final Typeface typeface;
    public final List<String> values;

    /**
     * performFiltering ignores the constraint and reports the whole list. Since values is the list
     * ArrayAdapter holds, changes the caller makes to it show on the next redraw without any swap
     * of results.
     */
    public final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            filterResults.values = values;
            filterResults.count = values.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    };

    public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView inputField, int resource, List<String> values,
                               boolean isEnglish) {
        this(dictionaryActivity, inputField, resource, values, null, isEnglish);
    }

    /**
     * otherValues are the stored forms of the shown values; the search screen maps them itself.
     */
    public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView inputField, int resource, List<String> values,
                               List<String> otherValues, boolean isEnglish) {
        super(dictionaryActivity, resource, values);
        this.inputField = inputField;
        this.values = values;
        // English rows use the system default typeface; the others share the activity's cached
        // asset typeface.
        typeface = isEnglish ? Typeface.DEFAULT : dictionaryActivity.getToTypeface();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTypeface(typeface);
        // The size is read in pixels each time a row is drawn, so rows follow the field's current
        // text size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputField.getTextSize());
        return textView;
    }

    @Override
    public Filter getFilter() {
        // Returning this filter replaces ArrayAdapter's own prefix filtering.
        return filter;
    }
}
