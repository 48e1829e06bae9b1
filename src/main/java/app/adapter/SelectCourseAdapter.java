/*
 * Renders selectable courses as list rows, each with a "coursename-title" heading, a price in
 * yuan, a row of tag labels and a row of round teacher avatars. The adapter owns its list, and
 * setCourses refills that list and triggers a rebind. The tag labels and avatars are built as new
 * child views on every bind. Both containers are emptied first, because recycled rows still hold
 * the previous item's children.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.SelectCourseData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCourseAdapter extends BaseAdapter {

    /**
     * Starts empty and is only refilled by setCourses. Because elements are copied in, later
     * changes to the caller's list are not shown.
     */
    private List<SelectCourseData.ListBean> courses = new ArrayList<>();
    private Context context;
    /**
     * Set on the first inflation in getView rather than in the constructor.
     */
    private LayoutInflater inflater;

    public SelectCourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears and then adds, so the adapter keeps its own list instance and the old entries are
     * dropped before the new ones appear.
     */
    public void setCourses(List<SelectCourseData.ListBean> courses) {
        this.courses.clear();
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (courses != null) {
            return courses.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            // Inflating with a null parent means the list does not apply the root's layout_*
            // attributes.
            convertView = inflater.inflate(R.layout.adapter_select_course_list_fragment, null);
            viewHolder.titleText = convertView.findViewById(R.id.id_tv_title);
            viewHolder.moneyText = convertView.findViewById(R.id.id_money);
            viewHolder.tagLayout = convertView.findViewById(R.id.id_ll);
            viewHolder.imageLayout = convertView.findViewById(R.id.id_ll_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SelectCourseData.ListBean selectCourseData = courses.get(position);

        // For example, a coursename of "A" and a title of "B" display as "A-B".
        viewHolder.titleText.setText(selectCourseData.getCoursename() + "-" + selectCourseData.getTitle());
        // The price string is parsed as a double, formatted with DateStringUtils.formatWhole, and
        // then prefixed with "￥".
        viewHolder.moneyText.setText(String.format("￥%s", DateStringUtils.formatWhole(Double.valueOf(Double.parseDouble(selectCourseData.getPrice())))));
        List<String> tagList = selectCourseData.getTagList();
        // Without this, every rebind of a recycled row would append more labels after the previous
        // item's ones.
        viewHolder.tagLayout.removeAllViews();
        if (tagList != null && tagList.size() > 0) {
            viewHolder.tagLayout.setVisibility(View.VISIBLE);
            // One params object is shared by all labels in the row. Each label gets the same
            // wrap-content size and an 8 dip end margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < tagList.size(); i++) {
                TextView labelTv = new TextView(context);
                labelTv.setBackgroundResource(R.drawable.shape_adapter_label);
                labelTv.setTextColor(context.getResources().getColor(R.color.gaaaaaa));
                // getDimension already returns pixels, so the size is applied in PX units to avoid
                // scaling it a second time.
                labelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_11_sp));
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.dimen_8_dip));
                labelTv.setLayoutParams(layoutParams);
                // The padding is 8 dip on both sides, 1 dip on top and 2 dip at the bottom.
                labelTv.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dimen_8_dip), context.getResources().getDimensionPixelSize(R.dimen.dimen_1_dip),
                        context.getResources().getDimensionPixelSize(R.dimen.dimen_8_dip), context.getResources().getDimensionPixelSize(R.dimen.dimen_2_dip));
                labelTv.setText(tagList.get(i));
                viewHolder.tagLayout.addView(labelTv);
            }
        } else {
            viewHolder.tagLayout.setVisibility(View.GONE);
        }
        List<String> teacherIconList = selectCourseData.getTeacherIconList();

        // Cleared for the same recycling reason as the tags. Unlike the tag row, this container is
        // never hidden, so an empty avatar list just leaves it empty.
        viewHolder.imageLayout.removeAllViews();

        if (teacherIconList != null && teacherIconList.size() > 0) {
            // Every avatar is 30 by 30 dip. They share this params object, with a 12 dip end
            // margin between avatars.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.dimen_30_dip), context.getResources().getDimensionPixelSize(R.dimen.dimen_30_dip));
            for (int i = 0; i < teacherIconList.size(); i++) {
                CircleNetworkImage networkImageView = new CircleNetworkImage(context);
                // This resource replaces an avatar whose url fails to load.
                networkImageView.setErrorImageResId(R.mipmap.main_icon_my_normal);
                networkImageView.setImageUrl(teacherIconList.get(i), App.imageLoader);
                networkImageView.setBorderColor(context.getResources().getColor(R.color.gffffff));
                // The border width is 0, so the white border colour has no visible effect.
                networkImageView.setBorderWidth(0);
                layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.dimen_12_dip));
                networkImageView.setLayoutParams(layoutParams);
                viewHolder.imageLayout.addView(networkImageView);
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView titleText;
        TextView moneyText;
        LinearLayout tagLayout;
        LinearLayout imageLayout;
    }
}
