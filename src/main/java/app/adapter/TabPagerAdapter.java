/*
 * Feeds a set of fragments and optional tab titles to a ViewPager. The fragment list is copied
 * into the adapter's own list at construction, while titles are kept by reference or replaced by
 * an empty list. Because getItemPosition reports POSITION_NONE, a data refresh makes the pager
 * rebuild every page. When a page's entry in refreshFlags is true, instantiateItem re-adds that
 * page's fragment in a new transaction.
 */
package app.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {


    private List<T> fragments = new ArrayList<T>();
    private List<String> titles;
    /**
     * Per-page flags keyed by page index. A true value asks instantiateItem to re-add that page's
     * fragment one time.
     */
    private HashMap<Integer, Boolean> refreshFlags = new HashMap<Integer, Boolean>();
    private FragmentManager fragmentManager;


    public TabPagerAdapter(FragmentManager fm, List<T> fragments,
                           List<String> titles) {
        super(fm);
        this.fragmentManager = fm;
        refreshFlags.clear();
        this.fragments.clear();
        if (titles == null) {
            this.titles = new ArrayList<String>();
        } else {
            this.titles = titles;
        }
        if (fragments != null) {
            // Copies into the adapter's own list, so later changes to the caller's list do not
            // change the page count.
            this.fragments.addAll(fragments);
        }
        if (titles != null) {
            this.titles = titles;
        }
    }


    @Override
    public Fragment getItem(int position) {
        if (fragments.size() < position)
            return null;
        else
            return fragments.get(position);
    }


    @Override
    public int getCount() {
        System.out.println("-----"+fragments.size());
        return fragments.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null) {
            return super.getPageTitle(position);
        } else {
            if (!titles.isEmpty()) {
                // Titles are read by position, so a non-empty title list needs a title for every
                // fragment.
                return titles.get(position);
            } else {
                return super.getPageTitle(position);
            }

        }
    }

    @Override
    public int getItemPosition(Object object) {
        //始终返回POSITION_NONE，刷新时重新创建页面
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        Boolean refresh = refreshFlags.get(position);
        // On a flagged page the current fragment is removed, and getItem(position) is added back
        // under the same tag and container id, so FragmentPagerAdapter can still find it by that
        // tag.
        if (refresh != null && refresh == true) {
            String tag = f.getTag();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(f);

            f = getItem(position);
            trans.add(container.getId(), f, tag);
            trans.attach(f);
            // Committing with state loss allowed avoids an exception if the activity state has
            // already been saved, but then the change is not kept in that saved state.
            trans.commitAllowingStateLoss();

            // Clearing the flag limits the rebuild to one time per request.
            refreshFlags.put(position, false);
        }
        return f;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // Any exception from restoring the saved pager state is caught and not rethrown.
            super.restoreState(state, loader);
        } catch (Exception e) {
        }
    }


}
