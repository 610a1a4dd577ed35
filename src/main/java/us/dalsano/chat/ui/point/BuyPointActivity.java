/*
 * Lists point packages for sale and runs the in-app purchase of the chosen one. On create it sends
 * three requests: the package list, a popup offer, and, when opened from my page, a credit-card
 * check. Each response comes back through receiveResponse keyed by loader id, after parseResponse
 * has built the typed response for that id. Package lists are matched against billing product
 * details, then shown with text rows and time-limited offers on top. A tap logs the purchase with
 * the server, stores a purchase record and launches the billing flow; confirmation events on the
 * app event stream update the stored point count and close the screen.
 */
package us.dalsano.chat.ui.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.content.Loader;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.base.FirebaseAnalyticsCount;
import com.base.adjust.AdjustSdk;
import com.google.firebase.crashlytics.internal.model.ImmutableList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.R;
import us.dalsano.chat.actionbar.NoFragmentActionBar;
import us.dalsano.chat.common.ActionUtil;
import us.dalsano.chat.common.webview.WebViewActivity;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.CheckUserCMCodeRequest;
import us.dalsano.chat.connection.request.GetCmCodeByUserIdRequest;
import us.dalsano.chat.connection.request.ListPointActionPacketVer3Request;
import us.dalsano.chat.connection.request.LogPurchaseRequest;
import us.dalsano.chat.connection.request.PopUpPointRequest;
import us.dalsano.chat.connection.response.CheckUserCmCodeResponse;
import us.dalsano.chat.connection.response.GetCmCodeByUserIdResponse;
import us.dalsano.chat.connection.response.GetUserStatusResponse;
import us.dalsano.chat.connection.response.ListPointActionPacketVer3Response;
import us.dalsano.chat.connection.response.ListPopupPointResponse;
import us.dalsano.chat.connection.response.LogPurchaseResponse;
import us.dalsano.chat.connection.response.LoginResponse;
import us.dalsano.chat.entity.PopUpGetPoints;
import us.dalsano.chat.event.HomeEvent;
import us.dalsano.chat.navigationmanager.NavigationManager;
import us.dalsano.chat.newpayment.BillingManager;
import us.dalsano.chat.newpayment.PointPackage;
import us.dalsano.chat.newpayment.db.PurchaseDatabase;
import us.dalsano.chat.newpayment.db.PurchaseInfo;
import us.dalsano.chat.newpayment.event.ConfirmPurchaseFailureEvent;
import us.dalsano.chat.newpayment.event.ConfirmPurchaseSuccessEvent;
import us.dalsano.chat.newpayment.event.StartConfirmPurchaseEvent;
import us.dalsano.chat.ui.BaseFragmentActivity;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.customeview.EmojiTextView;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.customeview.GetPointDialog;
import us.dalsano.chat.ui.customeview.ListViewCustom;
import us.dalsano.chat.util.ErrorString;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.StringUtils;
import us.dalsano.chat.util.TextViewLinkHandler;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

public class BuyPointActivity extends BaseFragmentActivity implements ResponseReceiver, IClickPopupListener {

    private static final String TAG = "GGGGG";
    public static final String KEY_WHERE_FROM = "KEY_WHERE_FROM";
    public static final int BUY_POINT_FROM_MY_PAGE = 1;
    /**
     * Read from the KEY_WHERE_FROM extra in onCreate and stays -1 when the extra is absent. Only
     * the value BUY_POINT_FROM_MY_PAGE lets requestPopupCreditCard send its request.
     */
    protected int whereFrom = -1;
    /**
     * Read from PARAM_ACTION_TYPE in onCreate, with 9 when the extra is missing. It is sent with
     * the package request and reused when the list is reloaded after a time-limited purchase.
     */
    protected int mActionType;
    /**
     * Each server request gets its own loader id, and both receiveResponse and parseResponse
     * branch on it, so a new request needs an id not already listed here.
     */
    private static final int REQUEST_LOG_PURCHASE = 1;
    private static final int LOADER_GET_POPUP_GET_POINTS = 6;
    private static final int LOADER_ID_LIST_ACTION_POINT_PACKAGE = 4;
    private static final int LOADER_ID_GET_CM_CODE_BY_USER_ID = 13;
    private static final int LOADER_GET_ENOUGHT_OPEN_EXTERNAL_PAYMENT = 102;
    private static final int LOADER_ID_CHECK_USER_CM_CODE = 103;
    public static final String PARAM_ACTION_FULLSCREEN = "param_action_fullscreen";
    public static final String PARAM_ACTION_TYPE = "param_action_type";
    public static final String PARAM_IS_NOT_ENOUGH_POINT = "param_is_not_enough_point";
    private static final int MIN_PACKAGE_POINT = 4;
    private static final int SUGGESTION_PACKAGE_POINT = 3;
    /**
     * Point count in the list header; set in addHeader. It and mTxtUserPointDialog are always
     * written together, in onResume and after a confirmed purchase.
     */
    private TextView mTxtUserPoint;
    private TextView mTxtUserPointDialog;
    NavigationManager mNavigationManager;

