/*
 * Shows the courses of one InterestExam in a ListView, each row with the course title, a line of
 * chapter and question counts, and one of three background images. getView reuses recycled rows
 * through a holder stored in the view tag. It reads the course list from the exam on every call,
 * so the row count follows that list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.InterestExam;
import com.prisavan_health.R;

/**
 * 我的考试课程
 */
public class ExamCourseAdapter extends BaseAdapter {

    private InterestExam exam;
    private Context context;

    public ExamCourseAdapter(Context context, InterestExam exam) {
        this.context = context;
        this.exam = exam;
    }

    @Override
    public int getCount() {
        return exam.getCourseList().size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamCourseViewHolder holder;
        // Views are looked up only when a row is first inflated; later binds reuse the holder
        // taken from the tag.
        if (convertView == null) {
            holder = new ExamCourseViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.learning_report_item_bk_quesition, parent, false);


            holder.titleView = convertView.findViewById(R.id.learing_report_course_title_tv);
            holder.coverImage = convertView.findViewById(R.id.id_image);
            holder.contentView = convertView.findViewById(R.id.id_tv_content);

            convertView.setTag(holder);

        } else {
            holder = (ExamCourseViewHolder) convertView.getTag();
        }

        holder.titleView.setText(exam.getCourseList().get(position).getTitle());
        // Builds text like 共12章｜80题 from the course's unit count and question count.
        String subTitle = "共" + exam.getCourseList().get(position).getUnitNum() + "章｜" + exam.getCourseList().get(position).getQueNum() + "题";
        holder.contentView.setText(subTitle);

        // Backgrounds cycle by position: rows 0, 3 and 6 get the first image, rows 1 and 4 the
        // second, and rows 2 and 5 the third.
        int allotNum = position % 3;
        if (allotNum == 0) {
            holder.coverImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.bk_question_list_bg_one));
        } else if (allotNum == 1) {
            holder.coverImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.bk_question_list_bg_two));
        } else {
            holder.coverImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.bk_question_list_bg_three));
        }

        return convertView;
    }

    class ExamCourseViewHolder {
        private TextView titleView;
        private TextView contentView;
        private ImageView coverImage;
    }

}
