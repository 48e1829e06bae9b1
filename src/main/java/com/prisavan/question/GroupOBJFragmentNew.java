/*
 * Builds a composite question page: the first sub-question's stem is shown as shared material
 * above a tabbed pager that holds one child fragment per sub-question, chosen by each
 * sub-question's engine mode. onCreate reads the serialized question and the hosting QuestionAct,
 * and onCreateView hands the inflated view to initViews, which wires the stem, the counters and
 * the pager. When the page changes, the listener submits the sub-question being left if it has an
 * answer (outside analysis mode), records time and updates the counter and type label.
 * currentPosition, viewPager and fragments are public so child fragments can step through the
 * sub-questions.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.bean.QuestionNew;
import com.prisavan.model.HtmlImageGetter;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.utils.Logger;
import com.prisavan.view.GroupOBJQuestionLayout;
import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

// 组合选择
public class GroupOBJFragmentNew extends QuestionFragmentBase {
	private QuestionNew question;
	private QuestionAct questionAct;
	/**
	 * Index of the sub-question page last reported as selected; it is changed only in
	 * onPageSelected, and child fragments read it to choose between the next sub-question and the
	 * next top-level question.
	 */
	public int currentPosition=0;
	/**
	 * 题目排版
	 */
	private GroupOBJQuestionLayout questionLayout;

	/**
	 * 当前是第几题
	 */
	private TextView curQuestionText;

	/**
	 * 全部多少题
	 */
	private TextView totalQuestionText;

	/**
	 * 题型名称（单选、多选、判断）
	 */
	private TextView unitNameText;
	private TabLayout tabLayout;
	public ViewPager viewPager;
	public List<Fragment> fragments;
	public List<String> titles;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by newInstance; without them getArguments() returns null and
		// this line throws.
		question = (QuestionNew) getArguments().getSerializable("question");
		// The cast requires the host activity to be a QuestionAct, otherwise it throws
		// ClassCastException.
		questionAct = (QuestionAct) getActivity();
		//对父类fragment引用
		QuestionFragmentNew questionFragmentNew = (QuestionFragmentNew)getParentFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_groupobj_question, null);
		initViews(rootView);
		return rootView;
	}
	/**
	 * The question travels as a Serializable under "question", the same key onCreate reads back.
	 */
	public static GroupOBJFragmentNew newInstance(QuestionNew groupQuestion) {
		GroupOBJFragmentNew fragment = new GroupOBJFragmentNew();
		Bundle args = new Bundle();
		args.putSerializable("question", groupQuestion);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 根据子题index选择题目
	 * @param index 子题下标
	 */
	public void selectSubQuestion(int index) {
		// Only valid after onCreateView has assigned viewPager; the page-change listener added in
		// initViews does the answer and label bookkeeping.
		viewPager.setCurrentItem(index);
	}
	
	private void initViews(View rootView) {
		questionLayout = rootView.findViewById(R.id.id_group_layout);
		curQuestionText = rootView.findViewById(R.id.cur_question);
		totalQuestionText = rootView.findViewById(R.id.total_question);
		unitNameText = rootView.findViewById(R.id.unit_name);
		if(questionAct.paper!=null)
		{
			String curQuestion = "/"+questionAct.paper.getQuestionList().size();
		}

		//题目和材料处理 只有一个 因为是材料视～～～
		String stem ="";

			// Sub-question 0 supplies the shared material, with a placeholder message when its
			// stem is empty; an empty sub-question list makes get(0) throw.
			stem = TextUtils.isEmpty(this.question.getSubquestionList().get(0).getStem()) ? "该题没有资料！" : this.question.getSubquestionList().get(0).getStem();

		LinearLayout lytStem = rootView.findViewById(R.id.lyt_stem);
		TextView questionStem =  rootView.findViewById(R.id.question_stem);
		try {
			// The getter is built only for its effect on questionStem and is not kept; any
			// exception is printed so the pager setup below still runs.
			new HtmlImageGetter(getActivity(), questionStem, stem, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//viewpage切换
		tabLayout =  rootView.findViewById(R.id.tab_subquestion_title);
		viewPager = rootView.findViewById(R.id.vp_subquestion_pager);
		SubQuestionPagerAdapter adapter;
		fragments=new ArrayList<>();
		titles=new ArrayList<>();
		// Total is shown as "/N", so three sub-questions give "/3", while the current counter
		// starts at "1".
		String curQuestion = "/" + this.question.getSubquestionList().size();
		totalQuestionText.setText(curQuestion);
		curQuestionText.setText(String.valueOf(1));
		unitNameText.setText(this.question.getSubquestionList().get(0).getQuetypename());
		// Titles and fragments are filled in parallel so index i in both lists refers to the same
		// sub-question.
		for (int i = 0; i < this.question.getSubquestionList().size(); i++) {
			titles.add("问题"+(i+1));
			QuestionNew subQuestion = this.question.getSubquestionList().get(i);
			int enginemode = subQuestion.getEnginemode();
			// Modes 1 to 4 pick the single, multiple, judgement and subjective fragments, all with
			// fromWhere 0; any other mode still gets a placeholder page so the indexes stay
			// aligned with titles.
			switch (enginemode){
				case 1:
					//单选
					fragments.add( SingleChoiceFragmentNew.newInstance(subQuestion, 0));
					break;
				case 2:
					//多选
					fragments.add( MultipleChoiceFragmentNew.newInstance(subQuestion, 0));
					break;
				case 3:
					//判断题
					fragments.add( JudgementFragmentNew.newInstance(subQuestion, 0));
					break;
				case 4:
					//主观题
					fragments.add( SubjectFragmentNew.newInstance(subQuestion, 0));
					break;
				default:
					//统一走一个类
					fragments.add(ErrorQuestionTypeFragmentNew.newInstance());
					break;
			}

		}
		// The child fragment manager nests the sub-question pages, so getParentFragment() inside
		// them returns this fragment.
		adapter = new SubQuestionPagerAdapter(getChildFragmentManager(), fragments, titles);
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		final ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				//隐藏软键盘
				if (getActivity() != null) {
					InputMethodHelper.hideKeyboard(getActivity());
				}

				// Runs before currentPosition is overwritten, so it is the page being left that
				// gets submitted, and only when it already has an answer.
				if (QuestionAct.studyMode != QuestionAct.StudyMode.EnumStudyMode_Analysis) {
					if (!TextUtils.isEmpty(question.getSubquestionList().get(currentPosition).getUseranswer())) {
						//记录做题时间
						questionAct.recordWasteTime(true);

						questionAct.submitAnswer();
					}
				}

				currentPosition = position;

				//记录做题时间
				questionAct.recordWasteTime(true);

				//sub-fragment更新
				question.setCurSubQuestionIndex(position);

				// Display is one-based: position 2 shows "3".
				curQuestionText.setText(String.valueOf(position+1));
				unitNameText.setText(question.getSubquestionList().get(position).getQuetypename());
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		viewPager.addOnPageChangeListener(onPageChangeListener);
		// The listener is attached first, so restoring a non-zero saved index fires onPageSelected
		// and updates currentPosition and the labels.
		viewPager.setCurrentItem(question.getCurSubQuestionIndex());
		Logger.logDebug("devtag","setCurrentItem  question.getCurSubQuestionIndex()"+ question.getCurSubQuestionIndex());
	}

	public void refreshLayout() {
		// Requires onCreateView to have run, since questionLayout is assigned in initViews.
		questionLayout.applyTopMargin();
	}
	/**
	 * Returns the prebuilt fragment instances by position; as a FragmentStatePagerAdapter it may
	 * destroy off-screen pages and keep only their saved state.
	 */
	public class SubQuestionPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;
		private List<String> titles;

		public SubQuestionPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from titles, so titles and fragments must stay the same size.
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the list: with 3 titles, position 3 would map to
			// title 0.
			return titles.get(position % titles.size());
		}
	}
}
