/*
 * List adapter that shows each widget-enabled section's name on the settings screen. It holds the
 * caller's list itself, so changes to that list appear after notifyDataSetChanged.
 */
package com.ixvevel.np.shared.appwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.shared.R;

import java.util.ArrayList;

public class WidgetSectionAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    private final ArrayList<SectionItem> items;

    public WidgetSectionAdapter(Context context, ArrayList<SectionItem> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the section; the settings screen looks up sections in its own
        // list by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder kept in a recycled row's tag, but looks up the title view again on
        // every call.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.widget_listrow_leftmenu, null);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleView = (TextView) convertView.findViewById(R.id.row_title);
        viewHolder.titleView.setText(items.get(position).getName());

        return convertView;
    }

    public static class ViewHolder {
        TextView titleView;
    }

}
