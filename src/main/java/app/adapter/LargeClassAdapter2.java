/*
 * Lists exam categories. Each row shows the category title above a three-column grid of that
 * category's entries, drawn by ExaminAdapter. Rows are recycled through a holder in the view tag,
 * but the grid's layout manager and adapter are created anew on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.ExamByCategory;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class LargeClassAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the caller's list in the constructor and kept as passed, so getCount reads that
     * list's current size.
     */
    private List<ExamByCategory> categories = new ArrayList<>();

    public LargeClassAdapter2(Context context, List<ExamByCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryRowHolder holder;
        View v;
        if (convertView == null) {
            holder = new CategoryRowHolder();
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_large_class_item_two, parent, false);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (CategoryRowHolder) v.getTag();
        }
        // Views are looked up again on every bind, recycled rows included, so the holder only
        // serves as the tag object.
        holder.categoryRv = (RecyclerView) v.findViewById(R.id.category_rv);
        holder.titleTv = (TextView) v.findViewById(R.id.category_tv);
        holder.titleTv.setText(categories.get(position).getTitle());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        holder.categoryRv.setLayoutManager(gridLayoutManager);
        ExamByCategory categoryBean = new ExamByCategory();
        categoryBean = categories.get(position);
        ExaminAdapter examinAdapter = new ExaminAdapter(categoryBean,context);
        holder.categoryRv.setAdapter(examinAdapter);
        // Grid clicks go to the context passed to the constructor, so it must implement
        // ExaminAdapter.ExaminClickListener or this cast throws ClassCastException.
        examinAdapter.setListener((ExaminAdapter.ExaminClickListener) context);
        return v;
    }

    class CategoryRowHolder {
        private TextView titleTv;
        private RecyclerView categoryRv;

    }
}
