/*
 * Feeds a tabbed pager from two parallel lists that addFragment fills in step, so index i yields
 * both the page fragment and its tab title. Pages keep insertion order, nothing is ever removed,
 * and the page count follows the fragment list.
 */
package api.stupidsid.studyresources.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments=new ArrayList<>();
    private List<String> titles=new ArrayList<>();
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    /**
     * Appending to both lists together keeps them the same length, which getPageTitle relies on
     * for every valid position.
     */
    public void addFragment(Fragment fragment,String title){
        fragments.add(fragment);
        titles.add(title);
    }
}
