package questionadapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of a fixed list of fragments; each page is told when it becomes the one shown (setUserVisibleHint). */
public class CoursePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public CoursePagerAdapter(FragmentManager manager, List<Fragment> fragments) {
        // With this behaviour every page stays resumed and only setUserVisibleHint tells which one
        // is shown.
        super(manager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is held as given; changing it needs notifyDataSetChanged.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
