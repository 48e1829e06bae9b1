/*
 * Shows a grid dialog with one numbered cell per subquestion of a given question, and reports
 * which cell the user taps. setupView runs from either constructor: it inflates the layout, binds
 * a SubquestionAdapter over the question's subquestion list, and wires the grid taps and the close
 * view. A tap passes the public position field and the tapped cell index to the listener given to
 * setListener, then dismisses the dialog. The reviewMode flag is fixed at construction and decides
 * which of two styling schemes getView applies to each cell.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavan.bean.QuestionNew;
import com.prisavan_health.R;

public class SubquestionSelectDialog extends Dialog {

    private Context context;
    protected LayoutInflater inflater;
    /**
     * Index of the parent question. It is read at tap time and passed as the first listener
     * argument; it stays 0 unless the caller assigns it.
     */
    public int position;
    private QuestionNew question;
    private OnItemSelectListener listener;
    private boolean reviewMode;
    /**
     * subQPosition is the zero-based grid index of the tapped cell.
     */
    public interface OnItemSelectListener{
        void onItemSelected(int qPosition, int subQPosition);
    }
    /**
     * This form always builds the grid in non-review mode. context and question are stored before
     * setupView because it inflates from context and the adapter reads question.
     */
    public SubquestionSelectDialog(Context context, QuestionNew question, boolean b ) {
        super(context,R.style.AlertDialog);
        this.context = context;
        this.question = question;
        this.reviewMode = false;
        setupView();
    }
    /**
     * Runs from the constructors, before any setListener call, so the click handler reads listener
     * at tap time instead of capturing it here.
     */
    protected void setupView() {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_subquestioin_select,null);
        setContentView(view);
        GridView gridView = view.findViewById(R.id.select_grid_view);
        gridView.setAdapter(new SubquestionAdapter(context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing and the dialog stays open; dismissal
                // follows only after the listener has been called.
                if(listener != null){
                    listener.onItemSelected(SubquestionSelectDialog.this.position,position);
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.select_grid_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Same as the three-argument form, but lets the caller switch on review styling.
     */
    public SubquestionSelectDialog(Context context, QuestionNew question, boolean b,boolean reviewMode) {
        super(context,R.style.AlertDialog);
        this.context = context;
        this.question = question;
        this.reviewMode = reviewMode;
        setupView();
    }

    public void setListener(OnItemSelectListener l){
        this.listener = l;
    }
    /**
     * Reads the question's subquestion list on every call instead of copying it, so count and
     * items follow that list as it is when the grid asks.
     */
    public class SubquestionAdapter extends BaseAdapter {
        private Context context;
        public SubquestionAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return question.getSubquestionList().size();
        }

        @Override
        public String getItem(int position) {
            // The item is the subquestion's qid; the cells never display it.
            return question.getSubquestionList().get(position).getQid();
        }

        @Override
        public long getItemId(int position) {
            // One-based so labels count from 1: position 0 gives id 1, which getView shows as "1".
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Holder pattern: a fresh cell is inflated once and its TextView cached in the tag,
            // and a recycled cell reuses that cached TextView.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_question_gridnew,null);
                viewHolder.textView = convertView.findViewById(R.id.ItemText);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText("" + getItemId(position));
            int w = context.getResources().getColor(com.baijiayun.blive.R.color.white);
            int c = context.getResources().getColor(R.color.g333333);
            QuestionNew qN = question.getSubquestionList().get(position);
            // Review styling keys off getIsright, with its own background for each of the values 0
            // to 3. Any other value sets nothing, so a recycled cell keeps whatever styling it had
            // before.
            if(reviewMode){
                convertView.findViewById(R.id.report_item_record).setVisibility(View.GONE);
                if(qN.getIsright()==0) {
                    viewHolder.textView.setBackgroundResource(R.drawable.shape_adapter_choose_radio);
                    viewHolder.textView.setTextColor(context.getResources().getColor(R.color.g333333));
                }
                else if(qN.getIsright()==1) {
                    viewHolder.textView.setBackgroundResource(R.drawable.shape_adapter_choose_card_one);
                    viewHolder.textView.setTextColor(context.getResources().getColor(R.color.gffffff));
                }
                else if(qN.getIsright()==2) {
                    viewHolder.textView.setBackgroundResource(R.drawable.shape_adapter_choose_card_two);
                    viewHolder.textView.setTextColor(context.getResources().getColor(R.color.gffffff));
                }
                else if(qN.getIsright()==3) {
                    viewHolder.textView.setBackgroundResource(R.drawable.shape_adapter_choose_card_three);
                    viewHolder.textView.setTextColor(context.getResources().getColor(R.color.ge93434));
                }
            }
            else {
                // Outside review, engine modes 1 to 4 are styled from the isRight() string, and
                // every other mode gets the unanswered look.
                switch (qN.getEnginemode()) {
                    case 1:
                    case 2:
                    case 3: {
                        String isRight = qN.isRight();
                        // "0" means unanswered: dark text on the no-answer circle.
                        if (isRight.equals("0")) {
                            viewHolder.textView.setTextColor(c);
                            viewHolder.textView.setBackgroundResource(R.drawable.circle_question_noanswer);

                        } else {
                            // In analysis study mode the right or wrong circle is set first, but
                            // the two calls after it apply white text on the answer-card
                            // background, the same end state as in the other study modes.
                            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                                if (isRight.equals("1")) {
                                    viewHolder.textView.setTextColor(w);
                                    viewHolder.textView.setBackgroundResource(R.drawable.circle_question_right);
                                } else {
                                    viewHolder.textView.setTextColor(w);
                                    viewHolder.textView.setBackgroundResource(R.drawable.circle_question_wrong);
                                }
                                viewHolder.textView.setTextColor(w);
                                viewHolder.textView.setBackgroundResource(R.drawable.shape_adapter_answer_card);
                            } else {
                                viewHolder.textView.setTextColor(w);
                                viewHolder.textView.setBackgroundResource(R.drawable.shape_adapter_answer_card);
                            }
                        }
                        break;
                    }
                    // Mode 4 runs the same steps as modes 1 to 3.
                    case 4:{
                        String isRight = qN.isRight();
                        if (isRight.equals("0")) {
                            viewHolder.textView.setTextColor(c);
                            viewHolder.textView.setBackgroundResource(R.drawable.circle_question_noanswer);
                        } else {
                            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                                if (isRight.equals("1")) {
                                    viewHolder.textView.setTextColor(w);
                                    viewHolder.textView.setBackgroundResource(R.drawable.circle_question_right);
                                } else {
                                    viewHolder.textView.setTextColor(w);
                                    viewHolder.textView.setBackgroundResource(R.drawable.circle_question_wrong);
                                }
                                viewHolder.textView.setTextColor(w);
                                viewHolder.textView.setBackgroundResource(R.drawable.shape_adapter_answer_card);
                            } else {
                                viewHolder.textView.setTextColor(w);
                                viewHolder.textView.setBackgroundResource(R.drawable.shape_adapter_answer_card);
                            }
                        }
                        break;
                    }
                    default: {
                        viewHolder.textView.setTextColor(c);
                        viewHolder.textView.setBackgroundResource(R.drawable.circle_question_noanswer);
                        break;
                    }
                }
            }
            return convertView;
        }
        /**
         * Caches the label view so getView skips findViewById on recycled cells.
         */
        class ViewHolder{
            TextView textView;
        }
    }
}
