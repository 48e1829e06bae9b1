/*
 * Shows a judgement question as tappable option rows labelled A, B and so on, and stores the
 * tapped option's ID as the answer on the question and, when fromWhere is 0, also on the paper
 * entry at the activity's current index. Each tap goes through selectOption and then handleAnswer,
 * which either reveals the result in practice mode or moves on through goToNext. showResult adds a
 * nested ExplainFragmentNew once and shows or hides it according to shouldShowAnswer; when the
 * result is revealed it also disables the options and colours them. goToNext uses QuestionAct's
 * static studyMode, currentIndex, fragments and viewPager, plus the parent GroupOBJFragmentNew for
 * sub-questions, to pick the next page or the answer card.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.bean.QuestionNew;
import com.prisavan.model.HtmlImageGetter;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

// 判断题
public class JudgementFragmentNew extends QuestionFragmentBase implements View.OnClickListener {

  private QuestionNew question;
  private ViewGroup optionRoot;

  /**
   * Created lazily by showExplain and kept afterwards; showResult calls showExplain first so that
   * this field is non-null when it is shown or hidden.
   */
  private ExplainFragmentNew explainFragment;
  /**
   * Assigned only when fromWhere is 0 and the question has a parent ID; the sub-question branch of
   * goToNext dereferences it.
   */
  private GroupOBJFragmentNew groupFragment;

  /**
   * optionGroups, optionTabs and optionTexts are parallel: index i in each belongs to the same
   * inflated option row.
   */
  private ArrayList<ViewGroup> optionGroups;
  private ArrayList<TextView> optionTabs;
  private ArrayList<TextView> optionTexts;

  /**
   * 0 ties the page to QuestionAct state; other values leave questionAct unset and use a fixed
   * learnType "14" for the explanation.
   */
  private int fromWhere = 0; //判断是从哪来的
  private QuestionAct questionAct;

  public static JudgementFragmentNew newInstance(QuestionNew question, int fromWhere) {
    JudgementFragmentNew fragment = new JudgementFragmentNew();
    Bundle args = new Bundle();
    args.putSerializable("question", question);
    args.putInt("fromwhere", fromWhere);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_judgement_question, null);
    initViews(rootView);
    return rootView;
  }

  /**
   * Selects only the tab that matches by identity; tab 0 stores optionIds[0] and every other index
   * stores optionIds[1] as the answer.
   */
  private void selectOption(TextView selectedTab) {
    String[] optionIds = question.getOptionIDs();
    for (int j = 0; j < optionTabs.size(); j++){
      if (selectedTab == optionTabs.get(j)) {
        optionTabs.get(j).setSelected(true);
        if(j==0)
        {
          question.setUseranswer(optionIds[0]);
          // The same ID is also written into the paper entry at questionAct.currentIndex.
          if (fromWhere == 0)
            questionAct.paper.getQuestionList().get(questionAct.currentIndex).setUseranswer(optionIds[0]);
        }
        else
        {
          question.setUseranswer(optionIds[1]);
          if (fromWhere == 0)
            questionAct.paper.getQuestionList().get(questionAct.currentIndex).setUseranswer(optionIds[1]);
        }

      } else {
        optionTabs.get(j).setSelected(false);
      }
    }

  }

  /**
   * Identity search over the option texts; a view that is not found yields 0, the first option.
   */
  private int findOptionIndex(TextView selectedTab) {
    int index = 0;
    for (int i = 0; i < optionTexts.size(); i++) {
      if (selectedTab == optionTexts.get(i)) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * The first call builds the explanation fragment with the question and learnType; later calls
   * only add it again if the existing instance is not attached.
   */
  private void showExplain() {
    if (explainFragment == null) {
      Bundle args = new Bundle();
      args.putSerializable("question", question);
      if(fromWhere==0)
      {
        args.putString("learnType", questionAct.learnType);
      }
      else
      {
        args.putString("learnType", "14");
      }
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      explainFragment = ExplainFragmentNew.newInstance(args, fromWhere);
      transaction.add(R.id.lyt_explain, explainFragment);
      // commit() schedules the transaction, so the fragment may not report isAdded() until it has
      // executed.
      transaction.commit();
    } else if (!explainFragment.isAdded()) {
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.add(R.id.lyt_explain, explainFragment);
      transaction.commit();
    }
  }

  private void handleAnswer() {
    // Practice mode reveals first and then auto-advances only from the activity, with
    // settingEnabled on and a right answer ("1"); every other mode advances without revealing.
    if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
      showResult();
      if(fromWhere == 0 && questionAct.settingEnabled &&   question.isRight().equals("1"))
      {
        goToNext();
      }

    } else {
      goToNext();
    }
  }

  /**
   * Compares letter texts from indexToLetter. A right answer turns the user's option green; a
   * wrong one turns the correct option green and the user's option red. For example, with correct
   * "A" and user "B", index 0 turns green and index 1 turns red. With no answer, only the correct
   * option turns green. getUseranswer() must not be null here.
   */
  private void highlightAnswers() {
    String useranswer = question.getUseranswer();
    if (!useranswer.isEmpty()) {
      for (int i = 0; i < optionTabs.size(); i++) {

        if (question.isRight().equals("1")) {
          if (question.getUserAnswerTxt().equals(indexToLetter("" + i))) {
            optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
            optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
          }
        } else {
          if (question.getAnswerTxt().equals(indexToLetter("" + i))) {
            optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
            optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
          }
          if (question.getUserAnswerTxt().equals(indexToLetter("" + i))) {
            optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_false);
            optionTabs.get(i).setTextColor(getResources().getColor(R.color.ge93434));
          }
        }
      }
    } else {
      for (int i = 0; i < optionTabs.size(); i++) {
        if (question.getAnswerTxt().equals(indexToLetter("" + i))) {
          optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
          optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
        }
      }
    }
  }

  /**
   * Removes click handling from both tabs and texts so that a revealed answer cannot be changed.
   */
  private void disableOptions() {
    for (TextView tab: optionTabs) {
      tab.setClickable(false);
      tab.setOnClickListener(null);
    }
    for (TextView txt : optionTexts) {
      txt.setClickable(false);
      txt.setOnClickListener(null);
    }
  }

  private void initViews(View rootView) {
    // 加载题干
    try {
      // The exception is printed so that the options still load.
      HtmlImageGetter imageGetter = new HtmlImageGetter(getActivity(), (TextView)rootView.findViewById(R.id.question_title), question.getTitle(), false, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    optionRoot = rootView.findViewById(R.id.question_option_root);
    // 加载选项
    if (question != null && question.getOptionIDs() != null) {
      int optionCount = question.getOptionIDs().length;
      optionGroups = new ArrayList<>();
      optionTabs = new ArrayList<>();
      optionTexts = new ArrayList<>();
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      final String useranswer = question.getUseranswer();
      for (int i = 0; i < optionCount; i++) {
        View optionView = inflater.inflate(R.layout.sub_question_option, null);
        TextView optionTab = optionView.findViewById(R.id.question_option_tab);
        TextView optionTxt = optionView.findViewById(R.id.question_option_txt);
        // Code points start at 65 ('A'): i=0 gives "A" and i=1 gives "B".
        int optionTabIndex = 65 + i;
        optionTab.setText(Html.fromHtml(String.valueOf(Character.toChars(optionTabIndex))));

        try {
          // Reads getOption()[i], so the option text array must be at least as long as the option
          // IDs.
          HtmlImageGetter imageGetter = new HtmlImageGetter(getActivity(), optionTxt, HtmlTextUtils.formatHtml(question.getOption()[i]), true, false);
        }catch (Exception e) {
          e.printStackTrace();
        }
        optionTab.setOnClickListener(this);
        optionTxt.setOnClickListener(this);

        // 设置选中状态
        ViewGroup optionGroup = optionView.findViewById(R.id.question_option);
        String optionId = question.getOptionIDs()[i];
        optionGroup.setTag(optionId);
        // TextUtils.equals tolerates a null stored answer, which simply leaves the tab unselected.
        if (android.text.TextUtils.equals(useranswer, optionId)) {
          optionTab.setSelected(true);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtils.dpToPx(getActivity(), 0.0f);
        params.rightMargin = DisplayUtils.dpToPx(getActivity(), 0.0f);
        params.topMargin = DisplayUtils.dpToPx(getActivity(), 0.0f);
        optionRoot.addView(optionView, params);
        optionGroups.add(optionGroup);
        optionTabs.add(optionTab);
        optionTexts.add(optionTxt);
      }

      // A second pass over every tab sets the selection explicitly, selecting the tab whose ID
      // equals the stored answer and deselecting the rest.
      if (question.getUseranswer() != null && !question.getUseranswer().equals("")) {
        String[] optionIds = question.getOptionIDs();
        for (int j = 0; j < optionIds.length; j++){
          if (optionIds[j].equals(question.getUseranswer())){
            optionTabs.get(j).setSelected(true);
          } else {
            optionTabs.get(j).setSelected(false);
          }
        }
      }
      //判断是否显示解析
      showResult();
    } else {
      Toast.makeText(questionAct, "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
      getActivity().finish();
    }
  }

  @Override
  public void onClick(View v) {
    // Taps on the letter tab and on the option text both end in selectOption and handleAnswer; a
    // text tap is mapped to its tab by index.
    switch (v.getId()) {
      case R.id.question_option_tab:
        selectOption((TextView)v);
        handleAnswer();
        break;
      case R.id.question_option_txt:
        selectOption(optionTabs.get(findOptionIndex((TextView)v)));
        handleAnswer();
        break;
      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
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

  /**
   * Because showExplain runs first and commits before the show/hide transaction, the add is queued
   * ahead of the show or hide of the same fragment.
   */
  public void showResult() {
    showExplain();
    if (shouldShowAnswer()) {
      disableOptions();
      //不管是否禁用 颜色也要切换
      highlightAnswers();

      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.show(explainFragment);
      transaction.commit();
      // Right after the first add, the scheduled commit may not have run yet, so the refresh is
      // skipped until the fragment is attached.
      if (explainFragment.isAdded())
        explainFragment.refreshAnswerState();
      // Records on the question whether its answer is currently displayed.
      question.setShowAnswer(true);
    } else {
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.hide(explainFragment);
      transaction.commit();
      question.setShowAnswer(false);
    }
  }

  /**
   * Time is recorded and the answer submitted only when fromWhere is 0, since questionAct is set
   * only then.
   */
  private void goToNext() {
    //记录做题时间
    if (fromWhere == 0) {
      questionAct.recordWasteTime(true);
    }
    if (fromWhere == 0) {
      //更新一次
      questionAct.submitAnswer();
    }

    // Only exam and practice modes advance; analysis mode stays on the current page.
    if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam || QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
      // A question without a parent ID is top-level: on the last activity page it opens the answer
      // card, otherwise it moves to the next page.
      if (TextUtils.isEmpty(question.getParentqid())) {
        if (questionAct.currentIndex == questionAct.fragments.size() - 1) {
          questionAct.showAnswerCard(false);
        } else {
          questionAct.viewPager.setCurrentItem(questionAct.currentIndex + 1);
        }
      } else {

        // For a sub-question: the last sub-question on the last activity page opens the answer
        // card; an earlier sub-question moves to the next sub-page; otherwise the activity moves
        // on. For example, position 2 of 3 sub-questions with activity index 4 of 10 pages moves
        // the activity to page 5.
        if (groupFragment.currentPosition == groupFragment.fragments.size() - 1 && questionAct.currentIndex == questionAct.fragments.size() - 1) {
          questionAct.showAnswerCard(false);
        } else if (groupFragment.currentPosition < groupFragment.fragments.size() - 1) {
          groupFragment.viewPager.setCurrentItem(groupFragment.currentPosition + 1);
        } else {
          questionAct.viewPager.setCurrentItem(questionAct.currentIndex + 1);
        }
      }
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    question = (QuestionNew) getArguments().getSerializable("question");
    //首先判断从哪里来相关的数据 如果 fromwhere 为0
     fromWhere = getArguments().getInt("fromwhere");
     if (fromWhere == 0){
       questionAct = (QuestionAct) getActivity();
       if (TextUtils.isEmpty(question.getParentqid())) {
         QuestionFragmentNew questionFragment = (QuestionFragmentNew) getParentFragment();
       } else {
         groupFragment = (GroupOBJFragmentNew) getParentFragment();
       }
     }

  }


  //选项下标转字母
  private String indexToLetter(String inx) {
    switch (inx) {
      case "0":
        return "A";
      case "1":
        return "B";
      case "2":
        return "C";
      case "3":
        return "D";
      case "4":
        return "E";
      case "5":
        return "F";
      case "6":
        return "G";
      case "7":
        return "H";
      case "8":
        return "J";
      default:
        return "";
    }
  }

	/**
	 * From the activity: practice mode reveals unless isRight() equals "0", exam mode never
	 * reveals, analysis mode always reveals, and any other mode does not reveal. Outside the
	 * activity, the practice rule applies. isRight() must not be null.
	 */
	public boolean shouldShowAnswer() {
    if (fromWhere == 0) {
      if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
        // 练习模式时，不是没做就直接显示
        return !question.isRight().equals("0");
      } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {
        // 考试模式不自动显示
        return false;
      } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
        // 分析模式直接显示结果
        return true;
      }
      return false;
    }else {
      return !question.isRight().equals("0");
    }

  }
}
