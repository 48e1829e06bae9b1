/*
 * Shows the explanation page for one question read from the fragment arguments: difficulty stars
 * or statistics, the rendered explanation, the knowledge point, the user's note, and a result
 * banner chosen by the question's isRight code. onCreateView finds every view, loads the question
 * and runs refreshAnswerState, which calls bindContent first. onResume then shows either the
 * content or the login panel. Clicks open the note editor (its result returns under request code
 * 0), the knowledge video screen, or a login dialog; the editor and video paths cast the host
 * activity to QuestionAct.
 */
package com.prisavan.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisavan.App;
import com.prisavan.bean.QuestionNew;
import com.prisavan.model.HtmlImageGetter;
import com.prisavan.utils.LoginGuard;
import com.prisavan_health.R;

import java.util.Objects;

public class ExplainFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * 题目
     */
    private QuestionNew question;

    /**
     * Static, so every instance of this fragment sees the pos from the most recent newInstance
     * call.
     */
    private static int position;
    private String learnType;

    //星星
    private ImageView[] imgs = new ImageView[5];
    //回答标题
    private TextView tvTitle;
    //回答正确
    private TextView tvRight;
    //回答错误
    private TextView tvError;
    private View view;
    //答案解析
    private TextView answerAnalysis;
    //知识点
    private ImageView explainKnowledgeImg;
    //知识点(真题页面)
    private ImageView idKnowledgeImg;
    //回答详情的ll
    private LinearLayout llResult;
    //难度级别的ll
    private LinearLayout llExtent;
    //知识点
    private TextView tvKnowledge;
    //统计
    private TextView tvStatistic;

    /**
     * 我的笔记
     */
    private TextView lblNote;

    /**
     * @param pos 页面位置
     * @return 页面fragment
     */
    public static ExplainFragmentNew newInstance(Bundle bundle, int pos) {

        position = pos;
        ExplainFragmentNew fragment = new ExplainFragmentNew();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_explain, null);
        imgs[0] = (ImageView) view.findViewById(R.id.id_img_one);
        imgs[1] = (ImageView) view.findViewById(R.id.id_img_two);
        imgs[2] = (ImageView) view.findViewById(R.id.id_img_three);
        imgs[3] = (ImageView) view.findViewById(R.id.id_img_four);
        imgs[4] = (ImageView) view.findViewById(R.id.id_img_five);
        ((TextView) view.findViewById(R.id.buy_tv)).setOnClickListener(this);

        tvTitle = ((TextView) view.findViewById(R.id.id_analysis_title));
        tvRight = ((TextView) view.findViewById(R.id.id_right_answer));
        tvError = ((TextView) view.findViewById(R.id.id_wrong_answer));
        answerAnalysis = (TextView) view.findViewById(R.id.id_tv_answer_analysis);
        explainKnowledgeImg = (ImageView) view.findViewById(R.id.explain_knowledge_img);
        idKnowledgeImg = view.findViewById(R.id.id_knowledge_img);
        idKnowledgeImg.setOnClickListener(this);
        explainKnowledgeImg.setOnClickListener(this);
        llResult = (LinearLayout) view.findViewById(R.id.id_ll_one);
        llExtent = (LinearLayout) view.findViewById(R.id.id_ll_two);
        tvKnowledge = (TextView) view.findViewById(R.id.id_examination_point_name);
        tvStatistic = (TextView) view.findViewById(R.id.id_statistic);
        // The arguments must hold a serialized QuestionNew under "question", and every later step
        // reads it.
        question = (QuestionNew) getArguments().getSerializable("question");
        //我的笔记
        lblNote = (TextView) view.findViewById(R.id.lbl_note);
        // An empty or null note shows the placeholder "暂无" (none yet).
        if (!TextUtils.isEmpty(question.getNotecontent())) {
            lblNote.setText(question.getNotecontent());
        } else {
            lblNote.setText("暂无");
        }
        (view.findViewById(R.id.btn_edit_note)).setOnClickListener(this);

        // Must run after all the views above are assigned, because bindContent and the banner
        // write to them.
        refreshAnswerState();
        learnType = getArguments().getString("learnType");
        boolean isPlay = TextUtils.equals("46", learnType);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();

        // When App.isPaused is set, only the login panel is made visible, and the content panel
        // stays as inflated.
        if (!App.isPaused) {
            ((RelativeLayout) view.findViewById(R.id.id_fl_content)).setVisibility(View.VISIBLE);
            // With a non-empty video code, the knowledge video buttons stay as inflated; otherwise
            // both are hidden.
            if (question != null && question.getVideocode() != null && !question.getVideocode().isEmpty()) {
                //播放
            } else {
                //知识点隐藏
                explainKnowledgeImg.setVisibility(View.GONE);
                idKnowledgeImg.setVisibility(View.GONE);
            }
        } else {
            ((RelativeLayout) view.findViewById(R.id.id_is_login)).setVisibility(View.VISIBLE);
        }
    }

    // 初始化设置解析的内容
    private void bindContent() {
        //难度级别
        int starLevel = 0;
        // An extent of "" or "0" hides the stars and shows the statistics line when there is one.
        // Any other extent shows the stars and hides statistics.
        if (question.getExtent().equals("") || question.getExtent().equals("0")) {
            llExtent.setVisibility(View.GONE);
            if (!question.getStatistics().equals("")) {
                tvStatistic.setVisibility(View.VISIBLE);
                tvStatistic.setText("统计：" + question.getStatistics());
            }
        } else {
            llExtent.setVisibility(View.VISIBLE);
            tvStatistic.setVisibility(View.GONE);
            // The extent must be an integer string or "null". "null" leaves zero stars, and other
            // text makes parseInt throw.
            if (question.getExtent() != null && !question.getExtent().equals("null")) {
                starLevel = Integer.parseInt(question.getExtent());
            }
        }

        // Example: an extent of "3" fills stars 0 to 2 and leaves 3 and 4 empty, and any level of
        // 5 or more fills all five.
        for (int i = 0; i < imgs.length; i++) {
            // Above API 21 the drawable star icons are used; otherwise the mipmap ones are.
            if (Build.VERSION.SDK_INT > 21) {
                if (i < starLevel) {
                    imgs[i].setBackgroundResource(R.drawable.icon_evaluate_star_pre);
                } else {
                    imgs[i].setBackgroundResource(R.drawable.icon_evaluate_star);
                }
            } else {
                if (i < starLevel) {
                    imgs[i].setBackgroundResource(R.mipmap.exe_collection_open);
                } else {
                    imgs[i].setBackgroundResource(R.mipmap.icon_evaluate_star);
                }
            }
        }

        //题目解析
        try {
            // The HtmlImageGetter is built only for its effect on answerAnalysis, and the instance
            // is not kept. Exceptions up to the knowledge point are printed, and the caller goes
            // on to set the banner.
            new HtmlImageGetter(getActivity(), answerAnalysis, question.getExplanation(),false,false);
            if (TextUtils.isEmpty(question.getZhishidian())) {
                tvKnowledge.setVisibility(View.GONE);
            } else {
                tvKnowledge.setVisibility(View.VISIBLE);
                //知识点
                tvKnowledge.setText(question.getZhishidian());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新答案状态
     */
    public void refreshAnswerState() {

        //加载题目的解析等信息
        bindContent();
        // Code "3" or engine mode 4 means the question cannot be scored, so the result row is
        // hidden and only the explanation is offered. Codes "0", "1" and "2" show the row; any
        // other code leaves the title and row untouched.
        if ("3".equals(question.isRight()) || question.getEnginemode() == 4) {
            //不支持判分
            String strTitle = question.getQuetypename() + "不支持判分，可查看解析答案";
            tvTitle.setText(strTitle);
            tvTitle.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
            llResult.setVisibility(View.GONE);
        } else if ("0".equals(question.isRight())) {
            //回答错误
            llResult.setVisibility(View.VISIBLE);
            // For "0" only the correct answer is filled in; the user-answer view keeps its
            // previous text and color.
            tvTitle.setText("回答错误");
            tvTitle.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
            tvRight.setText(question.getAnswerTxt());
        } else if ("1".equals(question.isRight())) {
            //回答正确
            llResult.setVisibility(View.VISIBLE);
            // For "1" the title and the user's answer are colored green.
            tvTitle.setText("回答正确");
            tvTitle.setTextColor(getActivity().getResources().getColor(R.color.g82c12f));
            tvError.setTextColor(getActivity().getResources().getColor(R.color.g82c12f));
            tvRight.setText(question.getAnswerTxt());
            tvError.setText(question.getUserAnswerTxt());
        } else if ("2".equals(question.isRight())) {
            llResult.setVisibility(View.VISIBLE);
            // "2" fills the same fields as "1" but in red.
            tvTitle.setText("回答错误");
            tvTitle.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
            tvError.setTextColor(getActivity().getResources().getColor(R.color.ge93434));
            tvRight.setText(question.getAnswerTxt());
            tvError.setText(question.getUserAnswerTxt());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (Activity.RESULT_OK == resultCode) {
                    // The note editor returns here with request code 0, as set in onClick. On OK,
                    // the returned content replaces both the question's note and the label.
                    String content = data.getStringExtra("content");
                    question.setNotecontent(data.getStringExtra("content"));
                    lblNote.setText(content);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_note:
                Intent intent = new Intent(getActivity(), NoteEditAct.class);
                // Assumes the host activity is a QuestionAct.
                intent.putExtra("unitid", ((QuestionAct) getActivity()).unitId);
                intent.putExtra("courseId", ((QuestionAct) getActivity()).courseId);
                // For learn type "13" the activity's studyType is sent as the note type; any other
                // learn type is sent as is.
                if ("13".equals((((QuestionAct) getActivity()).learnType))) {
                    intent.putExtra("type", ((QuestionAct) getActivity()).studyType);
                } else {
                    intent.putExtra("type", ((QuestionAct) getActivity()).learnType);
                }
                intent.putExtra("Qid", question.getQid());
                intent.putExtra("content", question.getNotecontent());
                // Started through the parent fragment, so the result is delivered to the parent
                // fragment's onActivityResult.
                getParentFragment().startActivityForResult(intent, 0);
                break;
            case R.id.id_knowledge_img:
            case R.id.explain_knowledge_img:
                //知识点视频
                Intent intent1 = QuestionVideoActNew.createIntent(getActivity());
                // The video screen receives the question's video id, video code and last position.
                // An empty knowledge point becomes the title "暂无标题" (no title yet).
                intent1.putExtra("vid", question.getVid()).
                        putExtra("videoPath", question.getVideocode()).
                        putExtra("videoPosition", question.getLastposition()).
                        putExtra("title", TextUtils.isEmpty(question.getZhishidian()) ? "暂无标题" : question.getZhishidian()).
                        putExtra("courseId", Objects.requireNonNull(((QuestionAct) getActivity())).courseId).
                        putExtra("model", Objects.requireNonNull(((QuestionAct) getActivity())).learnType).
                        putExtra("isNotShowDefinition", true);
                startActivity(intent1);
                break;
            case R.id.buy_tv:
                // The buy_tv view only shows the try-login dialog.
                LoginGuard.showTryLoginDialog(getActivity());
                break;
        }
    }


}
