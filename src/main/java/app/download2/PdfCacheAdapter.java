/*
 * Lists cached PDF files with their names and formatted sizes. In the activity's edit mode, each
 * row also shows a check box whose state is read from MyCacheInActivity.isSelected by row
 * position. The adapter keeps no selection or mode of its own, so the activity must update
 * editMode or its selection and then refresh the list before the rows change.
 */
package app.download2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.StorageUtils;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.activity.MyCacheInActivity;
import com.prisavan_health.R;

import java.util.ArrayList;

public class PdfCacheAdapter extends BaseAdapter {
    private MyCacheInActivity activity;
    /**
     * Held by reference; each row position is also the index passed to the activity's isSelected.
     */
    private ArrayList<DownloadPDFInfo> files;

    public PdfCacheAdapter(MyCacheInActivity activity , ArrayList<DownloadPDFInfo> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PdfCacheViewHolder holder;
        // A row is inflated only when no recycled view is passed in; the holder saved as the tag
        // lets later binds skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.download_handout_item, parent, false);
            holder = new PdfCacheViewHolder();
            holder.sizeText = (TextView) convertView.findViewById(R.id.download_pdf_size_tv);
            holder.nameText = (TextView) convertView.findViewById(R.id.download_pdf_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_item_rb);
            ImageView playIv = (ImageView) convertView.findViewById(R.id.pdf_iv);
            convertView.setTag(holder);
        } else {
            holder = (PdfCacheViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind because a recycled row may have been drawn in the other
        // mode.
        if (activity.editMode){
            holder.checkBox.setVisibility(View.VISIBLE);
            if (activity.isSelected(position)){
                // Selection is shown through the check box's selected view state, which is set in
                // both directions so that a recycled row does not keep the previous value.
                holder.checkBox.setSelected(true);
            }else {
                holder.checkBox.setSelected(false);
            }
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.nameText.setText(files.get(position).getLabel());
        // Every size goes through formatFileSize, and unlike the course and video rows, a "0"
        // result is shown as is.
        holder.sizeText.setText(StorageUtils.formatFileSize(files.get(position).getFileLength()));
        return convertView;
    }

    public class PdfCacheViewHolder{
        public TextView nameText;
        public TextView sizeText;
        public CheckBox checkBox;
    }
}
