/*
 * Fills a ListView with study-material rows showing a title, an optional size, and optionally a
 * fixed icon and minimum height. Rows whose item has no positive size but does have a URL report
 * their position through DownloadListener2.onDownloadClick while they are being bound.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.StorageUtils;

import com.prisavan.bean.StudyData;
import com.prisavan_health.R;

import java.util.List;

public class StudyDataAdapter extends BaseAdapter {

    /**
     * Used directly rather than copied; null gives zero rows.
     */
    private List<StudyData> items;
    private int itemMinHeight;
    private int iconResId;
    private DownloadListener2 listener;

    /**
     * A minHeight or resId of -1 leaves the layout's own height or icon untouched.
     */
    public StudyDataAdapter(List<StudyData> items, int minHeight, int resId) {
        this.items = items;
        this.itemMinHeight = minHeight;
        this.iconResId = resId;
    }

    public void setOnDownloadClickListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public StudyData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_syudy_data_item, parent, false);
            holder.container = view.findViewById(R.id.item_container);
            holder.icon = view.findViewById(R.id.icon_iv);
            holder.titleView = view.findViewById(R.id.title_tv);
            holder.sizeView = view.findViewById(R.id.number_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        StudyData item = getItem(position);
        if (itemMinHeight != -1) {
            holder.container.setMinimumHeight(itemMinHeight);
        }

        if (iconResId != -1) {
            holder.icon.setImageResource(iconResId);
        }

        holder.titleView.setText(item.getTitle());
        // Hidden first so a reused row does not keep a previous row's size.
        holder.sizeView.setVisibility(View.GONE);

        if (item.getSize() > 0) {
            holder.sizeView.setVisibility(View.VISIBLE);
            // The stored size is multiplied by 1024 before formatting: a size of 2 passes 2048 to
            // formatFileSize.
            double size = item.getSize() * 1024;
            holder.sizeView.setText(StorageUtils.formatFileSize(size));
        } else {
            // Runs inside getView rather than on a tap, so it fires each time such a row is bound,
            // for as long as its item has no positive size.
            if (!TextUtils.isEmpty(item.getUrl()) && listener != null) {
                listener.onDownloadClick(position);
            }
        }

        return view;
    }

    public interface DownloadListener2 {
        void onDownloadClick(int position);
    }

    class ViewHolder {
        private LinearLayout container;
        private ImageView icon;
        private TextView titleView;
        private TextView sizeView;
    }
}
