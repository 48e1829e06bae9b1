/*
 * Builds the answer-card cells for a paper and hands them to ExamChoiceAdapter with the first
 * argument 2. Question i becomes a cell labelled i+1, with state "1" when answered and "2"
 * otherwise. A question counts as answered when its own user answer is non-empty or when any
 * nested sub-question, searched depth-first, has one.
 */
package questionadapter;

import android.content.Context;

import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.question.QuestionAct;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ExamChoiceAdapter;

/**
 * Answer card of a paper being practised: one numbered cell per question, filled once the
 * question (or any of its sub-questions) has an answer.
 */
public class AnswerCardAdapter extends ExamChoiceAdapter {

    public AnswerCardAdapter(Context context, TestPaperNew paper, QuestionAct.StudyMode studyMode) {
        super(2, context, cards(paper));
    }

    private static List<SelectCourseGridData> cards(TestPaperNew paper) {
        List<SelectCourseGridData> cards = new ArrayList<>();
        List<QuestionNew> questions = paper.getQuestionList();
        // A null question list gives an empty card.
        for (int i = 0; questions != null && i < questions.size(); i++) {
            // For example, three questions of which only the second is answered give cells
            // ("1","2"), ("2","1") and ("3","2").
            cards.add(new SelectCourseGridData(String.valueOf(i + 1), answered(questions.get(i)) ? "1" : "2"));
        }
        return cards;
    }

    private static boolean answered(QuestionNew question) {
        if (question.getUseranswer() != null && !question.getUseranswer().isEmpty()) {
            return true;
        }
        if (question.getSubquestionList() != null) {
            // The recursion also covers sub-questions of sub-questions, and the first answered one
            // ends the search.
            for (QuestionNew sub : question.getSubquestionList()) {
                if (answered(sub)) {
                    return true;
                }
            }
        }
        return false;
    }
}
