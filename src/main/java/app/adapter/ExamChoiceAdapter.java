/*
 * Supplies rows for a list or grid of exam choices in one of three modes fixed at construction.
 * Mode 1 shows short titles from the category's exam list and colours the row at selectedIndex
 * differently from the rest. Modes 2 and 3 read gridData and show each title as a numbered card
 * whose shape and text colour follow its card state. getCount and getItem read the category
 * whenever one was given and otherwise fall back to gridData. setSelected moves the highlight and
 * forces every visible row to be rebuilt.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.bean.ExamByCategory;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan_health.R;

import java.util.List;

public class ExamChoiceAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Context context;
    private List<SelectCourseGridData> gridData;
    /**
     * Position highlighted in mode 1, starting at the first row; modes 2 and 3 never read it.
     */
    private int selectedIndex = 0;
    private ExamByCategory category;
    /**
     * Selects the row layout getView applies: 1, 2 or 3. Any other value leaves the row's
     * visibility, text and colours as inflated or as last bound.
     */
    private int mode = 1;

    public ExamChoiceAdapter(int mpde, Context context, List<SelectCourseGridData> gridData, ExamByCategory category) {
        this.gridData = gridData;
        inflater = LayoutInflater.from(context);
        this.context = context;
        mode = mpde;
        this.category = category;
    }

    /**
     * Leaves category null, so getCount and getItem take their data from gridData.
     */
    public ExamChoiceAdapter(int mpde, Context context, List<SelectCourseGridData> gridData) {
        this.gridData = gridData;
        inflater = LayoutInflater.from(context);
        this.context = context;
        mode = mpde;
    }

    public void setSelected(int index) {
        selectedIndex = index;
        // Invalidation makes the attached list rebuild every visible row, so both the old and the
        // new selected rows get their colours recomputed.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {

        // A category takes priority over gridData; with neither, the count is 0 and the list is
        // empty.
        return category == null ? (gridData != null ? gridData.size() : 0) : category.getExamList().size();
    }

    @Override
    public Object getItem(int position) {

        return category == null ? (gridData != null ? gridData.get(position) : position) : category.getExamList().get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamChoiceHolder holder;
        // View-holder pattern: the three child views are looked up once per inflated row and kept
        // in its tag, so a recycled row skips findViewById.
        if (convertView == null) {
            holder = new ExamChoiceHolder();

            convertView = inflater.inflate(
                    R.layout.adapter_select_course_choose_fragment, null);
            holder.numView = convertView.findViewById(R.id.id_num);
            holder.toolsLayout = convertView.findViewById(R.id.id_rl_tools);
            holder.contentView = convertView.findViewById(R.id.id_context);

            convertView.setTag(holder);
        } else {
            holder = (ExamChoiceHolder) convertView.getTag();
        }

        // Mode 1 shows the tools panel and the short title and hides the number view.
        if (mode == 1) {
            holder.toolsLayout.setVisibility(View.VISIBLE);
            holder.numView.setVisibility(View.GONE);
            holder.contentView.setText(category.getExamList().get(position).getShorttitle());
            // Only the row equal to selectedIndex gets the theme colour; every other row is set
            // back to grey, so a recycled view never keeps an old highlight.
            if (selectedIndex == position)
                holder.contentView.setTextColor(context.getResources().getColor(R.color.theme_home_bar_text));
            else
                holder.contentView.setTextColor(context.getResources().getColor(R.color.g333333));// 灰色
        } else if (mode == 2) {
            holder.toolsLayout.setVisibility(View.GONE);
            holder.numView.setVisibility(View.VISIBLE);
            holder.numView.setText(gridData.get(position).getTitle());

            // Card state "2" or empty text draws the plain radio shape with grey text; any other
            // state, for example "1" or "3", draws the answer-card shape with white text.
            if (gridData.get(position).getCardState().equals("2")||gridData.get(position).getCardState().equals("")){
                holder.numView.setBackgroundResource(R.drawable.shape_adapter_choose_radio);
                holder.numView.setTextColor(context.getResources().getColor(R.color.g333333));// 灰色
            }else {
                holder.numView.setBackgroundResource(R.drawable.shape_adapter_answer_card);
                holder.numView.setTextColor(context.getResources().getColor(R.color.gffffff));// 白色
            }
        }else if (mode == 3) {
            holder.toolsLayout.setVisibility(View.GONE);
            holder.numView.setVisibility(View.VISIBLE);
            holder.numView.setText(gridData.get(position).getTitle());


            // Four state values each pick a shape and a text colour: "3" and "4" give two card
            // shapes with white text, "2" or empty gives the grey radio, and "1" gives a third
            // shape with the ge93434 colour. Any other value sets neither, so the view keeps what
            // its earlier binding set.
            if (gridData.get(position).getCardState().equals("3")){
                holder.numView.setBackgroundResource(R.drawable.shape_adapter_choose_card_one);
                holder.numView.setTextColor(context.getResources().getColor(R.color.gffffff));
            }else if (gridData.get(position).getCardState().equals("4")){
                holder.numView.setBackgroundResource(R.drawable.shape_adapter_choose_card_two);
                holder.numView.setTextColor(context.getResources().getColor(R.color.gffffff));// 白色
            }else if (gridData.get(position).getCardState().equals("2") ||gridData.get(position).getCardState().equals("")){
                holder.numView.setBackgroundResource(R.drawable.shape_adapter_choose_radio);
                holder.numView.setTextColor(context.getResources().getColor(R.color.g333333));// 灰色
            }else if (gridData.get(position).getCardState().equals("1")){
                holder.numView.setBackgroundResource(R.drawable.shape_adapter_choose_card_three);
                holder.numView.setTextColor(context.getResources().getColor(R.color.ge93434));
            }

        }
        return convertView;
    }

    /**
     * Child views of one row; getView makes visible only those the current mode uses.
     */
    class ExamChoiceHolder {
        TextView numView, contentView;
        RelativeLayout toolsLayout;
    }
}
