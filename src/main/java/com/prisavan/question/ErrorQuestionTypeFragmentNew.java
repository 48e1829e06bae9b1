/*
 * Question fragment that only inflates a fixed layout; with a null root, the layout's own root
 * layout params are not applied.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan_health.R;

public class ErrorQuestionTypeFragmentNew extends QuestionFragmentBase {
    public static ErrorQuestionTypeFragmentNew newInstance() {
        return new ErrorQuestionTypeFragmentNew();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_errortype_questionnew, null);
    }

}
