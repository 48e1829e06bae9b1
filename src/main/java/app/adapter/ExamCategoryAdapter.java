/*
 * Binds a list of exams to RecyclerView rows, each showing the short title and an icon loaded by
 * Volley's NetworkImageView through the app-wide image loader. The exam list is passed to the
 * constructor and read directly by position. A row tap hands the exam id and position to the
 * listener registered with setOnItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.ExamByCategory;
import com.prisavan_health.R;

import java.util.List;

public class ExamCategoryAdapter extends RecyclerView.Adapter<ExamCategoryAdapter.ExamViewHolder> {

    private Context context;
    private List<ExamByCategory.ExamListBean> exams;
    private OnExamItemClickListener listener;

    /**
     * The list is kept by reference, so the caller's later changes to it show up after the next
     * notify call.
     */
    public ExamCategoryAdapter(List<ExamByCategory.ExamListBean> exams) {
        this.exams = exams;
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {


        String shortTitle = exams.get(position).getShorttitle();//考试名称

        holder.title.setText(shortTitle);//标题

        loadIcon(holder.icon, exams.get(position).getIconurl());

        //item 点击回调
        holder.itemView.setOnClickListener(v -> {
            // Uses the position captured when the row was bound, so it reports the exam that was
            // shown at bind time.
            listener.onItemClick(v, exams.get(position).getId(), position);
        });


    }

    /**
     * 加载课程分类图标
     */
    private void loadIcon(NetworkImageView img, String iconurl) {
        // A null or empty icon URL falls back to a fixed default category image instead of leaving
        // the view blank.
        if (iconurl != null && iconurl.length() > 0) {
            img.setImageUrl(iconurl, App.imageLoader);
        } else {
            img.setImageUrl("http://img.example/default/category.jpg", App.imageLoader);
        }
    }


    /**
     * 获取item数量
     */
    @Override
    public int getItemCount() {
        return exams.size();
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent here, so it is set before any row is bound.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_category, parent, false);
        ExamViewHolder holder = new ExamViewHolder(view);
        return holder;
    }


    class ExamViewHolder extends RecyclerView.ViewHolder {

        private NetworkImageView icon;
        private TextView title;

        public ExamViewHolder(View itemView) {
            super(itemView);
            icon = (NetworkImageView) itemView.findViewById(R.id.examitem_iv);
            title = (TextView) itemView.findViewById(R.id.examitem_tv);
        }

    }

    /**
     * item 点击回调接口
     */
    public interface OnExamItemClickListener {
        void onItemClick(View view, String examId, int position);
    }

    /**
     * item 点击回调方法
     */
    public void setOnItemClickListener(OnExamItemClickListener listener) {
        this.listener = listener;
    }

}
