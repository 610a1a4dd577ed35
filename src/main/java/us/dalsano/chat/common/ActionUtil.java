/*
 * Routes in-app link targets to screens. A URL is split into key=value pairs by
 * getParameterFromUrl, and checkParameter picks the first pair keyed "act" or "id". Its value then
 * goes to handleFreePage, which matches keywords by substring against the active page of a
 * CustomActionBarActivity's NavigationManager. Or it goes to handleFreePageWebView, which matches
 * whole page names. Inside MainActivity most targets become fragment changes, some posted through
 * a Handler; inside the web-view and point-purchase activities they are forwarded to a new
 * MainActivity through the "act" extra and the current activity finishes. Each handler returns
 * true once it has claimed the link and false so the caller can fall back.
 */
package us.dalsano.chat.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.Config;
import us.dalsano.chat.common.webview.WebViewActivity;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.entity.Parameter;
import us.dalsano.chat.navigationmanager.NavigationManager;
import us.dalsano.chat.ui.CustomActionBarActivity;
import us.dalsano.chat.ui.HomeFragment;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.MyPageEditFragment;
import us.dalsano.chat.ui.MyPageFragment;
import us.dalsano.chat.ui.backstage.ManageBackstageActivity;
import us.dalsano.chat.ui.buzz.detail.BuzzDetail;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragment;
import us.dalsano.chat.ui.chat.OnlineSettingFragment;
import us.dalsano.chat.ui.connection.FollowPageFragment;
import us.dalsano.chat.ui.notification.NotificationPageFragment;
import us.dalsano.chat.ui.point.BuyPointActivity;
import us.dalsano.chat.ui.point.BuyPointDialogActivity;
import us.dalsano.chat.ui.profile.MyProfileFragment;
import us.dalsano.chat.ui.settings.MeetPeopleSetting;
import us.dalsano.chat.ui.template.TemplateFragment;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * A holder of static methods with no fields of its own, so each result depends only on the
 * arguments, the activity's navigation stack and the preferences it reads.
 */
public class ActionUtil {
    /**
     * Query keys whose values name a link target; checkParameter accepts either one, and showPage
     * uses the same literal "act" as the extra key when handing a url to MainActivity.
     */
    public static final String ACT_INTENT = "act";
    public static final String ID_INTENT = "id";

