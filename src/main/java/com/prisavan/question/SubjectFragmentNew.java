/*
 * Renders a free-text question: the title, an optional stem, and a text box whose contents are
 * saved to the question on every change. When a QuestionAct host is present, the text is also
 * copied to the paper. A child ExplainFragmentNew in lyt_explain is shown or hidden by
 * refreshAnswerState according to shouldShowAnswer. That decision depends on the static study
 * mode, on fromWhere and on two look-parsing flags. In practice mode a look-parsing button sets
 * those flags to force the reveal, and once the answer is revealed the text box stops taking key
 * input.
 */
package com.prisavan.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.bean.QuestionNew;
import com.prisavan.model.HtmlImageGetter;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.utils.TimeUtils;
import com.prisavan.view.TextEditTextView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.List;
import java.util.Objects;

public class SubjectFragmentNew extends QuestionFragmentBase implements View.OnClickListener{
    private QuestionNew question;
    /**
     * Assigned only when fromWhere is 0.
     */
    private QuestionAct activity;
    /**
     * Non-null only for a grouped question hosted by QuestionAct; it also decides how the scroll
     * and tool-text handling behave.
     */
    private GroupOBJFragmentNew groupFragment;
    private LinearLayout stemLayout;
    private TextView lookParsingButton;
    private ExplainFragmentNew explainFragment;
    private TextEditTextView answerInput;
    private TextView answerCount;
    private ScrollView scrollView;
    private int fromWhere=0;

    /**
     * One-shot flag set by the look-parsing click and cleared by shouldShowAnswer when it causes a
     * reveal.
     */
    private boolean lookParsingClicked = false;

