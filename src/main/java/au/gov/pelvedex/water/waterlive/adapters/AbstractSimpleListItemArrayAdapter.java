/*
 * Base for spinner adapters whose subclasses supply only itemToString. The platform's simple
 * spinner layouts give one TextView per row, and getView and getDropDownView replace its text
 * after ArrayAdapter has built or reused the row.
 */
package au.gov.pelvedex.water.waterlive.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each item as the text from itemToString, in both the row and the drop-down row.
 */
public abstract class AbstractSimpleListItemArrayAdapter<T> extends ArrayAdapter<T> {

    public AbstractSimpleListItemArrayAdapter(Context context, List<T> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // Drop-down rows get their own layout; without this call the list would reuse the closed
        // spinner's layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public AbstractSimpleListItemArrayAdapter(Context context, T[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public abstract String itemToString(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because both layouts have a TextView as the whole row; a layout with
        // another root would throw here.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces the toString text that ArrayAdapter has already put into the row.
        view.setText(itemToString(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(itemToString(getItem(position)));
        return view;
    }
}
