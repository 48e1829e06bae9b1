/*
 * Renders a single-choice question from a serialized QuestionNew: the title, an optional stem, and
 * one tappable letter row per option id. Choosing an option stores its id on the question, and on
 * the paper's current question when a QuestionAct host is present. It then reveals the answers and
 * explanation, or moves on, or both. Whether the answer is revealed depends on the static
 * QuestionAct.studyMode and on fromWhere. When fromWhere is 0, onCreate casts the host to
 * QuestionAct and, for grouped questions, captures the group parent. The explanation is a child
 * ExplainFragmentNew in lyt_explain, which refreshAnswerState adds and then shows or hides.
 */
package com.prisavan.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.bean.QuestionNew;
import com.prisavan.model.HtmlImageGetter;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceFragmentNew extends QuestionFragmentBase implements View.OnClickListener{
    private LinearLayout stemLayout;
    private ViewGroup optionRoot;
    /**
     * Scratch reference reused for each row while setupViews runs; after the loop it points at the
     * last row's tab.
     */
    private TextView optionTab;
    private QuestionNew question;
    /**
     * Parallel lists filled in option id order, so index i in each list matches getOptionIDs()[i].
     */
    private ArrayList<ViewGroup> optionGroups;
    private ArrayList<TextView> optionTabs;
    private ArrayList<TextView> optionTexts;
    /**
     * Assigned only when fromWhere is 0; otherwise it stays null.
     */
    private QuestionAct activity;
    /**
     * Non-null only when fromWhere is 0 and the question has a non-empty parent qid, meaning it
     * sits inside a group.
     */
    private GroupOBJFragmentNew groupFragment = null;
    /**
     * Created lazily by the first showExplain call and reused after that.
     */
    private ExplainFragmentNew explainFragment = null;
    private int fromWhere;


    /**
     * Packs the question and origin flag into arguments so that onCreate can read them back,
     * including when the fragment is re-created.
     */
    public static SingleChoiceFragmentNew newInstance(QuestionNew question, int where) {
        SingleChoiceFragmentNew fragment = new SingleChoiceFragmentNew();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("fromwhere", where);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matches the given tab by identity against each tab in optionTabs. The match is selected and
     * its option id is saved, and every other tab is deselected, which gives radio-button
     * behaviour.
     */
    private void selectOption(TextView optionTab) {
        for (int i = 0; i < optionTabs.size(); i++) {
            if (optionTab == optionTabs.get(i)) {
                optionTabs.get(i).setSelected(true);
                // 记录用户答案
                question.setUseranswer(getOptionId(i));

                if (activity != null && !EmptyChecker.isEmpty2(activity.paper)) {
                    // Also writes the answer to the paper's question-list entry at the activity's
                    // current index, so the paper records the choice too.
                    activity.paper.getQuestionList().get(activity.currentIndex).setUseranswer(getOptionId(i));
                }
            }
            else {
                optionTabs.get(i).setSelected(false);
            }
        }
    }

    /**
     * Returns the option id at the given position, or "" when position is outside the id array.
     */
    private String getOptionId(int position) {
        String[] optionIDs = question.getOptionIDs();
        for (int i = 0; i < optionIDs.length; i++) {
            if (i == position) {
                return optionIDs[i];
            }
        }
        return "";
    }

    /**
     * Adds the explanation child fragment into lyt_explain once. If the fragment object exists but
     * is not currently added, the same instance is added again instead of a new one being built.
     */
    private void showExplain() {
        if (explainFragment == null) {
            Bundle args = new Bundle();
            args.putSerializable("question", question);
            // Without a QuestionAct host there is no activity to read learnType from, so the fixed
            // value "14" is passed.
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
     * In practice mode the answer is revealed at once. The fragment also advances when it is
     * hosted by QuestionAct, the activity setting is on, and the answer is right. In any other
     * mode it calls goToNextQuestion straight away, which only moves the pager in exam mode.
     */
    private void onOptionChosen() {
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            refreshAnswerState();  // 显示答案与解析

            if (fromWhere==0 && activity.settingEnabled && question.isRight().equals("1")) {
                goToNextQuestion();
            }
        }
        else {
            goToNextQuestion();
        }
    }

    /**
     * Removes both click paths, the letter tab and the option text, so the choice cannot change
     * while answers are shown.
     */
    private void disableOptions() {
        for (TextView option : optionTabs) {
            option.setClickable(false);
            option.setOnClickListener(null);
        }
        for (TextView option : optionTexts) {
            option.setClickable(false);
            option.setOnClickListener(null);
        }
    }

    /**
     * Compares letters, not ids: each index goes through letterForIndex and is matched against the
     * answer text fields. When the user's answer is right, only the user's row turns green. When
     * it is wrong, the correct row turns green and the user's row turns red; for example, correct
     * answer B with user choice D gives B green and D red.
     */
    private void highlightAnswers() {
        for (int i = 0; i < optionTabs.size(); i++) {
            if (question.isRight().equals("1")) {
                if (question.getUserAnswerTxt().equals(letterForIndex(i + ""))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                }
            }
            else {
                if (question.getAnswerTxt().equals(letterForIndex(i + ""))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                }
                if (question.getUserAnswerTxt().equals(letterForIndex(i + ""))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_false);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.ge93434));
                }
            }
        }
    }

    /**
     * Records time first when hosted by QuestionAct, then moves on only in exam or practice mode.
     */
    private void goToNextQuestion() {
        if (fromWhere==0) {
            activity.recordWasteTime(true);
        }
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam || QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {

            // A standalone question goes to the next pager page, or opens the answer card when it
            // is on the last page.
            if (TextUtils.isEmpty(question.getParentqid())) {
                if (activity.currentIndex == activity.fragments.size() - 1) {
                    activity.showAnswerCard(false);
                }
                else {
                    activity.viewPager.setCurrentItem(activity.currentIndex + 1);
                }
            } else {
                // The answer card opens only when both the group and the paper are on their last
                // item. The last sub-question of an earlier group instead advances the outer pager
                // further down.
                if (groupFragment.currentPosition == groupFragment.fragments.size() - 1 && activity.currentIndex == activity.fragments.size() - 1) {
                    activity.showAnswerCard(false);
                    return;
                }
                if (groupFragment.currentPosition < groupFragment.fragments.size() - 1) {
                    groupFragment.viewPager.setCurrentItem(groupFragment.currentPosition + 1);
                } else {//当组合题结束时，手动切换viewpage的currentindex
                    activity.viewPager.setCurrentItem(activity.currentIndex + 1);
                }
            }
        }

    }



    /**
     * Passes each result on to all non-null child fragments, so that the explanation fragment can
     * handle results as well.
     */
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

    /**
     * Both the letter tab and the option text select an option; a click on the text is mapped to
     * its tab through the text's index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_option_tab:
                selectOption((TextView)v);
                onOptionChosen();
                break;

            case R.id.question_option_txt:
                // indexOfOptionView falls back to index 0 for a view it cannot find.
                selectOption(optionTabs.get(indexOfOptionView((TextView)v)));  // 设置选中效果
                onOptionChosen();
                break;
        }
    }

    /**
     * Reads back the arguments. When fromWhere is 0 it captures the QuestionAct host and, for a
     * grouped question, the GroupOBJFragmentNew parent that goToNextQuestion steps through.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        if (fromWhere==0) {
            activity = (QuestionAct) getActivity();
            if (!TextUtils.isEmpty(question.getParentqid())) {
                groupFragment = (GroupOBJFragmentNew) getParentFragment();
            }else {
                QuestionFragmentNew questionFragmentNew = (QuestionFragmentNew) getParentFragment();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_single_choice_question, null);

        setupViews(view);

        return view;
    }

    /**
     * Builds the title, the stem, and one row per option id, restores any saved choice, and then
     * calls refreshAnswerState to show or hide the explanation.
     */
    private void setupViews(View view) {
        HtmlImageGetter imageGetter;

        // 标题
        try {
            // HtmlImageGetter is built only for its effect on the given TextView, and the
            // reference is not read afterwards. If construction throws, the error is printed and
            // setup goes on.
            imageGetter = new HtmlImageGetter(getActivity(), (TextView)view.findViewById(R.id.question_title), question.getTitle(), false, false);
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

        // 选项
        optionRoot = (ViewGroup) view.findViewById(R.id.question_option_root);
        // With no option ids there is nothing to render, so a toast is shown and the host activity
        // is finished.
        if (question == null || question.getOptionIDs() == null) {
            ToastUtils.makeText(activity, "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        else {
            int optionCount = question.getOptionIDs().length;

            optionGroups = new ArrayList<>();
            optionTabs = new ArrayList<>();
            optionTexts = new ArrayList<>();

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            String useranswerID = question.getUseranswer();
            // The tab letter comes from 'A' + i, so row 0 shows A and row 2 shows C.
            for (int i = 0; i < optionCount; i++) {
                View optionView = layoutInflater.inflate(R.layout.sub_question_option, null);
                TextView optionTextView = (TextView) optionView.findViewById(R.id.question_option_txt);
                optionTab = (TextView) optionView.findViewById(R.id.question_option_tab);

                optionTab.setText(Html.fromHtml(String.valueOf(Character.toChars('A'+i))));
                optionTab.setOnClickListener(this);
                optionTextView.setOnClickListener(this);

                try {
                    // getOption() is indexed with the same i, so the option text array must be at
                    // least as long as the id array.
                    imageGetter = new HtmlImageGetter(getActivity(), optionTextView, HtmlTextUtils.formatHtml(question.getOption()[i]), true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ViewGroup optionGroup = (ViewGroup) optionView.findViewById(R.id.question_option);
                String optionID = question.getOptionIDs()[i];
                optionGroup.setTag(optionID);

                // Pre-selects the tab whose id equals the saved answer id.
                if (TextUtils.equals(useranswerID, optionID)) {
                    optionTab.setSelected(true);
                }

                LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // All four margins resolve from 0 dp.
                rlp.leftMargin = DisplayUtils.dpToPx(getActivity(), 0);
                rlp.rightMargin = DisplayUtils.dpToPx(getActivity(), 0);
                rlp.topMargin = DisplayUtils.dpToPx(getActivity(), 0);
                rlp.bottomMargin = DisplayUtils.dpToPx(getActivity(), 0);
                optionRoot.addView(optionView,rlp);

                optionGroups.add(optionGroup);
                optionTabs.add(optionTab);
                optionTexts.add(optionTextView);
            }

            // 还原答案index
            if (question.getUseranswer() != null&& !question.getUseranswer().equals("")) {
                for (int i = 0; i < optionTabs.size(); i++) {
                    if (i == indexOfOptionId(question.getUseranswer())) {
                        optionTabs.get(i).setSelected(true);
                    }
                }
            }

            refreshAnswerState();
        }
    }

    /**
     * Maps a decimal index string to an option letter: "0" gives A and "8" gives J. Any other
     * input gives an empty string.
     */
    private String letterForIndex(String index) {
        String letter = "";
        switch (index) {
            case "0":
                letter = "A";
                break;
            case "1":
                letter = "B";
                break;
            case "2":
                letter = "C";
                break;
            case "3":
                letter = "D";
                break;
            case "4":
                letter = "E";
                break;
            case "5":
                letter = "F";
                break;
            case "6":
                letter = "G";
                break;
            case "7":
                letter = "H";
                break;
            case "8":
                letter = "J";
                break;
        }
        return letter;
    }

    /**
     * First ensures the explanation fragment exists. It then either locks and colours the options,
     * shows the explanation and refreshes it if already added, or hides it, and records the result
     * with setShowAnswer.
     */
    public void refreshAnswerState() {
        showExplain();

        if (shouldShowAnswer()) {
            disableOptions();
            highlightAnswers();
            // Fragment transactions commit asynchronously, so on the first call the explanation
            // may not be added yet; the isAdded check skips its refresh in that case.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.show(explainFragment);
            ft.commit();

            if(explainFragment.isAdded()) {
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
     * Identity search in optionTexts that returns 0 when the view is not found.
     */
    private int indexOfOptionView(TextView view) {
        for (int i = 0; i < optionTexts.size(); i++) {
            if (view == optionTexts.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Linear search by equals over the option ids that returns 0 when the id is not found.
     */
    private int indexOfOptionId(String id) {
        for (int i = 0; i < question.getOptionIDs().length; i++) {
            if (question.getOptionIDs()[i].equals(id)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Inside QuestionAct, practice mode reveals once isRight() is anything but "0", exam mode
     * never reveals, and analysis mode always reveals. Without that host, the answer shows as soon
     * as a user answer exists.
     */
    public boolean shouldShowAnswer() {
        boolean shouldShow =false;
        if(fromWhere==0){
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
                if (!question.isRight().equals("0")) {
                    shouldShow = true;
                }
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {

            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                shouldShow = true;
            }
        }else{
            if(!TextUtils.isEmpty(question.getUseranswer())){
                shouldShow = true;
            }
        }
        return shouldShow;
    }
}