    public interface OnPointPaymentSelected {
        public void onPointPaymentSelect(List<PointPackage> mPointPackageList, int pos);
    }

    protected AlertDialog mAlertDialog;
    /**
     * The adapter calls this with the list it shows and the tapped position. The chosen package is
     * kept in mSelectedPointPackage because the log-purchase response handled in receiveResponse
     * needs its product details to start billing.
     */
    protected OnPointPaymentSelected mOPointPaymentSelected = (list, pos) -> {
        mSelectedPointPackage = list.get(pos);
        requestLogPurchase(this.mSelectedPointPackage.getPackageId(), this.mSelectedPointPackage.getProductId());
    };
    /**
     * Filled by getNo1ItemPoint each time a list is shown; keeps its earlier value when no package
     * matches.
     */
    protected PointPackage mItemPacketNo1;
    /**
     * Starts from the server flag on each package load. The first confirmed purchase flips it to
     * true, so the finish-bonus dialog appears at most once per screen.
     */
    protected boolean hasPurchase;
    /**
     * Used as a MessageFormat pattern with the point count as its argument.
     */
    protected String formatPoint;
    /**
     * Stays null until the first successful package load, which is why the countdown observer
     * checks it.
     */
    protected PointOneLiveAdapter pointOneLiveAdapter;
    protected boolean hasFirstPurchase;

    /**
     * The where-from value decides whether the credit-card check runs on open and again after a
     * purchase.
     */
    public static void newInstanceForResult(Activity activity, int whereFrom) {
        Intent intent = new Intent(activity, BuyPointActivity.class);
        intent.putExtra(KEY_WHERE_FROM, whereFrom);
        // Callers receive request code REQUEST_OPEN_CREDIT_CARD. RESULT_OK is set only when the
        // credit-card path is opened.
        activity.startActivityForResult(intent, WebViewFragment.REQUEST_OPEN_CREDIT_CARD);
    }

    protected int getLayoutResId() {
        return R.layout.activity_buy_point;
    }

    protected int getHeaderResId() {
        return R.layout.header_buy_point;
    }

    protected ListViewCustom mListView;
    private NoFragmentActionBar mActionBar;
    private TextView mtxtEmpty;
    private View mContent;
    /**
     * Holds the cm-code lookups started from the finish-bonus dialog; disposed in onDestroy so
     * their results never reach a destroyed screen.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            whereFrom = getIntent().getIntExtra(KEY_WHERE_FROM, -1);
        }
        initActionBar();
        // initView looks up views from this layout, so it must come after setContentView.
        setContentView(getLayoutResId());
        // Pages such as the buy-point web page open over the whole store.
        mNavigationManager = new NavigationManager(this, android.R.id.content);
        initView();
        initialNotificationVew();
        formatPoint = getResources().getString(R.string.point_suffix);
        // Falls back to 9 when the extra is missing.
        mActionType = getIntent().getIntExtra(PARAM_ACTION_TYPE, 9);
        requestPopupCreditCard();

        //Adjust track buy point view
        AdjustSdk.trackBuyPointViewer();

        //Firebase Analytics count
        FirebaseAnalyticsCount.trackOpenPurchase();

        // These requests run under separate loader ids, and their responses may arrive in any
        // order.
        requestGetPointPackages(mActionType);
        requestPopupPoint();
        // When the countdown goes negative, time-limited rows are dropped from the shown list.
        // remove(i--) keeps the index on the element that slid into place: for [T, B], i=0 removes
        // T, i becomes -1, then i=0 checks B.
        MainFragment.timeLimitedOfferCountDown.observe(this, secondsLeft -> {
            if (secondsLeft < 0) {
                if (pointOneLiveAdapter != null) {
                    List<PointPackage> pointPackages = pointOneLiveAdapter.getPointPackages();
                    for (int i = 0; i < pointPackages.size(); i++) {
                        if (pointPackages.get(i).isTimeLimitedOffer())
                            pointPackages.remove(i--);
                    }
                    pointOneLiveAdapter.setPointPackages(pointPackages);
                }
            }
        });

        // Purchase confirmation events are handled on the main thread; stream errors are only
        // printed. The subscription lives in mSubscriptions and ends in onDestroy.
        mSubscriptions.add(BaseApp.get().getEventObservable()

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> this.handleConfirmPurchaseEvent(event), error -> error.printStackTrace()));
    }

    /**
     * The response is handled in the LOADER_ID_LIST_ACTION_POINT_PACKAGE branch of
     * receiveResponse, which destroys the loader, so a later call such as the reload after a
     * time-limited purchase runs as a new request.
     */
    private void requestGetPointPackages(int actionType) {
        UserPreferences mUserPre = UserPreferences.getInstance();
        String token = mUserPre.getToken();
        restartRequestServer(LOADER_ID_LIST_ACTION_POINT_PACKAGE, new ListPointActionPacketVer3Request(token, 1, actionType, "one.live.video.chat"));
    }

