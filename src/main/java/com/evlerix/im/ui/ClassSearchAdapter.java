/*
 * Base list adapter for class search results. Each row of classes is a String array of class id,
 * class name and school name, and getView binds it into a reused class_search_item view.
 * Subclasses choose the holder type through newItem and the tap through clickListener, and may
 * change the title text through name. The holder carries the row's class id and name for that
 * listener.
 */
package com.evlerix.im.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerix.im.R;

import java.util.ArrayList;

/**
 * Rows of the classes a search found (class id, name, school, as parseClasses reads them); a tap
 * applies to join.
 */
abstract class ClassSearchAdapter<I extends ClassSearchAdapter.Item> extends BaseAdapter {
    final BaseActivity context;
    /**
     * Not final: a subclass may swap in a new list, and must then call notifyDataSetChanged.
     */
    ArrayList<String[]> classes;

    ClassSearchAdapter(BaseActivity context, ArrayList<String[]> classes) {
        this.context = context;
        this.classes = classes;
    }

    abstract I newItem();

    /** The listener of a row's tap. */
    abstract View.OnClickListener clickListener(I item);

    /** The row's name line. */
    String name(String[] row) {
        // The default is the class name alone.
        return row[1];
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a class when the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        I item;
        // A fresh view gets its holder from newItem and is tagged with it, and a recycled view
        // reuses that tag; the unchecked cast holds because one adapter only ever creates one
        // holder type.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.class_search_item, parent, false);
            item = newItem();
            item.nameText = (TextView) convertView.findViewById(R.id.name);
            item.schoolText = (TextView) convertView.findViewById(R.id.subtitle);
            convertView.setTag(item);
        } else {
            item = (I) convertView.getTag();
        }
        String[] row = classes.get(position);
        // The class id and the class name, as the join screen takes them.
        item.classId = row[0];
        item.className = row[1];
        item.nameText.setText(name(row));
        item.schoolText.setText(row[2]);
        // A new listener on every bind, so a recycled view acts on the row it now shows, not on
        // the one it showed before.
        convertView.setOnClickListener(clickListener(item));
        return convertView;
    }

    static class Item {
        String classId;
        String className;
        TextView nameText;
        TextView schoolText;
    }
}
