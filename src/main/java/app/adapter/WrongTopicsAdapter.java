/*
 * Lists wrong-question groups for each course, each row showing a title and a count. A row whose
 * count is above zero shows the count and a practice label. Tapping it opens the wrong-question
 * unit list with the title, count, course id and a fixed state. Rows with zero or fewer show the
 * empty layout and ignore taps. The list is taken from the WrongTopics object once in the
 * constructor, and fromClass is passed on to the next screen only when it is not empty.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.activities.WrongOrCollectUnitListActivity;
import com.prisavan.bean.WrongTopics;
import com.prisavan_health.R;

import java.util.List;

public class WrongTopicsAdapter extends BaseAdapter {
    private Context context;
    private List<WrongTopics.WrongListBean> wrongList;
    private String fromClass;

    public WrongTopicsAdapter(Context context, WrongTopics wrongTopics, String fromClass){
        this.context=context;
        // Keeps the object's own list reference. getCount and getView assume it is not null.
        wrongList=wrongTopics.getWrongList();
        wrongTopics.getExamTitle();
        this.fromClass=fromClass;
    }

    @Override
    public int getCount() {
        return wrongList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the list entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        WrongTopicsViewHolder wrongTopicsViewHolder;
        if(view==null){
            wrongTopicsViewHolder=new WrongTopicsViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.wrong_topics_adapter_item,
                    viewGroup,false);
            wrongTopicsViewHolder.titleView=view.findViewById(R.id.course_title_tv);
            wrongTopicsViewHolder.numView=view.findViewById(R.id.topics_num_tv);
            wrongTopicsViewHolder.practiceView=view.findViewById(R.id.practice_tv);
            wrongTopicsViewHolder.containerLayout=view.findViewById(R.id.item_container);
            wrongTopicsViewHolder.numLayout=view.findViewById(R.id.topics_num_ll);
            wrongTopicsViewHolder.noNumLayout=view.findViewById(R.id.topics_no_num_ll);
            view.setTag(wrongTopicsViewHolder);
        }else {
            wrongTopicsViewHolder=(WrongTopicsViewHolder) view.getTag();
        }
        wrongTopicsViewHolder.titleView.setText(wrongList.get(i).getTitle());
        // Concatenating with an empty string turns the count into the text that setText shows.
        wrongTopicsViewHolder.numView.setText(""+wrongList.get(i).getNum());

        // All three visibilities are set in both branches, so a recycled row never keeps the other
        // state.
        if(wrongList.get(i).getNum()>0){
            wrongTopicsViewHolder.practiceView.setVisibility(View.VISIBLE);
            wrongTopicsViewHolder.noNumLayout.setVisibility(View.GONE);
            wrongTopicsViewHolder.numLayout.setVisibility(View.VISIBLE);
        }else{
            wrongTopicsViewHolder.noNumLayout.setVisibility(View.VISIBLE);
            wrongTopicsViewHolder.numLayout.setVisibility(View.GONE);
            wrongTopicsViewHolder.practiceView.setVisibility(View.GONE);
        }

        // A new listener capturing i is set on every bind, so a recycled row always acts for its
        // current position.
        wrongTopicsViewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is checked again at tap time. Rows with zero or fewer still have a
                // listener, but it does nothing.
                if(wrongList.get(i).getNum()>0){
                    Intent intent=new Intent(context, WrongOrCollectUnitListActivity.class);
                    intent.putExtra("acTitle",wrongList.get(i).getTitle());
                    intent.putExtra("num",wrongList.get(i).getNum());
                    intent.putExtra("courseId",wrongList.get(i).getCourseId());
                    intent.putExtra("state","1");
                    // fromClass must not be null here. An empty string leaves the extra out of the
                    // intent.
                    if(!fromClass.isEmpty()){
                        intent.putExtra("fromClass",fromClass);
                    }
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    class WrongTopicsViewHolder{
        private TextView titleView;
        private TextView numView;
        private TextView practiceView;
        private LinearLayout containerLayout;
        private LinearLayout numLayout;
        private LinearLayout noNumLayout;

    }
}
