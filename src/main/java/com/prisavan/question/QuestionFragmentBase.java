package com.prisavan.question;

import androidx.fragment.app.Fragment;

/** The fragment that shows one question of a paper (single, multiple, judgement, subject, group). */
public abstract class QuestionFragmentBase extends Fragment {
}
