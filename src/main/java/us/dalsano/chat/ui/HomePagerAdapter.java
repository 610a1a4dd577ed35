/*
 * Supplies a four-page pager of PeopleListFragment lists, each built with a list type number and
 * the shared refresh listener. Positions are compared against Config tab fields, which the
 * constructor prepares from the user type.
 */
package us.dalsano.chat.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.Config;
import us.dalsano.chat.R;
import us.dalsano.chat.util.preferece.UserPreferences;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

  /**
   * total screen
   */
  private final static int SCREEN_SIZE = 4;

  PeopleListFragment.OnRefreshListener onRefreshListener = null;

  /**
   * @param fm
   */
  public HomePagerAdapter(FragmentManager fm, PeopleListFragment.OnRefreshListener onRefreshListener) {
    super(fm);
    UserPreferences mPreferences = UserPreferences.getInstance();
    int type = mPreferences.getUserType();
    this.onRefreshListener = onRefreshListener;
    // Runs with the user type before the pager asks for any page, since getItem and getPageTitle
    // compare positions against the Config tab fields.
    Config.setPositionTab(type);
  }

  /*
   * (non-Javadoc)
   *
   * @see androidx.fragment.app.FragmentStatePagerAdapter#getItem(int)
   */
  @Override
  public Fragment getItem(int position) {
    // Positions map to list types 0, 7, 1 and 8; a position that matches no Config field falls
    // back to type 7, the same as the favorite tab.
    if (position == Config.TAB_ONLINE) {
      return PeopleListFragment.newInstance(0, onRefreshListener);
    } else if (position == Config.TAB_FAVORITE) {
      return PeopleListFragment.newInstance(7, onRefreshListener);
    } else if (position == Config.TAB_NEW) {
      return PeopleListFragment.newInstance(1, onRefreshListener);
    }else if (position == Config.TAB_ALL) {
      return PeopleListFragment.newInstance(8, onRefreshListener);
    }
    return PeopleListFragment.newInstance(7, onRefreshListener);
  }

  /*
   * (non-Javadoc)
   *
   * @see androidx.viewpager.widget.PagerAdapter#getPageTitle(int)
   */
  @Override
  public CharSequence getPageTitle(int position) {
    // A position that matches no Config field gets an empty title.
    if (position == Config.TAB_ONLINE) {
      return BaseApp.get().getString(R.string.online);
    } else if (position == Config.TAB_FAVORITE) {
      return BaseApp.get().getString(R.string.favorite);
    } else if (position == Config.TAB_NEW) {
      return BaseApp.get().getString(R.string.title_new);
    } else if (position == Config.TAB_ALL) {
      return BaseApp.get().getString(R.string.all);
    }
    return "";
  }

  /*
   * (non-Javadoc)
   *
   * @see androidx.viewpager.widget.PagerAdapter#getCount()
   */
  @Override
  public int getCount() {
    // Fixed at four pages whatever the user type.
    return SCREEN_SIZE;
  }
}
