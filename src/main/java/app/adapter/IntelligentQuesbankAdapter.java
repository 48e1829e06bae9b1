/*
 * Splits a course list into at most two grid pages: page 0 holds the first eight courses, page 1
 * everything after them. Each page row contains its own RecyclerView with a four-column vertical
 * grid and a new MyCourseAdapter3 built from that page's sublist and the subject name. Item clicks
 * go to the listener from setListener when the host is MainActivity, otherwise to the hosting
 * Context itself.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.MyCourseNewModel;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class IntelligentQuesbankAdapter extends RecyclerView.Adapter<IntelligentQuesbankAdapter.ViewHolder> {
    private Context context;
    private List<MyCourseNewModel> courses = new ArrayList<>();
    private String subjectName;
    private MyCourseAdapter3.OnItemClickListener listener;
    private MyCourseAdapter3 innerAdapter;

    @Override
    public int getItemCount() {
        // Eight or fewer courses give one page and nine or more give two; 13 courses put 8 on page
        // 0 and 5 on page 1.
        return courses.size() > 8 ? 2 : 1;
    }


    /**
     * Copies the courses; subjectName is handed to each inner adapter built on the next bind.
     */
    public void setCourses(List<MyCourseNewModel> list, String subjectName) {
        courses.clear();
        courses.addAll(list);
        this.subjectName = subjectName;
        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be set before the holder is built, because its constructor passes this context to
        // the GridLayoutManager.
        this.context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.intelligent_quesbank_page_item, parent, false);
        ViewHolder holder = new ViewHolder(view) {
        };
        return holder;
    }

    public void setListener(MyCourseAdapter3.OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        List<MyCourseNewModel> list = new ArrayList<>();

        // Only a holder without an inner adapter gets its page's sublist; a recycled holder drops
        // its old inner adapter and is bound afresh.
        if (holder.recyclerView.getAdapter() == null) {
            if (position == 0) {
                if (courses.size() > 8) {
                    list.clear();
                    list.addAll(courses.subList(0, 8));
                } else {
                    list.clear();
                    list.addAll(courses.subList(0, courses.size()));
                }
            } else if (position == 1) {
                list.clear();
                // Page 1 takes every course from index 8 on, so it is not capped at eight.
                list.addAll(courses.subList(8, courses.size()));
            }

            // The field always refers to the adapter of the page bound most recently.
            innerAdapter = new MyCourseAdapter3(list, subjectName);
            holder.recyclerView.setAdapter(innerAdapter);

        } else {
            holder.recyclerView.setAdapter(null);
            // Recurses only once: the adapter is now null, so the second call takes the first
            // branch.
            onBindViewHolder(holder, position);
            return;
        }


        // Outside MainActivity the host Context must implement
        // MyCourseAdapter3.OnItemClickListener, or the cast throws ClassCastException.
        if (context instanceof MainActivity) {
            innerAdapter.setOnItemClickListener(listener);
        } else {
            // 由所在页面实现监听
            innerAdapter.setOnItemClickListener((MyCourseAdapter3.OnItemClickListener) context);
        }


    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;

        public ViewHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.intelligent_quesbank_page_rv);
            LinearLayoutManager layoutManager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
            layoutManager.requestLayout();
            recyclerView.setLayoutManager(layoutManager);

        }

    }
}
