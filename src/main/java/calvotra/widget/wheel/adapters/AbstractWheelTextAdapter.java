/*
 * Turns wheel item indexes into views and tracks data-set observers. Subclasses supply the item
 * count and each item's text. getItem reuses convertView when it is given; otherwise it builds a
 * centered TextView (layout id 0) or inflates the item layout. It then writes getItemText into the
 * view found by itemTextResourceId, or into the root when that id is 0 and the root is a TextView.
 */
package calvotra.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a wheel one view per item: the item layout (or a plain TextView when the layout is 0)
 * with the item's text put in its text view.
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indexes outside 0..count-1 give null rather than a view, so callers must expect null at
        // the wheel's ends.
        if (index < 0 || index >= getItemsCount())
            return null;
        if (convertView == null) {
            if (itemResourceId == 0) {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                convertView = text;
            } else {
                // attachToRoot is false, so the parent only supplies layout params and the caller
                // adds the view itself.
                convertView = inflater.inflate(itemResourceId, parent, false);
            }
        }
        // With a text id set, a view lacking that id leaves textView null and the item shows no
        // text; with id 0, only a root that is a TextView gets text.
        TextView textView = null;
        if (itemTextResourceId != 0)
            textView = (TextView) convertView.findViewById(itemTextResourceId);
        else if (convertView instanceof TextView)
            textView = (TextView) convertView;
        if (textView != null)
            textView.setText(getItemText(index));
        return convertView;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /**
     * Tells the wheels showing this adapter to redraw (and re-check their current item).
     */
    public void notifyDataChangedEvent() {
        // Iterates over a copy so an observer can register or unregister during onChanged without
        // breaking the loop.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers))
            observer.onChanged();
    }
}
