package us.dalsano.chat.navigationmanager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import us.dalsano.chat.ui.MainFragment;

/**
 * The pages of an activity, one at a time in its content frame. A page opened over another is
 * kept on the back stack, so going back shows the one below again; the page at the bottom of the
 * stack is the root.
 */
public class NavigationManager {
    private final FragmentActivity mActivity;
    private final int mContainerId;

    public NavigationManager(FragmentActivity activity, int containerId) {
        mActivity = activity;
        mContainerId = containerId;
    }

    private FragmentManager getFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    private FragmentTransaction begin(boolean animate) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (animate) {
            // The same fades play when popping back as when opening.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return transaction;
    }

    public Fragment getActivePage() {
        return getFragmentManager().findFragmentById(mContainerId);
    }

    /** Opens the page over the active one. */
    public void replacePage(Fragment page) {
        replacePage(page, null);
    }

    /** Opens the page over the active one; the tag names both the page and its back stack entry. */
    public void replacePage(Fragment page, String tag) {
        // No animation here. The tag can later find the page with findFragmentByTag or pop back to
        // it by name.
        getFragmentManager().beginTransaction()
                .replace(mContainerId, page, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** Opens the page over the active one, which keeps its view underneath. */
    public void addPage(Fragment page, boolean animate) {
        FragmentTransaction transaction = begin(animate);
        Fragment active = getActivePage();
        if (active != null) {
            // Hidden, not removed, so its view and state are there again when this page is popped.
            transaction.hide(active);
        }
        transaction.add(mContainerId, page).addToBackStack(null).commit();
    }

    /**
     * As addPage(page, animate); with replaceActive the active page is replaced instead, so its
     * view is rebuilt when the user comes back to it.
     */
    public void addPage(Fragment page, boolean animate, boolean replaceActive) {
        if (!replaceActive) {
            addPage(page, animate);
            return;
        }
        FragmentTransaction transaction = begin(animate);
        transaction.replace(mContainerId, page).addToBackStack(null).commit();
    }

    /**
     * Puts the page in place of the active one; going back then skips the page it replaced. On the
     * root the page becomes the new root, except over the main screen, which going back shows again.
     */
    public void swapPage(Fragment page, boolean animate) {
        FragmentManager fm = getFragmentManager();
        boolean onRoot = fm.getBackStackEntryCount() == 0;
        if (!onRoot) {
            // Queued; it runs before the transaction below, so the swapped-out page leaves no back
            // stack entry.
            fm.popBackStack();
        }
        FragmentTransaction transaction = begin(animate);
        transaction.replace(mContainerId, page);
        // Reached on the root only, where nothing was popped: over the main screen an entry is
        // kept so back returns to it.
        if (!onRoot || getActivePage() instanceof MainFragment) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** Drops every page and makes this one the root. */
    public void switchPage(MainFragment page) {
        FragmentManager fm = getFragmentManager();
        // Null with INCLUSIVE pops every entry.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Not added to the back stack, so back from here closes the activity.
        fm.beginTransaction().replace(mContainerId, page).commit();
    }

    /** Back to the main screen's first tab, with no page over it. */
    public void goHome() {
        // A new instance each time; tab 0 is the first.
        switchPage(MainFragment.newInstance(0));
    }

    /** Closes the active page; on the root this closes the activity. */
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            mActivity.finish();
        }
    }
}