    private TextWatcher answerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the current length out of 3000, for example "12/3000".
            String count1 = s.length() + "/3000";
            answerCount.setText(count1);
            question.setUseranswer(s.toString());
            // The text is not copied to the paper in analysis mode or when there is no QuestionAct
            // host.
            if (QuestionAct.studyMode != QuestionAct.StudyMode.EnumStudyMode_Analysis&&activity!=null) {
                if(activity.paper!=null&&activity.paper.getQuestionList()!=null){
                    (activity.paper.getQuestionList().get(activity.currentIndex)).setUseranswer(s.toString());
                }
            }
            // The limit toast appears only while the fragment is added and the input method is
            // active for this field, and only when the length is exactly 3000.
            if(isAdded()&& InputMethodHelper.isImeActive(getActivity(),answerInput)){
                if (s.length() == 3000) {
                    ToastUtils.makeText(getContext(), "最多输入3000个字~", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment childFragment : childFragments) {
                if (childFragment != null) {
                    childFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sets both the one-shot flag and the stored look-parsing flag before refreshing, so
            // shouldShowAnswer reveals the answer even when isRight() is "0".
            case R.id.id_look_parsing:
                lookParsingClicked = true;

                question.setLookParsing(true);

                refreshAnswerState();
                break;

            case R.id.id_subjective_questions_answer:
                // Scrolls the group's layout through refreshLayout, or scrolls this fragment's own
                // view to the bottom, then focuses the box and opens the keyboard.
                if(groupFragment!=null){
                    groupFragment.refreshLayout();
                }else{
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }

                answerInput.setFocusable(true);
                answerInput.requestFocus();
                answerInput.requestFocusFromTouch();
                TimeUtils.toggleKeyboard(answerInput,"open");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the arguments. When fromWhere is 0 it captures the QuestionAct host and, for
        // a grouped question, the GroupOBJFragmentNew parent.
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        if (fromWhere==0) {
            activity = (QuestionAct) getActivity();
            if (!TextUtils.isEmpty(question.getParentqid())) {
                groupFragment = (GroupOBJFragmentNew) getParentFragment();
            }else{
                QuestionFragmentNew questionFragmentNew = (QuestionFragmentNew) getParentFragment();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_questionnew, null);
        setupViews(view);

        return view;
    }

    /**
     * Hides the keyboard whenever the fragment stops, so it is not left open after leaving.
     */
    @Override
    public void onStop() {
        super.onStop();
        InputMethodHelper.hideKeyboard(getContext());
    }

    public static SubjectFragmentNew newInstance(QuestionNew question, int where) {
        SubjectFragmentNew fragment = new SubjectFragmentNew();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("fromwhere", where);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the explanation child fragment once, or adds the same instance again if it is no longer
     * added.
     */
    private void showExplain() {
        if (explainFragment == null) {
            Bundle args = new Bundle();
            args.putSerializable("question", question);
            if (fromWhere==0) {
                args.putString("learnType", activity.learnType);
            }else{
                args.putString("learnType", "14");
            }
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            explainFragment = ExplainFragmentNew.newInstance(args, fromWhere);
            ft.add(R.id.lyt_explain, explainFragment);
            ft.commit();
        }
        else if (!explainFragment.isAdded()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.lyt_explain, explainFragment);
            ft.commit();
        }
    }

    /**
     * Ensures the explanation exists, then either shows it and locks the input, or hides it, and
     * records the result with setShowAnswer.
     */
    public void refreshAnswerState() {
        showExplain();

        if (shouldShowAnswer()) {

            // setKeyListener(null) stops typing into the box. Both null checks are needed because
            // the button exists only in practice mode and the views may not exist yet.
            if (answerInput != null) {
                answerInput.setKeyListener(null);
            }
            if (lookParsingButton != null) {
                lookParsingButton.setVisibility(View.GONE);
            }

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.show(explainFragment);
            ft.commit();
            // Commits run asynchronously, so on the first call the explanation may not be added
            // yet and its refresh is skipped.
            if(explainFragment.isAdded()){
                explainFragment.refreshAnswerState();
            }
            question.setShowAnswer(true);
        }
        else {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(explainFragment);
            ft.commit();

            question.setShowAnswer(false);
        }
    }

    /**
     * Wires up view behaviour before filling in content. refreshAnswerState runs last so that the
     * input and button it touches already exist.
     */
    private void setupViews(View view) {
        HtmlImageGetter imageGetter;
        // 练习模式
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            lookParsingButton = (TextView) view.findViewById(R.id.id_look_parsing);
            lookParsingButton.setOnClickListener(this);
            lookParsingButton.setVisibility(View.VISIBLE);
        }
        scrollView = (ScrollView) view.findViewById(R.id.id_scroll);
        // The scroll view takes focus before its children and grabs focus on touch, which draws
        // focus away from the text box when the user touches elsewhere. Returning false lets
        // scrolling go on as usual.
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
        TextView linearLayout = (TextView) view.findViewById(R.id.id_tool_tv);
        // The tool text is hidden for grouped questions and shown otherwise.
        if(groupFragment!=null){
            linearLayout.setVisibility(View.GONE);
        }else{
            linearLayout.setVisibility(View.VISIBLE);
        }
        answerInput = (TextEditTextView) view.findViewById(R.id.id_subjective_questions_answer);
        answerInput.setHighlightColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g4482d5));
        answerInput.addTextChangedListener(answerWatcher);
        // When the keyboard-hide key event fires, touch focus on the box is turned off; the
        // long-press listener below turns it back on, and returning false keeps the default
        // long-press handling.
        answerInput.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKey(int keyCode, KeyEvent event) {
                answerInput.setFocusableInTouchMode(false);
            }
        });
        answerInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                answerInput.setFocusableInTouchMode(true);
                return false;
            }
        });
        answerInput.setOnClickListener(this);

        answerCount = (TextView) view.findViewById(R.id.id_questions_answer_num);

        // 标题
        try {
            // Failures in HtmlImageGetter are printed and setup continues without that content.
            imageGetter = new HtmlImageGetter(getActivity(), (TextView)view.findViewById(R.id.question_title), question.getTitle(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 题干
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {
            stemLayout = (LinearLayout) view.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                imageGetter = new HtmlImageGetter(getActivity(), (TextView)view.findViewById(R.id.question_stem), question.getStem(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A saved answer is loaded back into the text box through HtmlImageGetter.
        if (question.getUseranswer() != null && !question.getUseranswer().equals("")) {
            try {
                imageGetter = new HtmlImageGetter(getActivity(), answerInput, question.getUseranswer(), false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        refreshAnswerState();

    }

    /**
     * Inside QuestionAct, practice mode reveals when isRight() is not "0". For "0" it reveals when
     * the stored look-parsing flag or the one-shot click flag is set, and clears the one-shot
     * flag. Exam mode never reveals. Analysis mode disables the box, sets a hint and always
     * reveals. Without that host, the answer shows whenever isRight() is not "0".
     */
    public boolean shouldShowAnswer() {
        boolean shouldShow = false;
        if(fromWhere==0){
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
                if (!question.isRight().equals("0")) {
                    shouldShow = true;
                } else {
                    if (question.isLookParsing()) {
                        lookParsingClicked = false;
                        shouldShow = true;
                    }
                    else if (lookParsingClicked) {
                        lookParsingClicked = false;
                        shouldShow = true;
                    }
                }
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {

            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                answerInput.setEnabled(false);
                answerInput.setHint("查看解析时，无法作答。");
                shouldShow = true;
            }
        }else{
            if(!question.isRight().equals("0")){
                shouldShow = true;
            }
        }

        return shouldShow;
    }
}
