/*
 * Binds downloaded PDF entries to a list, one DownloadInfo per row, showing each title and its
 * total file length. Row views are inflated once and then reused through a holder kept in the
 * view's tag. While the activity's editMode flag is set, each row shows a checkbox marked by the
 * activity's selection check; otherwise the checkbox is hidden.
 */
package download.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan_health.R;

import java.util.List;

import app.database.StorageUtils;

// 下载完成后的数据列表
public class PdfListAdapter extends BaseAdapter {
    private BeDownloadedActivity activity;
    private List<DownloadInfo> items;

    public PdfListAdapter(BeDownloadedActivity activity, List<DownloadInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PdfViewHolder viewHolder;
        // The title, size and checkbox views are looked up and cached only when no recycled row is
        // passed in.
        if (view == null) {
            viewHolder = new PdfViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.download_handout_item, viewGroup, false);
            viewHolder.sizeView = (TextView) view.findViewById(R.id.download_pdf_size_tv);
            viewHolder.titleView = (TextView) view.findViewById(R.id.download_pdf_tv);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.select_item_rb);
            ImageView imageView = (ImageView) view.findViewById(R.id.pdf_iv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PdfViewHolder) view.getTag();
        }
        final DownloadInfo item = (DownloadInfo) getItem(i);

        // Both branches set visibility because a recycled row may come from the other mode.
        if (activity.editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected(item)) {
                viewHolder.checkBox.setSelected(true);
            } else {
                viewHolder.checkBox.setSelected(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(item.getDownloadtitle());
        // The row shows the total file length, not the downloaded length.
        viewHolder.sizeView.setText(StorageUtils.formatFileSize(item.getFilelength()));
        return view;
    }

    /**
     * Holds the cached child views of one row, reused on every bind of a recycled view.
     */
    public class PdfViewHolder {
        public TextView sizeView;
        public TextView titleView;
        public CheckBox checkBox;
    }
}
