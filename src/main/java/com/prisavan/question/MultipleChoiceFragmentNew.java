/*
 * Shows one multiple-choice question: it renders the title, an optional stem and one lettered row
 * per option ID, restores earlier selections from the stored user answer, and lets each tap toggle
 * an option on its own. Every toggle writes the comma-joined selected IDs back into the question
 * and, when fromWhere is 0, into the matching question of the host activity's paper. refreshState
 * asks shouldShowAnswer whether to lock the options, colour right and wrong letters and show a
 * child explanation fragment; showExplain must have added that fragment before it is shown or
 * hidden. The practice-mode button and goNext then move the host pager or the parent group's
 * pager.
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
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多项选择题Fragment，使用单选题的布局
 */
public class MultipleChoiceFragmentNew extends QuestionFragmentBase implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate; toggles and refreshState write the user answer and the
     * shown-answer flag back into this object.
     */
    private QuestionNew question;
    /**
     * Assigned only when fromWhere is 0, from the hosting activity.
     */
    private QuestionAct questionAct;
    private LinearLayout stemLayout;
    /**
     * optionTabs, optionTexts and optionGroups are parallel lists: entry i of each belongs to
     * option ID i, and onClick relies on that to map a text back to its tab.
     */
    private ArrayList<TextView> optionTabs;
    private ArrayList<TextView> optionTexts;
    private ArrayList<ViewGroup> optionGroups;
    private ViewGroup optionRoot;
    /**
     * 0 means the fragment sits inside QuestionAct and uses its study mode, paper and pagers; any
     * other value treats the question on its own.
     */
    private int fromWhere;
    private TextView buyButton;
    /**
     * One-shot flag: onClick sets it just before goNext, and shouldShowAnswer clears it on the
     * next check.
     */
    private boolean buyClicked = false;

    public MultipleChoiceFragmentNew() {
        // Required empty public constructor
    }


    /**
     * The arguments carry the serialized question and fromwhere; putInt after setArguments still
     * reaches the fragment because it holds the same Bundle object.
     */
    public static MultipleChoiceFragmentNew newInstance(QuestionNew question, int
            fromWhere) {
        MultipleChoiceFragmentNew fragment = new MultipleChoiceFragmentNew();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        fragment.setArguments(args);
        args.putInt("fromwhere", fromWhere);
        return fragment;
    }

    // 是否显示答案
    public boolean shouldShowAnswer() {
        // Inside the host, exam mode never shows the answer, analysis mode always does, and
        // practice mode shows it once isRight is not "0" or once after the button. Outside the
        // host, the only test is whether isRight is "0".
        if (fromWhere == 0) {
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {
                return false;
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                return true;
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
                if (!question.isRight().equals("0")) {
                    return true;
                }
                // Clearing the flag here means only the refresh started by that click reveals an
                // unanswered question; a later check returns false again until the next click.
                if (buyClicked) {
                    buyClicked = false;
                    return true;
                }
                return false;
            }
            return false;
        } else {
            if (question.isRight().equals("0")) {
                return false;
            } else {
                return true;
            }

        }

    }

    private GroupOBJFragmentNew groupFragment;
    private ExplainFragmentNew explainFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values must be present in the arguments, as newInstance puts them there;
        // getArguments is not null-checked.
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        if (fromWhere == 0) {
            questionAct = (QuestionAct) getActivity();
            // A non-empty parent qid marks this question as a child page of a GroupOBJFragmentNew,
            // whose pager moveToNext then drives.
            if (!TextUtils.isEmpty(question.getParentqid()))
                groupFragment = (GroupOBJFragmentNew) getParentFragment();
            else {
                QuestionFragmentNew parentFragment = (QuestionFragmentNew) getParentFragment();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup
            container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_single_choice_question,
                null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        //练习模式下显示按钮
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            // The button exists only in practice mode, so buyButton stays null in other modes and
            // refreshState checks for that.
            buyButton = (TextView) view.findViewById(R.id.buy_tv);
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(this);
        }
        try {
            TextView tv = (TextView) view.findViewById(R.id.question_title);
            new HtmlImageGetter(getActivity(), tv, question.getTitle(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stem block is shown only when a stem exists and the question has no parent qid.
        if (!TextUtils.isEmpty(question.getStem()) && TextUtils.isEmpty(question.getParentqid())) {
            stemLayout = (LinearLayout) view.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                TextView stem = (TextView) view.findViewById(R.id.question_stem);
                new HtmlImageGetter(getActivity(), stem, question.getStem(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        optionRoot = (ViewGroup) view.findViewById(R.id.question_option_root);
        if (question != null && question.getOptionIDs() != null) {
            // getOption() is indexed in step with the option IDs, so it needs at least as many
            // entries.
            int optionCount = question.getOptionIDs().length;
            optionGroups = new ArrayList<>();
            optionTabs = new ArrayList<>();
            optionTexts = new ArrayList<>();
            //准备Inflater，optionView是选项本身
            LayoutInflater optionInflater = LayoutInflater.from(getActivity());
            String userAnswer = question.getUseranswer();
            for (int i = 0; i < optionCount; i++) {
                //装入View
                View optionView = optionInflater.inflate(R.layout.sub_question_option, null);
                //取得Tab TV
                TextView tab = (TextView) optionView.findViewById(R.id.question_option_tab);
                //取得内容 TV
                TextView txt = (TextView) optionView.findViewById(R.id.question_option_txt);
                //设置选择按钮背景
                tab.setBackgroundResource(R.drawable.selector_adapter_answer_box);
                //赋值 设置tab
                tab.setText(Html.fromHtml(String.valueOf(Character.toChars(65 + i))));
                try {
                    new HtmlImageGetter(getActivity(), txt, HtmlTextUtils.formatHtml(question.getOption()[i]), true, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //设置Tab点击和文字点击
                tab.setOnClickListener(this);
                txt.setOnClickListener(this);
                //取得整个选项本身box
                ViewGroup option = (ViewGroup) optionView.findViewById(R.id
                        .question_option);
                // The option ID is stored as the row's tag.
                option.setTag(question.getOptionIDs()[i]);
                // This is a substring test: a user answer of "12" also marks option ID "1". The
                // exact-match loop below then corrects the tab, but not the row group.
                if (userAnswer != null && userAnswer.contains(question.getOptionIDs()[i])) {
                    tab.setSelected(true);
                    option.setSelected(true);
                }
                LinearLayout.LayoutParams lp = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//设置视图间距
                lp.leftMargin = DisplayUtils.dpToPx(getActivity(), 0.0F);
                lp.rightMargin = DisplayUtils.dpToPx(getActivity(), 0.0F);
                lp.topMargin = DisplayUtils.dpToPx(getActivity(), 0.0F);
                lp.bottomMargin = DisplayUtils.dpToPx(getActivity(), 0.0F);
                optionRoot.addView(optionView, lp);
                optionGroups.add(option);
                optionTabs.add(tab);
                optionTexts.add(txt);
            }
            //根据已作答内容恢复选中状态
            if (question.getUseranswer() != null && !question.getUseranswer().equals("")) {
                String[] answer = question.getUseranswer().split(",");
                String[] optionIds = question.getOptionIDs();
                for (int i = 0; i < optionIds.length; i++) {
                    boolean flag = false;
                    for (int j = 0; j < answer.length; j++) {
                        if (answer[j].equals(optionIds[i])) {
                            optionTabs.get(i).setSelected(true);
                            flag = true;
                        }
                    }
                    if (flag == false) {
                        optionTabs.get(i).setSelected(false);
                    }
                }
            }
            //设置是否显示解析
            refreshState();
        } else {
            // With no question or no option IDs, the activity is closed after the toast.
            Toast.makeText(getActivity(), "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    public void refreshState() {
        // Must run first so that explainFragment is non-null before the show or hide transactions
        // below.
        showExplain();
        if (shouldShowAnswer()) {
            //隐藏购买按钮
            if (buyButton != null) {
                buyButton.setVisibility(View.GONE);
            }
            disableOptions();
            markAnswers();
            FragmentTransaction ft2 = getChildFragmentManager().beginTransaction();
            ft2.show(explainFragment);
            ft2.commit();
            //显示答案解析
            if (explainFragment.isAdded()) {
                explainFragment.refreshAnswerState();
            }
            question.setShowAnswer(true);
        } else {
            FragmentTransaction ft2 = getChildFragmentManager().beginTransaction();
            ft2.hide(explainFragment);
            ft2.commit();
            question.setShowAnswer(false);
        }
    }

    /**
     * Clears both clickability and listeners on every tab and text, so a revealed question can no
     * longer be changed.
     */
    private void disableOptions() {
        //禁用答案
        for (final TextView tab : optionTabs) {
            tab.setClickable(false);
            tab.setOnClickListener(null);
        }
        for (final TextView txt : optionTexts) {
            txt.setClickable(false);
            txt.setOnClickListener(null);
        }
    }

    /**
     * Compares letters, not IDs: a tab whose letter appears in the answer text turns green;
     * otherwise it turns red if the user's answer text lists its letter. For answer "A,C" and user
     * answer "A,B", A and C turn green, B turns red and the rest stay unchanged.
     */
    private void markAnswers() {
        if (question.getAnswerTxt().length() > 0) {
            String[] answerTemp = question.getAnswerTxt().split(",");
            String[] uanswer = question.getUserAnswerTxt().split(",");
            ArrayList<String> uAnswerList = new ArrayList<>();
            for (int i = 0; i < uanswer.length; i++) {
                for (int j = 0; j < answerTemp.length; j++) {
                    if (!answerTemp[j].equals(uanswer[i])) {
                        uAnswerList.add(uanswer[i]);
                    }
                }
            }

            for (int i = 0; i < optionTabs.size(); i++) {
                if (question.getAnswerTxt().contains(indexToLetter("" + i))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap
                            .choose_true);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color
                            .g82c12f));
                } else if (uanswer.length > 0) {
                    for (int j = 0; j < uanswer.length; j++) {

                        if (indexToLetter("" + i).equals(uanswer[j])) {
                            optionTabs.get(i).setBackgroundResource(R.mipmap
                                    .choose_false);
                            optionTabs.get(i).setTextColor(getResources().getColor(R.color
                                    .ge93434));
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins the IDs of selected tabs in option order. With tabs 0 and 2 selected and IDs
     * "11","13", the result is "11,13"; with none selected it is "".
     */
    private String collectSelectedIds() {
        StringBuilder selectedIds = new StringBuilder();
        String[] optionIds = question.getOptionIDs();
        for (int i = 0; i < optionTabs.size(); i++) {
            if (optionTabs.get(i).isSelected()) {
                selectedIds.append(optionIds[i]).append(",");
            }
        }
        if (selectedIds.length() > 0) {
            selectedIds.deleteCharAt(selectedIds.length() - 1);
        }
        return selectedIds.toString();
    }

    @Override
    public void onClick(View v) {
        // A tap on a text is turned into a tap on the tab at the same index, so both paths toggle
        // the same state.
        switch (v.getId()) {
            case R.id.question_option_tab: {
                toggleOption((TextView) v);
                break;
            }
            case R.id.question_option_txt:
                toggleOption(optionTabs.get(indexOfOption((TextView) v)));
                break;
            case R.id.buy_tv: {
                // Set before goNext so that the refreshState call inside it sees the click.
                buyClicked = true;
                goNext();
                break;
            }
        }
    }

    /**
     * Compares by identity; when no text matches, it falls back to index 0.
     */
    private int indexOfOption(TextView txt) {
        int ret = 0;
        for (int i = 0; i < optionTexts.size(); i++) {
            if (txt == optionTexts.get(i)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Flips only the tapped tab and leaves the others alone, which is what allows more than one
     * choice.
     */
    private void toggleOption(TextView selected) {
        for (int i = 0; i < optionTabs.size(); i++) {
            if (selected == optionTabs.get(i)) {
                if (optionTabs.get(i).isSelected()) {
                    optionTabs.get(i).setSelected(false);
                } else {
                    optionTabs.get(i).setSelected(true);
                }
                break;
            }
        }

        // Recomputed from every tab after the flip, so the stored answer always matches what is on
        // screen.
        question.setUseranswer(collectSelectedIds());
        // Only a fragment hosted with fromWhere 0 has a questionAct whose copy is updated.
        if (fromWhere == 0) {
            // The host keeps its own question object at currentIndex, and it gets the same joined
            // string.
            QuestionNew paperQuestion = questionAct.paper.getQuestionList().get(questionAct.currentIndex);
            paperQuestion.setUseranswer(collectSelectedIds());
        }
    }

    /**
     * In practice mode the answer is revealed first, and the page moves on only inside the host,
     * with its setting enabled and isRight "1". Other modes move on at once.
     */
    private void goNext() {
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            refreshState();
            if (fromWhere == 0 && questionAct.settingEnabled && question.isRight().equals("1")) {
                moveToNext();
            }
        } else {
            moveToNext();
        }
    }

    /**
     * Records the time for the host, then, in exam or practice mode only, moves forward. A
     * stand-alone question opens the answer card on the last host page and otherwise goes to the
     * next page. A grouped child opens the card only on the last child of the last host page;
     * otherwise it moves to the next child, or to the next host page after the last child.
     */
    private void moveToNext() {
        if (fromWhere == 0) {
            //记录下一题的时间
            questionAct.recordWasteTime(true);
        }
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam || QuestionAct
                .studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            if (TextUtils.isEmpty(question.getParentqid())) {
                if (questionAct.currentIndex == questionAct.fragments.size() - 1) {
                    questionAct.showAnswerCard(false);
                } else {
                    questionAct.viewPager.setCurrentItem(questionAct.currentIndex + 1);
                }
            } else {
                if (groupFragment.currentPosition == groupFragment.fragments.size() - 1 && questionAct.currentIndex == questionAct.fragments.size() - 1) {
                    questionAct.showAnswerCard(false);
                } else {
                    if (groupFragment.currentPosition < groupFragment.fragments.size() - 1) {
                        groupFragment.viewPager.setCurrentItem(groupFragment.currentPosition + 1);
                    } else {
                        questionAct.viewPager.setCurrentItem(questionAct.currentIndex + 1);
                    }
                }
            }
        }
    }

    /**
     * Builds the explanation child once, with the question and a learn type, and adds it to
     * lyt_explain. If the instance exists but is not attached, it is added again.
     */
    private void showExplain() {
        if (explainFragment == null) {
            Bundle args = new Bundle();
            args.putSerializable("question", question);
            //fromWhere不为0时学习类型传14
            if (fromWhere == 0) {
                args.putString("learnType", questionAct.learnType);
            } else {
                args.putString("learnType", "14");
            }

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            explainFragment = ExplainFragmentNew.newInstance(args, fromWhere);
            ft.add(R.id.lyt_explain, explainFragment);
            ft.commit();
        } else if (!explainFragment.isAdded()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.lyt_explain, explainFragment);
            ft.commit();
        }
    }

    /**
     * Maps a decimal index string to a letter through the switch; any index not listed yields "".
     */
    private String indexToLetter(String index) {
        String temp = "";
        switch (index) {
            case "0":
                temp = "A";
                break;
            case "1":
                temp = "B";
                break;
            case "2":
                temp = "C";
                break;
            case "3":
                temp = "D";
                break;
            case "4":
                temp = "E";
                break;
            case "5":
                temp = "F";
                break;
            case "6":
                temp = "G";
                break;
            case "7":
                temp = "H";
                break;
            case "8":
                temp = "J";
                break;
        }
        return temp;
    }

    //把Activity的返回结果转发给子Fragment
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every non-null child fragment, which includes the explanation
        // fragment.
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