    /**
     * makeRequest runs at once when this method is called, because a bound method reference
     * evaluates its receiver then. Only execute is deferred until subscription, on whatever
     * scheduler the subscriber picks.
     */
    private Single<Response> getCmCodeByUserId() {
        GetCmCodeByUserIdRequest request = new GetCmCodeByUserIdRequest();
        return Single.fromCallable(RequestBuilder.getInstance().makeRequest(1,
                request, this, LOADER_ID_GET_CM_CODE_BY_USER_ID)::execute);
    }

    /**
     * Re-reads the stored point count on every resume, so a balance changed elsewhere shows on
     * return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int mNumberPoints = UserPreferences.getInstance().getNumberPoint();
        if (mTxtUserPoint != null) {
            mTxtUserPoint.setText(MessageFormat.format(formatPoint, mNumberPoints));
        }
        if (mTxtUserPointDialog != null) {
            mTxtUserPointDialog.setText(MessageFormat.format(formatPoint, mNumberPoints));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Not cancelable, so the only way out is OK, which also closes the screen.
     */
    private void showDialogTryagain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_error);
        builder.setMessage(R.string.can_not_purchase_try_again);
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> finish());
        builder.setCancelable(false);
        builder.show();
    }

    protected void initView() {
        mContent = findViewById(R.id.content);
        mListView = (ListViewCustom) findViewById(R.id.activity_buy_point_list);
        mtxtEmpty = (TextView) findViewById(R.id.activity_buy_point_txt_empty);
        mTxtRejectedDes = (EmojiTextView) findViewById(R.id.app_rejected_description);
        mTxtRejectedDes.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String link) {
                onTextViewLinkClick(link);
            }
        });
        mTxtUserPointDialog = (TextView)findViewById(R.id.tv_current_point);
        // Content stays hidden, with the empty text showing, until the package list arrives.
        updateUI(false);
        Log.d(TAG, "initView: updateUI false");
        // The header is added here, before fillData sets an adapter on the list.
        addHeader();
    }

    private void onTextViewLinkClick(String url) {
        // ActionUtil gets the first chance at the link; only when it returns false is the URL
        // opened in a web view under the page_url extra.
        if (!ActionUtil.handleLinkBuyPoint(this, url)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("page_url", url);
            startActivity(intent);
        }
    }

    private void addHeader() {
        // The header carries the point text view, so mTxtUserPoint is null until this runs.
        View headerView = LayoutInflater.from(this).inflate(getHeaderResId(), null);
        mTxtUserPoint = (TextView) headerView.findViewById(R.id.point_txt);
        mListView.addHeaderView(headerView);
    }

    /**
     * true shows the list and content and hides the empty text; false does the reverse, and the
     * empty text then shows loading or error messages.
     */
    private void updateUI(boolean isShowContent) {
        if (isShowContent) {
            mListView.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.VISIBLE);
            mtxtEmpty.setVisibility(View.GONE);
        } else {
            mtxtEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mContent.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View so it fits a click-handler signature.
     */
    public void close(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed and both subscription sets disposed so no dialog window or
        // callback outlives the screen.
        super.onDestroy();
        dismissAlertDialog();
        dismissDialog();
        compositeDisposable.dispose();
        mSubscriptions.dispose();
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void showDialog(String message) {
        // Indeterminate and not cancelable; dismissDialog closes the one referenced last.
        mProgressDialog = ProgressDialog.show(this, "", message, true, false);
    }

    public void onStartGetPointPackage() {
        Log.d(TAG, "onStartGetPointPackage: updateUI false");
        // Hides the list and shows the loading text in its place.
        updateUI(false);
        mtxtEmpty.setText(R.string.loading);
    }

    /**
     * Step order matters: time-limited rows move to the top first, then the text rows are inserted
     * at fixed positions, then purchase flags are set, and only then is the adapter built. The
     * move loop reverses several offers: [A, T1, T2] gives [T1, A, T2] at i=1, then [T2, T1, A] at
     * i=2.
     */
    public void onGetPointPackageSuccess(List<PointPackage> data, boolean hasPurchase, boolean rejectedVersion, String rejectedDescription, String textForBiggestPoints, String textForSmallerPoints, boolean hasFirstPurchase) {
        updateUI(true);
        updateRejectedView(rejectedVersion, rejectedDescription);
        // time limited offers go to the top of the list
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isTimeLimitedOffer()) {
                data.add(0, data.remove(i));
            }
        }
        updateTextForSpecialPoint(data, textForBiggestPoints, textForSmallerPoints);
        updateHasPurchaseBefore(data, hasPurchase);
        fillData(data);
        // Stored after the adapter is built; onConfirmPurchaseSuccess reads hasPurchase to decide
        // on the bonus dialog.
        this.hasPurchase = hasPurchase;
        this.hasFirstPurchase = hasFirstPurchase;
    }

    /**
     * Handled in receiveResponse by response type, then in handleListPopupGetPointsResponse.
     */
    protected void requestPopupPoint() {
        UserPreferences mUserPreferences = UserPreferences.getInstance();
        String token = mUserPreferences.getToken();
        int type = mUserPreferences.getUserType();
        restartRequestServer(LOADER_GET_POPUP_GET_POINTS, new PopUpPointRequest(token, 1, "onelive", type));
    }



    /**
     * Inserts a text row at index 0, then a second at index 5 when the list is still larger than
     * five. With five packages the list reaches six, so the second row lands between the fourth
     * and fifth package; with four packages it reaches five and no second row is added.
     */
    protected void updateTextForSpecialPoint(List<PointPackage> data, String stringPointBiggest, String stringPointSmaller) {
        if (!data.isEmpty()) {
            data.add(0, new PointPackage(stringPointBiggest));
            // the case has 5 packages
            if (data.size() > 5) {
                data.add(5, new PointPackage(stringPointSmaller));
            }
        }
    }

    /**
     * Marks every package row when purchaseBefore is true and skips text rows. When it is false,
     * no flag is touched, so nothing is cleared.
     */
    protected void updateHasPurchaseBefore(List<PointPackage> data, boolean purchaseBefore) {
        if (!data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                PointPackage pointPackage = data.get(i);
                if (purchaseBefore && !pointPackage.isTextForSpecialPoint()) {
                    pointPackage.setHasPurchase(true);
                }
            }
        }
    }

    /**
     * Skipped on a finishing activity so no dialog is attached to a closing window. Any earlier
     * tracked dialog is dismissed before mAlertDialog is replaced.
     */
    private void showDialogBonusFirstPurchase() {
        if (isFinishing())
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_bonus_first_purchase, null);
        Button btnOk = (Button) view.findViewById(R.id.ok);
        alertDialogBuilder.setView(view);
        dismissAlertDialog();
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        btnOk.setOnClickListener(v -> dismissAlertDialog());
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
    }



    /**
     * A null or empty description is shown as an empty string while the view stays visible.
     */
    protected void updateRejectedView(boolean isRejectedVersion, String rejectedDescription) {
        if (isRejectedVersion) {
            mTxtRejectedDes.setVisibility(View.VISIBLE);
            mTxtRejectedDes.setEmojiText(TextUtils.isEmpty(rejectedDescription) ? "" : rejectedDescription, true);
        } else {
            mTxtRejectedDes.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the fraction by casting to int: "1200.75" gives "1200". Text that does not parse, or
     * is empty or null, comes back unchanged.
     */
    protected String convertStringFromPriceServer(String priceServer) {
        String result = priceServer;
        try {
            double priceValue;
            if (!TextUtils.isEmpty(priceServer)) {
                priceValue = Double.parseDouble(priceServer);
                result = String.valueOf((int) priceValue);
            }
        } catch (NumberFormatException ex) {
            // Do nothing
        }

        return result;
    }

    protected void fillData(List<PointPackage> data) {
        getNo1ItemPoint(data);
        pointOneLiveAdapter = new PointOneLiveAdapter(this, data, mOPointPaymentSelected);
        mListView.setAdapter(pointOneLiveAdapter);
        mListView.setOnItemClickListener(null);
    }

    /**
     * Picks the first package whose server price parses to exactly 5000.00. Null or empty input
     * leaves mItemPacketNo1 as it was.
     */
    protected void getNo1ItemPoint(List<PointPackage> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        double priceNo1 = 5000.00;
        for (PointPackage item : data) {
            if (convertStringToDouble(item.getServerPrice()) == priceNo1) {
                mItemPacketNo1 = item;
                break;
            }
        }
    }

    /**
     * Returns 0 for null, empty or unparsable text, so such packages never match a non-zero price.
     */
    protected double convertStringToDouble(String priceServer) {
        double value = 0;
        try {
            if (!TextUtils.isEmpty(priceServer)) {
                value = Double.parseDouble(priceServer);
            }
        } catch (NumberFormatException ex) {
            // Do nothing
        }

        return value;
    }

    /**
     * Shows an error alert for the code and leaves the no-more-items text in place of the list.
     */
    public void onGetPointPackageFailure(final int errorCode) {
        Log.d(TAG, "onGetPointPackageFailure: updateUI false");
        updateUI(false);
        ErrorApiDialog.showAlert(this, R.string.common_error, errorCode);
        mtxtEmpty.setText(R.string.no_more_items_to_show);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Event types other than these three are ignored.
     */
    private void handleConfirmPurchaseEvent(Object event) {
        if (event instanceof ConfirmPurchaseSuccessEvent) {
            onConfirmPurchaseSuccess((ConfirmPurchaseSuccessEvent) event);
        } else if (event instanceof StartConfirmPurchaseEvent) {
            onStartPurchaseConfirm();
        } else if (event instanceof ConfirmPurchaseFailureEvent) {
            onConfirmPurchaseFailure((ConfirmPurchaseFailureEvent) event);
        }
    }

    protected void onStartPurchaseConfirm() {
        showDialog(getString(R.string.waiting));
    }

    /**
     * Saves the confirmed total as the stored point count and writes it to both text views. finish
     * only schedules closing, so the reload and credit-card check after it still start.
     */
    protected void onConfirmPurchaseSuccess(ConfirmPurchaseSuccessEvent event) {
        dismissDialog();
        if (!hasPurchase) {
            hasPurchase = true;
            showDialogFinishBonusPurchase();
        }
        UserPreferences.getInstance().saveNumberPoint(event.totalPoint);
        if (mTxtUserPoint != null) {
            mTxtUserPoint.setText(MessageFormat.format(formatPoint, event.totalPoint));
        }
        if (mTxtUserPointDialog != null) {
            mTxtUserPointDialog.setText(MessageFormat.format(formatPoint, event.totalPoint));
        }
        // A time-limited purchase reloads the list; the flag is set in receiveResponse just before
        // billing starts.
        if (isBuyTimeLimitedOffer) {
            requestGetPointPackages(mActionType);
            isBuyTimeLimitedOffer = false;
        }
        finish();

        requestPopupCreditCard();
    }

    /**
     * Both the close button and any dismissal start a cm-code lookup. The lookups are held in
     * compositeDisposable, so onDestroy ends them.
     */
    private void showDialogFinishBonusPurchase() {
        if (isFinishing())
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_finish_bonus_first_purchase, null);
        Button btnOk = (Button) view.findViewById(R.id.close);
        alertDialogBuilder.setView(view);
        dismissAlertDialog();
        mAlertDialog = alertDialogBuilder.create();
        // Ensures the dialog window accepts touches.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compositeDisposable.add(getCmCodeByUserId()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            if (response.getCode() == 0) {
                                GetCmCodeByUserIdResponse getCmUserIdRes = (GetCmCodeByUserIdResponse) response;
                                if (!TextUtils.isEmpty(getCmUserIdRes.getCmCode())) {
                                    getCmUserIdRes.getCmCode().equals("paypal_pay");
                                }
                            }
                        }));
                dismissAlertDialog();
            }
        });

        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
        mAlertDialog.setOnDismissListener(dialog -> {
            compositeDisposable.add(getCmCodeByUserId()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response.getCode() == 0) {
                            GetCmCodeByUserIdResponse getCmUserIdRes = (GetCmCodeByUserIdResponse) response;
                            if (!TextUtils.isEmpty(getCmUserIdRes.getCmCode())) {
                                getCmUserIdRes.getCmCode().equals("paypal_pay");
                            }
                        }
                    }));
        });
    }

    /**
     * Only dismisses a dialog that is showing; mAlertDialog keeps its reference.
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Only hides the progress dialog; the screen stays open so another package can be chosen.
     */
    protected void onConfirmPurchaseFailure(ConfirmPurchaseFailureEvent event) {
        dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isNoTitle() {
        return false;
    }

    /**
     * Any digit in the text gives black, so "100 pt" is black, while "Best" or null gives
     * primary_text.
     */
    public int getColorForText(String text) {
        if (text != null && text.matches(".*\\d.*")) {
            return R.color.black;
        } else {
            return R.color.primary_text;
        }
    }

    /**
     * Shows only the custom view, which NoFragmentActionBar then fills.
     */
    protected void initActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //show custom view
        mActionBar = new NoFragmentActionBar(this);
        mActionBar.syncActionBar();
    }

    /**
     * The response comes back under REQUEST_LOG_PURCHASE, where the purchase continues with the
     * package held in mSelectedPointPackage.
     */
    private void requestLogPurchase(String id, String productId) {
        UserPreferences mUserPre = UserPreferences.getInstance();
        String token = mUserPre.getToken();
        restartRequestServer(REQUEST_LOG_PURCHASE, new LogPurchaseRequest(token, id));
    }


    /**
     * Sends the check only when the screen was opened from my page; the answer decides whether
     * CreditCardDialog appears.
     */
    private void requestPopupCreditCard() {
        if (whereFrom == BUY_POINT_FROM_MY_PAGE) {
            restartRequestServer(LOADER_GET_ENOUGHT_OPEN_EXTERNAL_PAYMENT, new CheckUserCMCodeRequest());
        }
    }

    @Override
    public void startRequest(int requestId) {
        super.startRequest(requestId);
    }


    /**
     * Set by the payment listener and cleared by doFinally once the purchase record step ends.
     */
    private PointPackage mSelectedPointPackage;
    private EmojiTextView mTxtRejectedDes;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the app event subscription and the purchase record writes; disposed in onDestroy.
     */
    private final CompositeDisposable mSubscriptions = new CompositeDisposable();
    private final BillingManager mBillingManager = BaseApp.get().getBillingManager();
    /**
     * Purchase records are written here before the billing flow starts, keyed by user, product and
     * server transaction id.
     */
    private final PurchaseDatabase mInMemoryPurchaseDatabase = PurchaseDatabase.getInMemoryInstance();

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        super.receiveResponse(loader, response);
        if (loader.getId() == REQUEST_LOG_PURCHASE) {
            int errorCode = response.getCode();
            dismissDialog();
            // Any non-zero code, or a response of another type, falls through to the no-connection
            // alert below.
            if (errorCode == 0 && response instanceof LogPurchaseResponse) {
                try {

                    LogPurchaseResponse logPurchaseResponse = (LogPurchaseResponse) response;
                    final String transactionId = logPurchaseResponse.getTransactionId();

                    if (mSelectedPointPackage != null) {
                        final String userId = UserPreferences.getInstance().getUserId();
                        // The record is written on the io scheduler, and the billing flow launches
                        // only after the write completes. A failed write shows the try-again
                        // dialog instead.
                        mSubscriptions.add(mInMemoryPurchaseDatabase.purchaseInfoDao().makePurchase(new PurchaseInfo(userId, mSelectedPointPackage.getProductId(), transactionId, mSelectedPointPackage))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .doFinally(()->{
                                    mSelectedPointPackage = null;
                                })
                                .subscribe(()->{
                                    try {
                                        // Flags a time-limited purchase so
                                        // onConfirmPurchaseSuccess reloads the package list.
                                        if (mSelectedPointPackage.isTimeLimitedOffer())
                                            isBuyTimeLimitedOffer = true;
                                        MainActivity.allowShowToastBuyPointSuccess = true;
                                        // The server transaction id goes into the billing flow
                                        // together with the package's product details.
                                        mBillingManager.launchBillingFlow(BuyPointActivity.this, mSelectedPointPackage.getProductDetails(), transactionId);
                                    } catch (Exception ex) {
                                    }
                                }, error -> {
                                    error.printStackTrace();
                                    LogUtils.e(TAG, "Start payment error");
                                    showDialogTryagain();
                                }));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtils.e(TAG, "Start payment error");
                    showDialogTryagain();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.common_error);
                builder.setMessage(R.string.msg_common_no_connection);
                builder.setNegativeButton(R.string.common_ok, null);
                builder.create().show();
            }
        } else if (loader.getId() == LOADER_GET_ENOUGHT_OPEN_EXTERNAL_PAYMENT) {
            int errorCode = response.getCode();
            CheckUserCmCodeResponse checkCmCodeResponse = (CheckUserCmCodeResponse) response;
            // The dialog appears only for code 0, data equal to 1, and when the preference says it
            // has not been shown. Its choice comes back through onOpenCreditCard.
            if (errorCode == 0 && response instanceof CheckUserCmCodeResponse
                    && checkCmCodeResponse.getData() == 1
                    && !Preferences.getInstance().isShowPopupCreditCard()) {
                CreditCardDialog creditCardDialog = new CreditCardDialog();
                creditCardDialog.setClickPopupListener(this);
                creditCardDialog.show(getSupportFragmentManager(), "");
            }
        } else if (loader.getId() == LOADER_ID_LIST_ACTION_POINT_PACKAGE) {
            // The loader is destroyed so the next package request starts fresh rather than reusing
            // this result.
            getSupportLoaderManager().destroyLoader(LOADER_ID_LIST_ACTION_POINT_PACKAGE);
            int code = response.getCode();
            if (code != 0) {
                onGetPointPackageFailure(66);
            } else if (response instanceof ListPointActionPacketVer3Response) {
                ListPointActionPacketVer3Response pointRes = (ListPointActionPacketVer3Response) response;
                List<PointPackage> pointPackages = pointRes.getPointPackages();
                List<QueryProductDetailsParams.Product> productsInfo = new ArrayList<>();
                if (pointPackages == null || pointPackages.isEmpty()) {
                    onGetPointPackageSuccess(new ArrayList<>(), pointRes.hasPurchase(), pointRes.isRejected(), pointRes.getDescription(), pointRes.getTextForBiggestPoints(), pointRes.getTextForSmallerPoints(), pointRes.isFirstPurchase());
                } else {
                    // The full list is posted before expired time-limited offers are removed
                    // below.
                    EventBus.getDefault().post(HomeEvent.onSettPointPackageEvent(pointPackages));

                    // With the countdown at or below zero, time-limited packages are dropped
                    // before billing is queried, using the same remove(i--) step as the observer
                    // in onCreate.
                    if (MainFragment.timeLimitedOfferCountDown.getValue() <= 0) {
                        for (int i = 0; i < pointPackages.size(); i++) {
                            if (pointPackages.get(i).isTimeLimitedOffer())
                                pointPackages.remove(i--);
                        }
                    }

                    // One in-app product query per package, keyed by the server's product id.
                    for (PointPackage pointPack : pointPackages) {
                        final String productId = pointPack.getProductId();
                        productsInfo.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
                    }
                    ImmutableList<QueryProductDetailsParams.Product> immutableList = ImmutableList.from(productsInfo);
                    // Nothing left to query, so an empty list is shown and no billing call is
                    // made.
                    if (immutableList.isEmpty()) {
                        onGetPointPackageSuccess(new ArrayList<>(), pointRes.hasPurchase(), pointRes.isRejected(), pointRes.getDescription(), pointRes.getTextForBiggestPoints(), pointRes.getTextForSmallerPoints(), pointRes.isFirstPurchase());
                        return;
                    }

                    // Results go through runOnUiThread before touching views. Any response code
                    // other than OK, or missing details, is reported as a load failure.
                    mBillingManager.querySkuDetails(immutableList, (billingResult, details) -> {
                        // Fetch in event we successfully got SkuDetails.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {
                            final List<PointPackage> pointPackageList = mergePointPackageWithSkuDetails(pointPackages, details.getProductDetailsList());
                            runOnUiThread(()->{
                                onGetPointPackageSuccess(pointPackageList, pointRes.hasPurchase(), pointRes.isRejected(), pointRes.getDescription(), pointRes.getTextForBiggestPoints(), pointRes.getTextForSmallerPoints(), pointRes.isFirstPurchase());

                            });

                        } else{
                            runOnUiThread(()->{
                                onGetPointPackageFailure(66);
                            });

                        }
                    });
                }

            } else {
                onGetPointPackageFailure(66);
            }

        }else if(loader.getId() == LOADER_ID_GET_CM_CODE_BY_USER_ID){
            // Saves the returned cm code in user preferences when it is not empty.
            getLoaderManager().destroyLoader(LOADER_ID_GET_CM_CODE_BY_USER_ID);
            GetCmCodeByUserIdResponse getCmUserIdRes = (GetCmCodeByUserIdResponse) response;
            handleCmCodeUserIdResponse(getCmUserIdRes);


        } else if (response instanceof ListPopupPointResponse) {
            getLoaderManager().destroyLoader(LOADER_GET_POPUP_GET_POINTS);
            ListPopupPointResponse res = (ListPopupPointResponse) response;
            handleListPopupGetPointsResponse(res);
        }
        // Runs for every response, including those no branch above handles.
        dismissDialog();
    }

    /**
     * A non-zero code is only logged; an empty or missing list shows nothing.
     */
    private void handleListPopupGetPointsResponse(ListPopupPointResponse response) {
        int code = response.getCode();
        if (code != 0) {
            LogUtils.d("PointLog", "Load News error: " + code + "---" + ErrorString.getDescriptionOfErrorCode(code));
            return;
        }

        List<PopUpGetPoints> dataList = response.getPopUpGetPointsList();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        showPopupGetPoints(dataList);
    }

    private void handleCmCodeUserIdResponse(GetCmCodeByUserIdResponse response){
        UserPreferences mUserPre = UserPreferences.getInstance();
        if(!TextUtils.isEmpty(response.getCmCode())) {
            mUserPre.saveUserCmCode(response.getCmCode());
        }

    }

    /**
     * Only the first entry's image id is used. Type 0 users are taken to the buy-point web page;
     * other types get the credit-card check again, which only sends when the screen came from my
     * page.
     */
    private void showPopupGetPoints(List<PopUpGetPoints> dataList) {
        GetPointDialog getPointDialog = GetPointDialog.newInstance(dataList.get(0).getImageId(), new GetPointDialog.GetPointCallback() {
            @Override
            public void navigateFragmentPoint() {
                int type = UserPreferences.getInstance().getUserType();
                if (type == 0) {
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(WebViewFragment.PAGE_TYPE_BUY_PONIT);
                    mNavigationManager.replacePage(webViewFragment);
                } else {
                    requestPopupCreditCard();
                }
            }
        });

        if (getPointDialog == null)
            return;
        getPointDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Keeps only packages whose product id matches a product detail, in server order; unmatched
     * packages are dropped. Price micros of 1990000 give an amount of 1.99, and a time-limited
     * offer gets an old price of twice that, 3.98, in the same currency.
     */
    private List<PointPackage> mergePointPackageWithSkuDetails(List<PointPackage> pointPackages, List<ProductDetails> skuDetails) {
        final List<PointPackage> result = new ArrayList<>();
        for (PointPackage point : pointPackages) {
            for (ProductDetails sku : skuDetails) {
                if (TextUtils.equals(sku.getProductId(), point.getProductId())) {
                    point.setProductDetails(sku);
                    point.setAmount((double) sku.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000);
                    point.setCurrency(sku.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    float amount = 0;
                    if (sku.getOneTimePurchaseOfferDetails() != null) {
                        amount = (float) sku.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000;
                    }
                    point.setPrice(StringUtils.formatCurrency(amount, point.getCurrency()));
                    // for time limited offer
                    if (point.isTimeLimitedOffer())
                        point.setOldPrice(StringUtils.formatCurrency(amount * 2, point.getCurrency()));
                    result.add(point);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        switch (loaderId) {
            case REQUEST_LOG_PURCHASE:
                return new LogPurchaseResponse(data);
            case 8888:
                return new GetUserStatusResponse(data);
            case 1000:
                return new LoginResponse(data);

            case LOADER_GET_POPUP_GET_POINTS:
                return new ListPopupPointResponse(data);
            case LOADER_ID_GET_CM_CODE_BY_USER_ID:
                return new GetCmCodeByUserIdResponse(data);
            case LOADER_GET_ENOUGHT_OPEN_EXTERNAL_PAYMENT:
            case LOADER_ID_CHECK_USER_CM_CODE:
                return new CheckUserCmCodeResponse(data);
            case LOADER_ID_LIST_ACTION_POINT_PACKAGE:
                return new ListPointActionPacketVer3Response(data);
        }
        return super.parseResponse(loaderId, data, requestType);
    }

    @Override
    public boolean hasShowNotificationView() {
        return true;
    }


    @Override
    public void onOpenCreditCard() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Set when a time-limited package enters billing and cleared after the confirmed purchase
     * triggers the reload.
     */
    private boolean isBuyTimeLimitedOffer = false;

}
