/*
 * Feeds exam rows to a list view from one of two sources, chosen by the type passed to the
 * constructor. Type 0 reads the item list inside a MonthData set by setMonthData, and any other
 * type reads a list of SimulationPastExam set by setRecords; each setter stores its data and calls
 * notifyDataSetChanged. getView fills one shared row layout and shows or hides its text views per
 * type. Type 0 shows a title, a score or state name and a start-to-end time span, type 2 shows a
 * unit name or question count, and other types show a question-count line.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.MonthData;
import com.prisavan.bean.SimulationPastExam;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExamRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    List<SimulationPastExam> records;
    private Context context;
    private MonthData monthData;
    /**
     * Picks the data source and how rows look: 0 for month data, 2 for unit records, any other
     * value for paper records; set only in the constructor.
     */
    private int type = -1;
    /**
     * Shown in type-2 rows in place of the question count when it is non-empty.
     */
    private String unitName = "";

    public ExamRecordAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        this.inflater = LayoutInflater.from(context);
    }

    public void setRecords(List<SimulationPastExam> records, String unitName) {
        this.records = records;
        this.unitName = unitName;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {


        // Type 0 counts month data items and ignores records; a missing MonthData or a missing
        // list gives zero rows.
        if (type == 0) {
            if (monthData == null) {
                return 0;
            } else {


                return monthData.getList() == null ? 0 : monthData.getList().size();

            }
        }
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the same source getCount used, so for any position below the count the list it
        // reads is non-null.
        if (type == 0) {
            return monthData.getList().get(position);
        } else {
            return records.get(position);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ExamRecordViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ExamRecordViewHolder();
            view = inflater.inflate(R.layout.item_select_unitnew, null);
            viewHolder.courseNameView = (TextView) view.findViewById(R.id.select_unit_coursename);
            viewHolder.unitNameView = view.findViewById(R.id.select_unit_name);
            viewHolder.accuracyView = view.findViewById(R.id.select_unit_answer);
            viewHolder.numberView = view.findViewById(R.id.select_unit_nums);
            viewHolder.timeView = view.findViewById(R.id.unit_time);
            viewHolder.toastView = view.findViewById(R.id.unit_toast);

            viewHolder.view1 = view.findViewById(R.id.view1);
            viewHolder.view2 = view.findViewById(R.id.view2);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ExamRecordViewHolder) view.getTag();
        }
        if (type == 0) {
            viewHolder.unitNameView.setText(monthData.getList().get(i).getTitle());
            viewHolder.unitNameView.setTextSize(15);
            // States 2 and 3 get the blue color, and only state 3 shows the score with the 分
            // suffix, e.g. accuracy 85 becomes 85分; every other state shows its state name.
            if (monthData.getList().get(i).getState() == 2 || monthData.getList().get(i).getState() == 3) {
                viewHolder.accuracyView.setTextColor(context.getResources().getColor(R.color.blue));
            } else {
                viewHolder.accuracyView.setTextColor(context.getResources().getColor(R.color.jdpay_txt_use_desc));
            }

            if (monthData.getList().get(i).getState() == 3) {
                viewHolder.accuracyView.setText(monthData.getList().get(i).getAccuracy() + "分");
            } else {
                viewHolder.accuracyView.setText(monthData.getList().get(i).getStatename());
            }

            // Only the yyyy-MM-dd head is matched; DateFormat.parse(String) need not use the whole
            // text, so a trailing time of day is allowed.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = simpleDateFormat.parse(monthData.getList().get(i).getStarttime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from zero, so one is added to get the month as written.
            int month = calendar.get(Calendar.MONTH) + 1;


            try {
                date = simpleDateFormat.parse(monthData.getList().get(i).getEndtime());
            } catch (ParseException e) {
                e.printStackTrace();
                date = null;
            }
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day1 = calendar.get(Calendar.DAY_OF_MONTH);
            int month1 = calendar.get(Calendar.MONTH) + 1;
            // Type 0 hides the course name and question count and shows the time and toast views;
            // each branch sets these visibilities itself.
            viewHolder.courseNameView.setVisibility(View.GONE);
            viewHolder.toastView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.numberView.setVisibility(View.GONE);
            // Text from index 11 on is taken as the time of day, so start and end must be at least
            // 11 characters long; e.g. a start on day 5 of month 3 at 08:00 and an end on day 7 at
            // 18:00 give 3月5日08:00至3月7日18:00.
            viewHolder.timeView.setText(month + "月" + day + "日" + monthData.getList().get(i).getStarttime().substring(11, monthData.getList().get(i).getStarttime().length()) + "至" + month1 + "月" + day1 + "日" + monthData.getList().get(i).getEndtime().substring(11, monthData.getList().get(i).getEndtime().length()));


        } else {
            // The course name comes from the app-wide first course and is the same on every row;
            // it is not read from the record.
            viewHolder.courseNameView.setText(App.getInstance().firstCourse.getTitle());
            viewHolder.unitNameView.setText(records.get(i).getTitle().trim());
            // A null or empty accuracy hides both the score and view1 beside it.
            if (TextUtils.isEmpty(records.get(i).getAccuracy())) {
                viewHolder.view1.setVisibility(View.GONE);
                viewHolder.accuracyView.setVisibility(View.GONE);
            } else {
                viewHolder.view1.setVisibility(View.VISIBLE);
                viewHolder.accuracyView.setVisibility(View.VISIBLE);
                viewHolder.accuracyView.setText(records.get(i).getAccuracy() + "分");
            }
            if (type == 2) {
                // Type-2 rows put the unit name in the time view and fall back to the record's
                // question count when the name is null or empty.
                if (unitName == null || unitName.isEmpty()) {
                    viewHolder.timeView.setText("" + records.get(i).getUnitQuestionNum());
                } else {
                    viewHolder.timeView.setText(unitName);
                }

                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.numberView.setVisibility(View.GONE);
                viewHolder.toastView.setVisibility(View.VISIBLE);
            } else {
                // Other types show the count inside the 本卷共…题 text, e.g. 50 questions gives
                // 本卷共50题.
                viewHolder.numberView.setText("本卷共" + records.get(i).getUnitQuestionNum() + "题");
                viewHolder.numberView.setVisibility(View.VISIBLE);
                viewHolder.toastView.setVisibility(View.GONE);
                viewHolder.timeView.setVisibility(View.GONE);
            }

        }


        return view;
    }

    public void setMonthData(MonthData monthData) {
        this.monthData = monthData;
        notifyDataSetChanged();
    }

    /**
     * Views looked up once per inflated row and kept in that row's tag.
     */
    class ExamRecordViewHolder {

        private TextView courseNameView;
        private TextView unitNameView;
        private TextView accuracyView;
        private TextView numberView;
        private TextView timeView;
        private TextView toastView;

        private View view1, view2;

    }
}
