/*
 * Shows a list of LocalCacheBean entries as rows, indexing the list directly by position. Each row
 * gets the bean's course title, its file count and a size formatted by StorageUtils.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.LocalCacheBean;
import com.prisavan_health.R;

import java.util.ArrayList;

import app.database.StorageUtils;

/**
 * One row per course with downloaded files: its title, the number of files and their total size.
 */
public class CacheListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied. Changes the owner makes show up after notifyDataSetChanged,
     * since getCount and getView both read this list.
     */
    private final ArrayList<LocalCacheBean> items;

    public CacheListAdapter(Context context, ArrayList<LocalCacheBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no recycled row to give. All three texts below are
        // overwritten on every bind, so a reused row never shows an old value.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_my_cache_item, parent, false);
        }
        LocalCacheBean item = items.get(position);
        ((TextView) convertView.findViewById(R.id.cache_title_tv)).setText(item.getCoursetitle());
        ((TextView) convertView.findViewById(R.id.files_num_tv)).setText(String.valueOf(item.getFilenums()));
        ((TextView) convertView.findViewById(R.id.files_size_tv)).setText(StorageUtils.formatFileSize(item.getFilesize()));
        return convertView;
    }
}