    /**
     * Tests pageName by substring in a fixed order, so the first keyword found wins. Returns true
     * once a keyword matches, even when the extracted id turns out empty. Returns false for a null
     * activity, an activity that is not a CustomActionBarActivity, a missing navigation manager,
     * an active WebViewFragment, or no matching keyword.
     */
    public static boolean handleFreePage(Activity activity, String pageName) {
        if (activity == null) {
            return false;
        }
        if (activity instanceof CustomActionBarActivity) {
            NavigationManager navigationManager =
                    ((CustomActionBarActivity) activity).getNavigationManager();
            if (navigationManager == null) {
                return false;
            }
            Fragment current = navigationManager.getActivePage();
            // A web page on top is not navigated from here; returning false leaves the link to the
            // caller.
            if (current instanceof WebViewFragment) {
                return false;
            }
            // The id is whatever follows the last "otherprofile-", so "otherprofile-123" gives
            // "123". For a bare "otherprofile", lastIndexOf returns -1 and the start becomes 12,
            // the string's length, so the id is "" and nothing opens, yet true is still returned.
            if (pageName.contains("otherprofile")) {
                String userId =
                        pageName.substring(
                                pageName.lastIndexOf("otherprofile-")
                                        + "otherprofile-".length(),
                                pageName.length());
                if (!TextUtils.isEmpty(userId)) {
                    navigationManager.replacePage(MyProfileFragment.newInstance(userId));
                }
                return true;
            } else if (pageName.contains("myprofile")) {
                navigationManager.replacePage(new MyPageEditFragment());
                return true;
            } else if (pageName.contains("toppage")) {
                if (!(current instanceof MainFragment)) {
                    navigationManager.switchPage(new MainFragment());
                } else {
                    MainFragment mainFragment = (MainFragment) current;
                    Fragment tabFragment = mainFragment.getActiveTab();
                    if (tabFragment == null || !(tabFragment instanceof HomeFragment)) {
                        mainFragment.handlePanelMenu(0);
                    } else {
                        ((HomeFragment) tabFragment).switchTab(Config.TAB_FAVORITE);
                    }
                }
                return true;
            } else if (pageName.contains("mypage")) {
                // A new MainFragment is created only when MyPageFragment is not the active page.
                if (!(current instanceof MyPageFragment)) {
                    navigationManager.switchPage(MainFragment.newInstance(4));
                }
                return true;
            } else if (pageName.contains("terms")) {
                navigationManager.replacePage(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_TERM_OF_SERVICE));
                return true;
            } else if (pageName.contains("privacy")) {
                navigationManager.replacePage(WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_PRIVACY_POLICY));
                return true;
            } else if (pageName.contains("googleplay")) {
                // The purchase screen is its own activity, so the navigation stack is left as it
                // is.
                activity.startActivity(new Intent(activity, BuyPointActivity.class));
                return true;
            } else if (pageName.contains("telconfig")) {
                // Skipped when OnlineSettingFragment is already active, so a repeated link does
                // not rebuild it.
                if (!(current instanceof OnlineSettingFragment)) {
                    navigationManager.swapPage(new OnlineSettingFragment(), false);
                }
                return true;
            } else if (pageName.contains("follower")) {
                // Same in-place pattern as toppage: an active follow tab is reset to sub-tab 0,
                // any other tab goes to panel 1, and without MainFragment a new one is opened at
                // index 1.
                if (current instanceof MainFragment) {
                    MainFragment mainFragment = (MainFragment) current;
                    if (mainFragment.getActiveTab() instanceof FollowPageFragment) {
                        ((FollowPageFragment) mainFragment.getActiveTab()).switchTab(0);
                    } else {
                        mainFragment.handlePanelMenu(1);
                    }
                } else {
                    navigationManager.switchPage(MainFragment.newInstance(1));
                }
                return true;
            } else if (pageName.contains("news")) {
                // An active notification page is reset to its first tab rather than swapped in
                // again.
                if (current instanceof NotificationPageFragment) {
                    ((NotificationPageFragment) current).switchTab(0);
                } else {
                    navigationManager.swapPage(new NotificationPageFragment(), false);
                }
                return true;
            } else if (pageName.contains("timeline")) {
                if (!(current instanceof MainFragment)) {
                    navigationManager.switchPage(MainFragment.newInstance(3));
                } else {
                    MainFragment mainFragment = (MainFragment) current;
                    Fragment tabFragment = mainFragment.getActiveTab();
                    // When the buzz tab is already active, the sub-tab depends on the stored user
                    // type: any non-zero type opens sub-tab 0, type 0 opens sub-tab 1.
                    if (tabFragment == null || !(tabFragment instanceof BuzzFragment)) {
                        mainFragment.handlePanelMenu(3);
                    } else {
                        BuzzFragment buzzFragment = (BuzzFragment) tabFragment;
                        if (UserPreferences.getInstance().getUserType() != 0) {
                            buzzFragment.switchTab(0);
                        } else {
                            buzzFragment.switchTab(1);
                        }
                    }
                }
                return true;

            } else if (pageName.contains("mybackstage")) {
                ManageBackstageActivity.startManagerBackstage(
                        activity, UserPreferences.getInstance().getUserId());
                return true;
            } else if (pageName.contains("template")) {
                // A template page is opened only when one is not already active.
                if (!(current instanceof TemplateFragment)) {
                    navigationManager.replacePage(TemplateFragment.newInstance(1));
                }
                return true;
            } else if (pageName.contains("buzz")) {
                // "buzz-42" yields the id "42"; a bare "buzz" yields "" and is ignored. No detail
                // page opens while a BuzzDetail is active, but true is returned either way.
                String buzzId =
                        pageName.substring(
                                pageName.lastIndexOf("buzz-")
                                        + "buzz-".length(),
                                pageName.length());
                if (!TextUtils.isEmpty(buzzId) && !(current instanceof BuzzDetail)) {
                    navigationManager.replacePage(BuzzDetail.newInstance(buzzId));
                }
                return true;
            } else if (pageName.contains("backstage")) {
                // "backstage-7" opens backstage "7" through the three-argument form with true,
                // unlike the two-argument call used for "mybackstage".
                String id =
                        pageName.substring(
                                pageName.lastIndexOf("backstage-")
                                        + "backstage-".length(),
                                pageName.length());
                if (!TextUtils.isEmpty(id)) {
                    ManageBackstageActivity.startManagerBackstage(activity, id, true);
                }
                return true;
            } else if (pageName.contains("top_page")) {
                // The filter is saved only when Utility.parseFilterTabIndex accepts the suffix, which
                // also guards Integer.parseInt. The switch to tab 0 happens either way.
                String tabIndex =
                        pageName.substring(
                                pageName.lastIndexOf("top_page-")
                                        + "top_page-".length(),
                                pageName.length());

                if (Utility.parseFilterTabIndex(tabIndex) != -1) {
                    MeetPeopleSetting.getInstance(BaseApp.get())
                            .saveFilter(Integer.parseInt(tabIndex));
                }
                navigationManager.switchPage(MainFragment.newInstance(0));
                return true;
            }
        }
        return false;
    }

    /**
     * Here page is the already extracted target value and url is the full link. Unlike
     * handleFreePage, most targets must equal page exactly; only otherprofile, buzz, backstage and
     * top_page use contains and strip their prefix with replace. Returns false for a null
     * activity, an unsupported activity type, an unmatched page, or a store link with no app to
     * open it.
     */
    public static boolean handleFreePageWebView(Activity activity, String page, String url) {
        if (activity == null) {
            return false;
        }
        if (activity instanceof MainActivity) {
            final NavigationManager navigationManager =
                    ((MainActivity) activity).getNavigationManager();
            if (navigationManager == null) {
                return false;
            }
            Fragment current = navigationManager.getActivePage();
            // When MainActivity is not showing a web page, the whole url, not page, goes through
            // the substring rules of handleFreePage.
            if (!(current instanceof WebViewFragment)) {
                return handleFreePage(activity, url);
            }
            if ("toppage".equals(page)) {
                // Direct switches such as this one run at once, while showPage posts its swap to
                // run later on the thread's message queue.
                navigationManager.switchPage(new MainFragment());
                return true;
            } else if ("myprofile".equals(page)) {
                showPage(navigationManager, new MyPageEditFragment());
                return true;
            } else if (page.contains("otherprofile")) {
                // replace removes every occurrence of the prefix, so "otherprofile-55" becomes
                // "55".
                String userId = page.replace("otherprofile-", "");
                if (!TextUtils.isEmpty(userId)) {
                    showPage(navigationManager, MyProfileFragment.newInstance(userId));
                }
                return true;
            } else if ("mypage".equals(page)) {
                showPage(navigationManager, MainFragment.newInstance(4));
                return true;
            } else if ("googleplay".equals(page)) {
                activity.startActivity(new Intent(activity, BuyPointActivity.class));
                return true;
            } else if ("telconfig".equals(page)) {
                showPage(navigationManager, new OnlineSettingFragment());
                return true;
            } else if ("follower".equals(page)) {
                navigationManager.switchPage(MainFragment.newInstance(1));
                return true;
            } else if ("news".equals(page)) {
                showPage(navigationManager, NotificationPageFragment.newInstance(false, 0));
                return true;
            } else if ("timeline".equals(page)) {
                navigationManager.switchPage(MainFragment.newBuzzInstance(3));
                return true;
            } else if ("mybackstage".equals(page)) {
                // goBack is scheduled about 250 ms later while the backstage activity is started
                // now, so the navigation stack drops its top page only after the launch has been
                // requested.
                Handler handler = new Handler();
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                navigationManager.goBack();
                            }
                        },
                        250);

                ManageBackstageActivity.startManagerBackstage(
                        activity, UserPreferences.getInstance().getUserId());
                return true;
            } else if ("template".equals(page)) {
                showPage(navigationManager, TemplateFragment.newInstance(1));
                return false;
            } else if (page.contains("buzz")) {
                String buzzId = page.replace("buzz-", "");
                if (!TextUtils.isEmpty(buzzId)) {
                    showPage(navigationManager, BuzzDetail.newInstance(buzzId));
                }
                return true;
            } else if (page.contains("backstage")) {
                String id = (page.replace("backstage-", ""));
                if (!TextUtils.isEmpty(id)) {

                    // Same delayed goBack as for "mybackstage", done only when a non-empty id
                    // remains after the prefix is removed.
                    Handler handler = new Handler();
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    navigationManager.goBack();
                                }
                            },
                            250);
                    ManageBackstageActivity.startManagerBackstage(activity, id, true);
                }
                return true;
            } else if (page.contains("top_page")) {
                String tabIndex = page.replace("top_page-", "");

                // Unlike handleFreePage, both the saved filter and the switch to tab 0 depend on
                // the suffix being accepted; a rejected suffix changes nothing but still returns
                // true.
                if (Utility.parseFilterTabIndex(tabIndex) != -1) {
                    MeetPeopleSetting.getInstance(activity).saveFilter(Integer.parseInt(tabIndex));
                    navigationManager.switchPage(MainFragment.newInstance(0));
                }
                return true;
            } else if (url.contains("market://") || url.contains("play.google.com")) {
                try {
                    activity.startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + page)));
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            } else {
                return false;
            }
        } else if (activity instanceof WebViewActivity
                || activity instanceof BuyPointDialogActivity
                || activity instanceof BuyPointActivity) {
            // These activities are not navigated in place: most targets relaunch MainActivity with
            // the full url and close this activity. "googleplay" opens BuyPointActivity without
            // finishing, and the backstage targets start ManageBackstageActivity and then finish.
            if ("toppage".equals(page)) {
                showPage(activity, url);
                return true;
            } else if ("myprofile".equals(page)) {
                showPage(activity, url);
                return true;
            } else if (page.contains("otherprofile")) {
                String userId = page.replace("otherprofile-", "");
                if (!TextUtils.isEmpty(userId)) {
                    showPage(activity, url);
                }
                return true;
            } else if ("mypage".equals(page)) {
                showPage(activity, url);
                return true;
            } else if ("googleplay".equals(page)) {
                activity.startActivity(new Intent(activity, BuyPointActivity.class));
                return true;
            } else if ("telconfig".equals(page)) {
                showPage(activity, url);
                return true;
            } else if ("follower".equals(page)) {
                showPage(activity, url);
                return true;
            } else if ("news".equals(page)) {
                showPage(activity, url);
                return true;
            } else if ("timeline".equals(page)) {
                showPage(activity, url);
                return true;

            } else if ("mybackstage".equals(page)) {
                ManageBackstageActivity.startManagerBackstage(
                        activity, UserPreferences.getInstance().getUserId());
                // finish follows the launch, so this screen closes once the backstage screen has
                // been requested.
                activity.finish();
                return true;
            } else if ("template".equals(page)) {
                showPage(activity, url);
                return true;
            } else if (page.contains("buzz")) {
                String buzzId = page.replace("buzz-", "");
                if (!TextUtils.isEmpty(buzzId)) {
                    showPage(activity, url);
                }
                return true;
            } else if (page.contains("backstage")) {
                String id = page.replace("backstage-", "");
                if (!TextUtils.isEmpty(id)) {
                    ManageBackstageActivity.startManagerBackstage(activity, id, true);
                    activity.finish();
                }
                return true;
            } else if (page.contains("top_page")) {
                String tabIndex = page.replace("top_page-", "");
                // parseFilterTabIndex returns -1 for rejected values. Here the raw url is forwarded,
                // so MainActivity reparses the tab.
                int index = Utility.parseFilterTabIndex(tabIndex);
                if (index != -1) {
                    showPage(activity, url);
                }
                return true;
            } else if (url.contains("market://") || url.contains("play.google.com")) {
                try {
                    activity.startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + page)));
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Picks the first parameter keyed "act" or "id" and routes its value through handleFreePage;
     * for "page?x=1&act=mypage" the value "mypage" is used. Returns false when the url yields no
     * parameters or none with an accepted key.
     */
    public static boolean handleLinkMain(Activity activity, String url) {
        List<Parameter> parameters = getParameterFromUrl(url);
        if (parameters == null || parameters.size() == 0) {
            return false;
        } else {
            Parameter tmp = null;
            for (Parameter item : parameters) {
                if (checkParameter(item)) {
                    tmp = item;
                    break;
                }
            }

            if (tmp == null) {
                return false;
            }

            return handleFreePage(activity, tmp.getValue());
        }
    }

    /**
     * Same selection as handleLinkMain, but the chosen value goes to handleFreePageWebView
     * together with the original url, so store links can still be recognised from the url itself.
     */
    public static boolean handleLinkBuyPoint(Activity activity, String url) {
        List<Parameter> parameters = getParameterFromUrl(url);
        if (parameters == null || parameters.size() == 0) {
            return false;
        } else {
            Parameter tmp = null;
            for (Parameter item : parameters) {
                if (checkParameter(item)) {
                    tmp = item;
                    break;
                }
            }

            if (tmp == null) {
                return false;
            }

            return handleFreePageWebView(activity, tmp.getValue(), url);
        }
    }

    /**
     * Parses pairs from the text after the last '?', or after the last '/' when there is no '?';
     * one trailing '/' is dropped first. For "p?act=news&id=3/" the entry is "act=news&id=3",
     * giving two parameters. url must not be null, since its length is read first.
     */
    public static List<Parameter> getParameterFromUrl(String url) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        LogUtils.i("ActionUtil", "URL:" + url);
        int lastIndex = url.length();
        if (url.lastIndexOf("/") == lastIndex - 1) {
            url = url.substring(0, lastIndex - 1);
            lastIndex = url.length();
        }
        // Parameters start after the last '?', or after the last '/' when there is none
        int firstIndex = -1;
        // The empty bodies are intended: the conditions only assign firstIndex, and the '/' test
        // runs only when no '?' is found. Neither separator means an empty list.
        if (((firstIndex = url.lastIndexOf("?"))) >= 0 && firstIndex + 1 <= lastIndex) {

        } else if (((firstIndex = url.lastIndexOf("/"))) >= 0 && firstIndex + 1 <= lastIndex) {

        } else {
            return parameters;
        }
        String parameterEntry = url.substring(firstIndex + 1, lastIndex);
        if (!TextUtils.isEmpty(parameterEntry)) {
            // Pattern.quote makes the separators literal for the regex-based split.
            String[] params = parameterEntry.split(Pattern.quote("&"));
            for (String item : params) {
                String[] parameterItem = item.split(Pattern.quote("="));
                // Only pieces with exactly one '=' are kept: "flag" and "a=b=c" are skipped, and
                // so is "a=", because split drops the trailing empty string.
                if (parameterItem.length == 2) {
                    Parameter p = new Parameter(parameterItem[0], parameterItem[1]);
                    parameters.add(p);
                }
            }
        }
        return parameters;
    }

    /**
     * Accepts a parameter by its key alone, compared case-sensitively; the value is not inspected
     * here.
     */
    public static boolean checkParameter(Parameter parameter) {
        String key = parameter.getParam();
        if (ACT_INTENT.equals(key) || ID_INTENT.equals(key)) {
            return true;
        }
        return false;
    }

    /**
     * Posts the swap to a Handler on the calling thread's Looper, so it runs after the current
     * callback returns rather than inside it; the calling thread must have a Looper.
     */
    private static void showPage(final NavigationManager navigationManager, final Fragment page) {
        new Handler()
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                navigationManager.swapPage(page, false);
                            }
                        });
    }

    /**
     * Passes the full url to a new MainActivity under the "act" extra, sets result code 100 for
     * whoever started this activity, and finishes it, so this screen closes behind the new
     * MainActivity.
     */
    private static void showPage(Activity activity, String url) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("act", url);
        activity.startActivity(intent);
        activity.setResult(100);
        activity.finish();
    }
}
