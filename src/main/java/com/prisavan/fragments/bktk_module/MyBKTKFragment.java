package com.prisavan.fragments.bktk_module;

import com.prisavan.fragments.MyFragment;

/**
 * 我的 tab of template 4 (the question-bank template): the profile page with the account, orders,
 * courses, downloads, reports and settings entries of the standard My tab.
 */
public class MyBKTKFragment extends MyFragment {
}
