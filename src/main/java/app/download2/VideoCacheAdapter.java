/*
 * Shows one row for each cached video of a course, drawn from three lists placed end to end:
 * DownloadVideoInfo first, then ZhanShiDownloadInfo, then BaijiayunDownloadInfo. getView turns a
 * flat row position into one of these lists and an index within it by subtracting the sizes of the
 * lists before it. Edit mode is read from MyCacheInActivity on every bind; it swaps the play icon
 * for a check box whose state comes from isSelected, called with the flat position.
 */
package app.download2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.StorageUtils;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.activity.MyCacheInActivity;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;
import com.prisavan_health.R;

import java.util.ArrayList;

public class VideoCacheAdapter extends BaseAdapter {
    private MyCacheInActivity activity;
    private ArrayList<DownloadVideoInfo> videos;
    private ArrayList<ZhanShiDownloadInfo> zhanShiVideos;
    private ArrayList<BaijiayunDownloadInfo> baijiayunVideos;


    public VideoCacheAdapter(MyCacheInActivity activity, ArrayList<DownloadVideoInfo> videos, ArrayList<ZhanShiDownloadInfo> zhanShiVideos,
                             ArrayList<BaijiayunDownloadInfo> baijiayunVideos) {
        this.activity = activity;
        this.videos = videos;
        this.zhanShiVideos = zhanShiVideos;
        this.baijiayunVideos = baijiayunVideos;
    }

    @Override
    public int getCount() {
        // The flat row count: lists of 2, 3 and 1 give positions 0 to 5. All three lists must be
        // non-null here.
        return videos.size()+zhanShiVideos.size()+baijiayunVideos.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes only the plain video list; getView calls this only for positions below
        // videos.size().
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoCacheViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.download_video_item, parent, false);
            holder = new VideoCacheViewHolder();
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play_iv);
            holder.sizeText = (TextView) convertView.findViewById(R.id.download_video_size_tv);
            holder.nameText = (TextView) convertView.findViewById(R.id.download_video_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_item_rb);
            convertView.setTag(holder);
        } else {
            holder = (VideoCacheViewHolder) convertView.getTag();
        }
        // The play icon and the check box swap visibility together, and both are set on every bind
        // because rows are recycled.
        if (activity.editMode){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            if (activity.isSelected(position)){
                holder.checkBox.setSelected(true);
            }else {
                holder.checkBox.setSelected(false);
            }
        }else {
            holder.checkBox.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        int length = 0;
        // A null plain list is replaced by an empty one and counts as zero rows ahead of the
        // ZhanShi range.
        if (videos==null){
            videos = new ArrayList<>();
            length = 0;
        }else {
            length = videos.size();
        }
        // With 2 plain, 3 ZhanShi and 1 BaiJiaYun videos, position 1 reads videos[1]. Position 3
        // is at least 2 but below 2 + 3, so it reads zhanShiVideos[3 - 2] = zhanShiVideos[1].
        // Position 5 falls through to baijiayunVideos[5 - 2 - 3] = baijiayunVideos[0].
        if (length>position){
            DownloadVideoInfo data = (DownloadVideoInfo) getItem(position);
            holder.nameText.setText(data.getLabel());
            // Plain video rows show the formatted size as is, while the other two kinds show an
            // empty label when the result is "0".
            holder.sizeText.setText(StorageUtils.formatFileSize(data.getFileLength()));
        }else {
            int zhanShiLength = 0;
            // A null ZhanShi list is replaced by an empty one, so every position past the plain
            // videos goes to the BaiJiaYun list.
            if (zhanShiVideos==null){
                zhanShiVideos = new ArrayList<>();
            }else {
                zhanShiLength = zhanShiVideos.size();
            }
            if (length + zhanShiLength > position){
                holder.nameText.setText(zhanShiVideos.get(position - length).getLabel());
                String value = StorageUtils.formatFileSize(zhanShiVideos.get(position - length).getFileLength());
                holder.sizeText.setText(TextUtils.equals(value,"0")?"":value);
            }else {
                holder.nameText.setText(baijiayunVideos.get(position - length - zhanShiLength).getLabel());
                String value = StorageUtils.formatFileSize(baijiayunVideos.get(position - length - zhanShiLength).getFileLength());
                holder.sizeText.setText(TextUtils.equals(value,"0")?"":value);
            }
        }
        return convertView;
    }

    /**
     * Caches the row views; checkBox is public while the other fields are private.
     */
    public class VideoCacheViewHolder{
        private TextView nameText;
        private TextView sizeText;
        public CheckBox checkBox;
        private ImageView playIcon;
    }
}
