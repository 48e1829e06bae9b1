/*
 * Backs a list of CityBean rows built in code, each with a grey letter header above the name.
 * getPositionForSection scans for a letter's first row, and getView uses it to show the header
 * only on that row. The list must already be sorted by letter to get one header per letter.
 */
package com.prisavan.utils.SizeBar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Rows of places sorted by index letter; the first row of each letter shows the letter above it. */
public class CitySortAdapter extends BaseAdapter {
    private final Context context;
    private final List<CityBean> cities;

    public CitySortAdapter(Context context, List<CityBean> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first position filed under letter, or -1. */
    public int getPositionForSection(int letter) {
        // A linear scan compares the upper-cased first character, so "b" and "B" match. For
        // example, rows filed A, A, B give 2 for 'B'.
        for (int i = 0; i < cities.size(); i++) {
            String sort = cities.get(i).getSortLetters();
            if (sort != null && !sort.isEmpty() && Character.toUpperCase(sort.charAt(0)) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and its two TextViews are found at child index 0 and 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // Padding is 12 dp, which is 36 px at density 3. The header uses half of that, 18 px,
            // above and below.
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            TextView letter = new TextView(context);
            letter.setPadding(padding, padding / 2, padding, padding / 2);
            letter.setBackgroundColor(0xfff2f2f2);
            TextView name = new TextView(context);
            name.setPadding(padding, padding, padding, padding);
            row.addView(letter);
            row.addView(name);
        }
        CityBean city = cities.get(position);
        String sort = city.getSortLetters();
        TextView letter = (TextView) row.getChildAt(0);
        // The header shows only on the first row of its letter: rows A, A, B show it at positions
        // 0 and 2.
        boolean firstOfLetter = sort != null && getPositionForSection(Character.toUpperCase(sort.charAt(0))) == position;
        letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        // The text is set even when the header is hidden, so a recycled row never keeps an old
        // letter.
        letter.setText(sort);
        ((TextView) row.getChildAt(1)).setText(city.getName());
        return row;
    }
}
