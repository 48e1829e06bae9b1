/*
 * Feeds a ListView of headline articles, each row showing the title, read count, insert date and a
 * cover image loaded through App.imageLoader. setHeadLines swaps in the caller's list without
 * copying and refreshes. Row clicks go straight to the listener from setOnItemClickListener with
 * the view, position and item, so the listener needs to be set before rows can be tapped. An
 * insert date less than a minute old shows a fixed short label; older ones are reformatted to
 * month-day hour:minute.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.HotHeadLinesData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HotHeadLinesAdapter2 extends BaseAdapter {

    private List<HotHeadLinesData.HotHeadList> headLines = new ArrayList<>();

    /**
     * The context argument is not stored; rows are inflated with the parent's context.
     */
    public HotHeadLinesAdapter2(Context context) {
    }

    @Override
    public int getCount() {
        return headLines.size();
    }

    @Override
    public Object getItem(int position) {
        return headLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeadLineViewHolder viewHolder;
        // 获取数据
        final HotHeadLinesData.HotHeadList item = headLines.get(position);
        // Rows are inflated against the parent without attaching, so the item layout's root layout
        // parameters apply. Recycled rows reuse the holder kept in the tag.
        if (convertView == null) {
            // 创建ViewHolder
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_hothead_lines, parent, false);
            viewHolder = new HeadLineViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeadLineViewHolder) convertView.getTag();
        }

        // 设置数据
        viewHolder.titleView.setText(item.getTitle());
        // The read count is shown as given, followed by a fixed suffix.
        viewHolder.readView.setText(item.getVisitnum() + "阅读");
        if (item.getInsertdate() != null) {
            // Whole minutes come from the difference divided by 60000. So 59 seconds gives 0 and
            // the short label, and 61 seconds gives 1 and the formatted date. A date in the future
            // gives zero or a negative count, which also shows the short label.
            long diff = DateStringUtils.getMillisBetween(item.getInsertdate(), DateStringUtils.currentDateTime());
            long minutes = diff / 1000 / 60;
            if (minutes < 1) {
                viewHolder.dateView.setText("刚刚");
            } else {
                viewHolder.dateView.setText(formatInsertDate(item.getInsertdate()));
            }
        }
        viewHolder.coverView.setImageUrl(item.getHeadimg(), App.imageLoader);
        // The URL is always passed to the image view first; an empty headimg also gets the default
        // image as the view's background.
        if (item.getHeadimg().equals("")) {
            viewHolder.coverView.setBackgroundResource(R.mipmap.default_page_img);
        }
        // 设置点击事件
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, position, item);
            }
        });

        return convertView;
    }

    class HeadLineViewHolder {
        private TextView readView;
        private TextView titleView;
        private TextView dateView;
        private HomePageViewImageView coverView;
        private LinearLayout container;

        public HeadLineViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_title);
            readView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_read);
            dateView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_date);
            coverView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_background);
            container = itemView.findViewById(R.id.id_hothead_ly);
        }
    }

    private HotHeadLinesAdapter2.HeadLineClickListener clickListener;
    /**
     * formatInsertDate writes its result here and returns this field.
     */
    String formattedDate;

    public interface HeadLineClickListener {
        void onItemClick(View v, int pos, HotHeadLinesData.HotHeadList headline);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and data must be non-null because
     * its size is printed first.
     */
    public void setHeadLines(List<HotHeadLinesData.HotHeadList> data) {
        System.out.println("-----tre" + data.size());
        this.headLines = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(HeadLineClickListener listener) {
        clickListener = listener;
    }

    /**
     * Parses text in "yyyy-MM-dd HH:mm:ss" form and reformats it as "MM-dd HH:mm", dropping the
     * year and seconds.
     */
    private String formatInsertDate(String insertDate) {
        if (insertDate != null) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = inputFormat.parse(insertDate);
                // The output pattern uses Locale.US, while the input parser above uses the
                // device's default locale.
                SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
                formattedDate = outputFormat.format(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedDate;
    }
}
