/*
 * Lists exam categories, each row showing the category's icon and title above a two-column grid of
 * that category's exams. getView binds the row, then builds a fresh ExamSelectAdapter for the
 * nested RecyclerView. It routes that adapter's exam clicks to the hosting Context, which
 * therefore has to implement ExamSelectAdapter.OnExamClickListener.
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

import com.prisavan.App;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.view.SelectNetWorkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class LargeClassAdapter extends BaseAdapter {

    private Context context;
    private List<ExamByCategory> categories = new ArrayList<>();

    public LargeClassAdapter(Context context, List<ExamByCategory> datas) {
        this.context = context;
        // The caller's list replaces the empty default as is, and getCount needs it to be
        // non-null.
        categories = datas;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LargeClassHolder holder = null;
        if (convertView == null) {
            holder = new LargeClassHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_large_class_item, viewGroup, false);

            convertView.setTag(holder);
        } else {

            holder = (LargeClassHolder) convertView.getTag();
        }
        // The views are looked up again on every bind, so the holder here serves only as the tag
        // carried by the reused row.
        holder.iconView = (SelectNetWorkImage) convertView.findViewById(R.id.category_iv);
        holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.category_rv);
        holder.titleView = (TextView) convertView.findViewById(R.id.category_tv);

        holder.iconView.setImageUrl(categories.get(i).getIcon(), App.imageLoader);
        holder.titleView.setText(categories.get(i).getTitle());

        // A new layout manager and a new adapter are created on each bind, so a recycled row never
        // shows the previous category's exams.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        holder.recyclerView.setLayoutManager(manager);
        ExamByCategory data = new ExamByCategory();
        data = categories.get(i);
        ExamSelectAdapter adapter = new ExamSelectAdapter(data, context);
        // The cast throws ClassCastException if the Context does not implement
        // OnExamClickListener.
        adapter.setOnItemClickListener((ExamSelectAdapter.OnExamClickListener) context);
        holder.recyclerView.setAdapter(adapter);
        return convertView;
    }

    class LargeClassHolder {
        private TextView titleView;
        private SelectNetWorkImage iconView;
        private RecyclerView recyclerView;

    }
}
