/*
 * Shows one list row per cached course, with its title, how many files are cached and their
 * combined size. Each row comes from a PdfAndMovieData whose four file lists (PDFs, plain videos,
 * ZhanShi videos and BaiJiaYun videos) are counted together, and whose file lengths are summed and
 * then formatted by StorageUtils.formatFileSize. Rows are recycled through a CourseViewHolder
 * stored as the row view's tag.
 */
package app.download2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.download.StorageUtils;
import com.prisavan.bean.PdfAndMovieData;
import com.prisavan_health.R;

import java.util.List;

public class CacheCourseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and read on every getCount and getView call, so the caller's changes
     * appear once the list view is asked to refresh.
     */
    private List<PdfAndMovieData> items;

    public CacheCourseAdapter(Context context,List<PdfAndMovieData> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CourseViewHolder holder;
        // A row is inflated only when the list has no recycled view to pass in; the holder saved
        // as the tag lets later binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new CourseViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_my_cache_item, viewGroup, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.cache_title_tv);
            holder.countText = (TextView) convertView.findViewById(R.id.files_num_tv);
            holder.sizeText = (TextView) convertView.findViewById(R.id.files_size_tv);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        PdfAndMovieData data = (PdfAndMovieData) getItem(i);
        holder.titleText.setText(data.getTitle());
        // The count is the sum of all four list sizes: 2 PDFs, 3 videos, 0 ZhanShi and 1 BaiJiaYun
        // give 6. Each list must be non-null here.
        holder.countText.setText(String.valueOf(data.getPdfList().size() + data.getVideoList().size() + data.getZhanShiVideoList().size() + data.getBaiJiaYunVideoList().size()));
        // Byte total across all four lists, kept as a long because several large video files can
        // add up past the int range.
        long length = 0;
        if (data.getVideoList().size()!=0){
            for (int j = 0; j < data.getVideoList().size(); j++) {
                length = length + data.getVideoList().get(j).getFileLength();
            }
        }
        if (data.getPdfList().size()>0){
            for (int j = 0; j < data.getPdfList().size(); j++) {
                length = length + data.getPdfList().get(j).getFileLength();
            }
        }

        //展视
        if (data.getZhanShiVideoList().size()>0){
            for (int j = 0; j < data.getZhanShiVideoList().size(); j++) {
                length = length + data.getZhanShiVideoList().get(j).getFileLength();
            }
        }
        //百家云
        if (data.getBaiJiaYunVideoList().size()>0){
            for (int j = 0; j < data.getBaiJiaYunVideoList().size(); j++) {
                length = length + data.getBaiJiaYunVideoList().get(j).getFileLength();
            }
        }

        String value = StorageUtils.formatFileSize(length);
        // A formatted size of exactly "0" is shown as an empty label, so a course with no recorded
        // length shows no size.
        holder.sizeText.setText(TextUtils.equals(value,"0")?"":value);
        return convertView;
    }

    /**
     * Keeps the three row TextViews so that a recycled row can be rebound without searching its
     * view tree.
     */
    class CourseViewHolder{
        private TextView titleText;
        private TextView countText;
        private TextView sizeText;
    }
}
