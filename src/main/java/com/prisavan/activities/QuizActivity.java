/*
 * Hosts a question list: on creation it inflates its layout and puts a MyQuestionsFragment,
 * created with argument true, into the twFl container.
 */
package com.prisavan.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan_health.R;

public class QuizActivity extends BaseActivity {
  private FragmentTransaction transaction;

  @Override
  public void setupStatusBar() {
    super.setupStatusBar();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quiz);
    showQuestionsFragment();
  }

  private void showQuestionsFragment(){
    // replace removes any fragment already in the container, so only this one fragment occupies
    // it.
    transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.twFl, MyQuestionsFragment.newInstance(true));
    transaction.commit();
  }
}
