/*
 * Pages fragments in a ViewPager and titles each tab with the short title of the exam at the same
 * index. update replaces both lists together and forces the pager to rebuild. The two lists must
 * have equal length and matching order, because getPageTitle indexes the titles by fragment
 * position.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prisavan.bean.ExamByCategory;

import java.util.ArrayList;
import java.util.List;

public class ExamPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<ExamByCategory.ExamListBean> examTitles = new ArrayList<>();

    public ExamPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Clears and refills the adapter's own lists, so later changes to the caller's lists do not
     * affect the pager.
     */
    public void update(List<Fragment> fragments, List<ExamByCategory.ExamListBean> titles) {
        examTitles.clear();
        this.fragments.clear();
        this.fragments.addAll(fragments);
        examTitles.addAll(titles);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return examTitles.get(position).getShorttitle();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every current page count as removed on notifyDataSetChanged, so
        // update swaps in the new fragments instead of keeping the old ones.
        return POSITION_NONE;
    }
}
