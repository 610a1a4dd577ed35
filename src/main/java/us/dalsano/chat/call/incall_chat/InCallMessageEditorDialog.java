/*
 * Lets the user compose and send in-call chat messages as text with inline emoji images, as
 * stickers picked from a panel, or as machine-translated text, while a call is shown behind the
 * dialog. Sent messages are appended to the target InCallMessageListFragment first and then handed
 * to the ChatManager of the InVideoCallActivity host. Typing signals go out through a handler that
 * throttles and delays them. The translate panel maps displayed language names to codes through
 * the languages map and caches the last result so the translate button can toggle between original
 * and translated text. A local broadcast receiver is registered in onCreate and must be
 * unregistered in onDestroy.
 */
package us.dalsano.chat.call.incall_chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import us.dalsano.chat.R;
import us.dalsano.chat.call.DialogTranslateFragment;
import us.dalsano.chat.call.VideoCallFragment;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.chat.ChatUtils;
import us.dalsano.chat.chat.MessageContent;
import us.dalsano.chat.chat.PreviewStickerView;
import us.dalsano.chat.connection.request.TranslateRequestGenderEnum;
import us.dalsano.chat.connection.response.GetTranslationTargetResponse;
import us.dalsano.chat.newcall.InVideoCallActivity;
import us.dalsano.chat.ui.BaseDialogFragment;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.customeview.EditTextMonitor;
import us.dalsano.chat.ui.customeview.pulltorefresh.selectlanguagedialog.SelectLanguageDialogFragment;
import us.dalsano.chat.util.EmojiUtils;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.MapUtils;
import us.dalsano.chat.util.RegionUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

/**
 * A single onClick dispatches every button by view id, so each clickable view wired in initView
 * needs a matching case there.
 */
public class InCallMessageEditorDialog
        extends BaseDialogFragment
        implements IOnEmojiSelected, View.OnTouchListener, View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Values stored as the tag on btnSwitchInputType record what the next tap opens: EMOJI means
     * the emoji panel is next and TEXT means the keyboard is next; onClick treats a missing tag
     * like EMOJI.
     */
    private final int INPUT_TYPE_TEXT = 10;
    private final int INPUT_TYPE_EMOJI = 11;
    /**
     * onClick reads the tag with R.id.KEY_INPUT_TYPE directly, which is the same key as this
     * field.
     */
    private final int KEY_INPUT_TYPE = R.id.KEY_INPUT_TYPE;
    /**
     * Argument keys read in onCreate; for the two gender ints, 0 maps to MALE and any other value
     * maps to FEMALE when a translation is requested.
     */
    public static final String KEY_FRIEND_ID = "KEY_FRIEND_ID";
    public static final String KEY_GENDER_MY = "KEY_GENDER_MY";
    public static final String KEY_GENDER_OTHER = "KEY_GENDER_OTHER";
    public static final String KEY_DATA_SHOW_REGULATION = "KEY_DATA_SHOW_REGULATION";
    private EditTextMonitor edtMessageText;
    private ImageView btnSend;
    private ImageView btnSwitchInputType;

    private ViewGroup emojiPanelLayout;

    private InCallMessageListFragment inCallMessageListFragment;

    private BroadcastReceiver stickerReceiver;

    private PreviewStickerView imgPreviewSticker;

    private EmojiStickerPanel emojiPanel;

    /**
     * stopTypingTask sends "sw" 1500 ms after the last throttled "wt", so the peer's typing state
     * ends when input pauses; the handler is created again in initView.
     */
    Handler trackEditMessageHandler;
    Runnable stopTypingTask;

    /**
     * Time in milliseconds of the last "wt" sent, used to send at most one every 400 ms; 0 lets
     * the first keystroke send at once.
     */
    private long lastSentTyping = 0;
    private String friendId;
    private int myGender;
    private int otherGender;


    private View mTableRowChat;
    private TextView tvTranslateDestination;
    private ImageView btnTranslate;
    private View viewPanelTranslate;

    // page translate
    private TextView tvTranslated;
    private ImageView imgSelectTranslateDestination;
    private TextView tvTranslateSource;
    private ImageView imgSelectTranslateSource;
    private Button btnDoTranslate;
    private ScrollView scrollTranslated;
    private ImageView btnSendTranslate;
    /**
     * Keys are language codes and values are display names: handleGetTranslationTarget looks names
     * up by code, while onTranslate and updateTranslationTarget use MapUtils.getKeyByValue to turn
     * the shown names back into codes.
     */
    private Map<String, String> languages;
    /**
     * Last known source and destination codes, as loaded in initData or received in
     * handleGetTranslationTarget; updateTranslationTarget broadcasts only when the current
     * selection differs from this pair.
     */
    private Pair<String, String> tempLanguageTarget = new Pair<>("","");


    private DialogTranslateFragment dialogTranslateFragment = new DialogTranslateFragment();

    /**
     * Cache key of the last successful translation, made of the trimmed content and both codes;
     * when all three match and tvTranslated is not empty, the translate button toggles the display
     * instead of sending a new request.
     */
    private String oldContent = "";
    private String oldTranslateSource = "";
    private String oldTranslateDestination = "";
    /**
     * Set by onClick just before sendChat to choose whether the translated view or the edit field
     * supplies the message.
     */
    private Boolean isSendTranslateText = false;
    private boolean isShowingTranslated = false;
    /**
     * True while a translation request is pending, so repeated taps start no second request; it is
     * cleared in the result callback or when the text to translate turns out empty.
     */
    private boolean isTranslating = false;

    public InCallMessageEditorDialog() {
    }


    /**
     * Reads the arguments, with a missing Bundle giving a null friend id and gender 0, and
     * registers the sticker receiver here so that it pairs with the unregister call in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendId = getArguments() != null ? getArguments().getString(KEY_FRIEND_ID) : null;
        myGender = getArguments() != null ? getArguments().getInt(KEY_GENDER_MY, 0) : 0;
        otherGender = getArguments() != null ? getArguments().getInt(KEY_GENDER_OTHER, 0) : 0;
        // The dialog is not cancelable, so Back and outside taps do not close it; in this code it
        // closes only when layout_root is tapped.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_incall_chat);
        setCancelable(false);
        registerStickerReceiver();
        // The target fragment may be absent; most callers check inCallMessageListFragment for null
        // before using it.
        inCallMessageListFragment = (InCallMessageListFragment) getTargetFragment();
        trackEditMessageHandler = new Handler();
        languages = RegionUtils.getInstance(getActivity()).getLanguages();
    }

    /**
     * Binds the views and wires every listener, then opens the keyboard so the dialog starts in
     * text-input mode.
     */
    @Override
    public void initView(View rootView) {
        btnSend = rootView.findViewById(R.id.btn_send_message);
        // Send stays disabled until the edit field holds non-blank text, which onTextChanged keeps
        // in step.
        btnSend.setEnabled(false);

        btnSwitchInputType = rootView.findViewById(R.id.btn_switch_input_type);

        imgPreviewSticker = rootView.findViewById(R.id.img_sticker_preview);
        imgPreviewSticker.setVisibility(View.GONE);

        edtMessageText = rootView.findViewById(R.id.edt_content);
        edtMessageText.setText(null);

        emojiPanelLayout = rootView.findViewById(R.id.container_emoji_panel);

        View mTableRowEditText = rootView.findViewById(R.id.layout_edit_message);
        mTableRowChat = rootView.findViewById(R.id.constraint_translate);


        tvTranslateDestination = rootView.findViewById(R.id.text_translate_destination);
        btnTranslate = rootView.findViewById(R.id.fragment_chat_btn_translate);
        viewPanelTranslate = rootView.findViewById(R.id.constraint_translate);

        // translate page
        tvTranslated = rootView.findViewById(R.id.text_translate_content);

        tvTranslateSource = rootView.findViewById(R.id.text_translate_source);
        tvTranslateDestination  = rootView.findViewById(R.id.text_translate_destination);
        imgSelectTranslateSource = rootView.findViewById(R.id.image_select_translate_source);
        imgSelectTranslateDestination = rootView.findViewById(R.id.image_select_translate_destination);

        btnDoTranslate = rootView.findViewById(R.id.buton_translate);
        scrollTranslated = rootView.findViewById(R.id.scroll_translate_content);
        btnSendTranslate = rootView.findViewById(R.id.fragment_chat_img_send_translate);

        btnSend.setEnabled(false);


        btnTranslate.setOnClickListener(this);

        tvTranslateSource.setOnClickListener(this);
        tvTranslateDestination.setOnClickListener(this);
        imgSelectTranslateSource.setOnClickListener(this);
        imgSelectTranslateDestination.setOnClickListener(this);
        btnDoTranslate.setOnClickListener(this);
        btnSendTranslate.setOnClickListener(this);


        // The emoji and sticker panel is committed into container_emoji_panel below but stays
        // hidden until showEmoji makes the container visible.
        emojiPanel = new EmojiStickerPanel();
        emojiPanel.setOnEmojiSelectListener(this);

        btnSwitchInputType.setOnClickListener(this);
        rootView.findViewById(R.id.layout_root).setOnClickListener(this);
        edtMessageText.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        imgPreviewSticker.setHandleStickerListener(new PreviewStickerView.OnHandleStickerListener() {
            @Override
            public void sendSticker(String stickerName) {
                // Strips ".png" from the file name before sending, so "cat.png" is sent as "cat".
                sendStickerMessage(stickerName.replaceAll(".png", ""));
            }
        });

        trackEditMessageHandler = new Handler();
        stopTypingTask = new Runnable() {
            @Override
            public void run() {
                sendTypingMessage("sw");
            }
        };
        edtMessageText.setOnTouchListener(this);

        // The IME send action goes straight to sendChat without resetting isSendTranslateText;
        // returning false leaves the editor's default handling in place.
        edtMessageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    sendChat();
                }
                return false;
            }
        });

        edtMessageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The expression gives the text length after the edit: deleting all of "abc" gives
                // 3 - 3 + 0 = 0, which sends "sw" at once and cancels the pending stop. Otherwise
                // "wt" is throttled; with keys at 0, 300 and 500 ms, "wt" goes out at 0 and 500,
                // and the stop is rescheduled to 2000 ms.
                if (s.length() - count + after == 0) {
                    sendTypingMessage("sw");
                    trackEditMessageHandler.removeCallbacks(stopTypingTask);
                } else {
                    LogUtils.e("", "devone start typing: " + System.currentTimeMillis());
                    if (System.currentTimeMillis() - lastSentTyping > 400) {
                        lastSentTyping = System.currentTimeMillis();
                        sendTypingMessage("wt");

                        trackEditMessageHandler.removeCallbacks(stopTypingTask);
                        trackEditMessageHandler.postDelayed(stopTypingTask, 1500);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps Send disabled for input that is only whitespace.
                btnSend.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTableRowEditText.addOnLayoutChangeListener(this);


        getChildFragmentManager().beginTransaction().replace(R.id.container_emoji_panel, emojiPanel)
                .commit();
        emojiPanelLayout.setVisibility(View.GONE);


        // Opening the keyboard here also installs the layout listener that shifts the message list
        // above the keyboard.
        showKeyboard();
    }

    /**
     * Restores the language pair saved for this friend and treats it as absent when either side is
     * the literal string "null". Storing its codes in tempLanguageTarget keeps
     * updateTranslationTarget from broadcasting a pair that was not changed. When nothing is saved
     * inside InVideoCallActivity, it falls back to auto and English.
     */
    @Override
    public void initData() {
        Pair<String, String> translationLanguage = UserPreferences.getInstance().getTranslationLanguage(friendId);
        if (translationLanguage != null && !Objects.equals(translationLanguage.first, "null") && !Objects.equals(translationLanguage.second, "null")) {
            tvTranslateSource.setText(translationLanguage.first);
            tvTranslateDestination.setText(translationLanguage.second);
            String translateSource = MapUtils.getKeyByValue(languages, translationLanguage.first);
            String translateDestination = MapUtils.getKeyByValue(languages, translationLanguage.second);
            tempLanguageTarget = new Pair<>(translateSource, translateDestination);
        } else if (getActivity() instanceof InVideoCallActivity){
            tvTranslateSource.setText(getString(R.string.auto));
            tvTranslateDestination.setText("English");
        }
    }


    /**
     * Hides the panel and keyboard, sends "sw" so the peer's typing state ends, and moves the
     * message list back to a 104 dp offset converted to pixels.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        hideAllInputTypes();
        sendTypingMessage("sw");
        if (inCallMessageListFragment != null) {
            inCallMessageListFragment.adjustMessageListPosition((int) Utility.convertDpToPixel(104));
        }
        super.onDismiss(dialog);
    }

    /**
     * Hides the soft keyboard whenever the dialog leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach the call screen behind it,
     * and clearing FLAG_DIM_BEHIND keeps that screen undimmed.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_incall_chat_editor;
    }

    /**
     * Pairs with registerStickerReceiver from onCreate; LocalBroadcastManager.getInstance returns
     * the app-wide instance, so the receiver is removed from the same manager it was added to.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stickerReceiver);
    }

    /**
     * Resolves each img source that Html.fromHtml meets as a drawable resource name in this
     * package and scales it to 80 percent, so a 40x40 drawable is drawn at 32x32.
     */
    private Html.ImageGetter emojiGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;

            int id = getContext().getResources().getIdentifier(source, "drawable",
                    getContext().getPackageName());
            drawable = getContext().getResources().getDrawable(id);
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.8),
                    (int) (drawable.getIntrinsicHeight() * 0.8));
            return drawable;
        }

    };

    /**
     * Turns the code point string into HTML through EmojiUtils and parses it with emojiGetter into
     * image spans that replace the current selection. A negative selection, meaning there is no
     * cursor, counts as 0, and the cursor is then placed after the inserted emoji.
     */
    @Override
    public void onEmojiSelected(int emoji, String strCodePoint) {
        String codePoints = EmojiUtils.convertCodeToEmoji(strCodePoint);
        int start = edtMessageText.getSelectionStart() >= 0 ? edtMessageText.getSelectionStart() : 0;
        int end = edtMessageText.getSelectionEnd() >= 0 ? edtMessageText.getSelectionEnd() : 0;
        edtMessageText.getText().replace(start, end, Html.fromHtml(codePoints, emojiGetter, null));
        edtMessageText.setSelection(edtMessageText.getSelectionEnd());
    }

    /**
     * Only shows the preview; the sticker is sent when the preview's sendSticker callback fires.
     */
    @Override
    public void onStickerSelected(Uri imageLocal, String imageName) {
        imgPreviewSticker.setVisibility(View.VISIBLE);
        imgPreviewSticker.setContent(imageLocal, imageName);
    }

    @Override
    public void onStickerPanelHide() {
        if (imgPreviewSticker != null) {
            imgPreviewSticker.setVisibility(View.GONE);
        }
    }

    /**
     * The send button and the translate-send button set isSendTranslateText before sendChat so
     * that it reads the right source.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_message: {
                isSendTranslateText = false;
                sendChat();
                break;
            }
            case R.id.btn_switch_input_type: {
                // A missing tag means no mode has been set yet, and the first tap then opens the
                // emoji panel.
                if (v.getTag(R.id.KEY_INPUT_TYPE) == null || (int) v.getTag(R.id.KEY_INPUT_TYPE) == INPUT_TYPE_EMOJI) {
                    showEmoji();
                } else {
                    showKeyboard();
                }
                break;
            }
            // Hiding the panel also clears the translated text and oldContent, so the next
            // translation is requested again instead of coming from the cache.
            case R.id.fragment_chat_btn_translate: {
                if(viewPanelTranslate.getVisibility() == View.VISIBLE){
                    setViewPanelTranslateVisibility(View.GONE);
                    tvTranslated.setText("");
                    oldContent = "";
                }else{
                    setViewPanelTranslateVisibility(View.VISIBLE);
                }
                break;
            }
            // Taps on the root layout outside the input area dismiss the dialog.
            case R.id.layout_root: {
                dismiss();
                break;
            }
            case R.id.fragment_chat_img_send_translate: {
                isSendTranslateText = true;
                sendChat();
                break;
            }
            case R.id.text_translate_destination:
            case R.id.image_select_translate_destination: {
                // Offers every display name from languages; a changed choice re-translates at
                // once, and either way the pair is saved for this friend.
                SelectLanguageDialogFragment languageDialog = SelectLanguageDialogFragment.newInstance(languages.values().stream().collect(Collectors.toList()), tvTranslateDestination.getText().toString(), false);
                languageDialog.setOnLanguageSelectedListener(s -> {
                    String oldDestination = tvTranslateDestination.getText().toString();
                    tvTranslateDestination.setText(s);
                    if (!Objects.equals(s, oldDestination)) {
                        onTranslate();
                    }
                    UserPreferences.getInstance().setTranslationLanguage(friendId, tvTranslateSource.getText().toString(), tvTranslateDestination.getText().toString());

                });
                languageDialog.show(getParentFragmentManager(), "LanguageDialog");
                break;
            }
            case R.id.text_translate_source:
            case R.id.image_select_translate_source: {
                // Same flow as the destination picker but for the source language; a new request
                // runs only when the name really changed.
                SelectLanguageDialogFragment languageDialog = SelectLanguageDialogFragment.newInstance(languages.values().stream().collect(Collectors.toList()), tvTranslateSource.getText().toString(), true);
                languageDialog.setOnLanguageSelectedListener(s -> {
                    String oldSource = tvTranslateSource.getText().toString();
                    tvTranslateSource.setText(s);
                    if (!Objects.equals(s, oldSource)) {
                        onTranslate();
                    }
                    UserPreferences.getInstance().setTranslationLanguage(friendId, tvTranslateSource.getText().toString(), tvTranslateDestination.getText().toString());
                });
                languageDialog.show(getParentFragmentManager(), "LanguageDialog");
                break;
            }
            case R.id.buton_translate:{
                onTranslate();
            }



        }
    }

    /**
     * Maps the shown names to codes, using "auto" for an unknown source and "en" for an unknown
     * destination, and does nothing for blank input. Equal codes just show the original, and a
     * cache hit toggles between original and translated. Otherwise it shows a loading icon,
     * converts the edit text's emoji spans to codes, and requests a translation with both genders
     * and the current message list as context.
     */
    private void onTranslate() {
        String translateSource = MapUtils.getKeyByValue(languages, tvTranslateSource.getText().toString());
        String translateDestination = MapUtils.getKeyByValue(languages, tvTranslateDestination.getText().toString());
        if (translateSource == null) translateSource = "auto";
        if (translateDestination == null) translateDestination = "en";
        String content = edtMessageText.getText().toString().trim();
        if (translateSource == null || translateDestination == null || TextUtils.isEmpty(content)) return;
        // Translating into the same language would return the input, so the original text is shown
        // without a request.
        if (translateSource.equals(translateDestination)) {
            showOriginalText(content); return;
        }

        String translatedText = tvTranslated.getText() != null ? tvTranslated.getText().toString() : "";
        boolean isSameSourceLanguage = content.equals(oldContent)
                && translateSource.equals(oldTranslateSource)
                && translateDestination.equals(oldTranslateDestination);
        boolean isEmptyTranslatedContent = TextUtils.isEmpty(translatedText);

        // Cache hit: each tap flips the view, so with isShowingTranslated true the original is
        // shown and the next tap shows the translation again.
        if (isSameSourceLanguage && !isEmptyTranslatedContent) {
            if (isShowingTranslated) {
                showOriginalText(content);
            } else {
                showTranslatedText(translatedText);
            }
            return;
        }
        // The cache check runs before this guard, so toggling still works while a request is
        // pending.
        if (isTranslating) return;

        isTranslating = true;
// Set loading icon
        int loadingIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        Glide.with(btnTranslate)
                .load(R.drawable.ic_translate_loading)
                .override(loadingIconSize, loadingIconSize)
                .into(btnTranslate);

        // Round-trips through HTML so emoji image spans become code text that the translation
        // service can receive as plain text.
        String html = Html.toHtml(edtMessageText.getText());
        String htmlEncode = EmojiUtils.convertEmojiToCode(html);
        Spanned spanned = Html.fromHtml(htmlEncode);
        String translateTextToSend = EmojiUtils.convertTag(spanned.toString().trim());
        // Input made only of emoji or markup can reduce to nothing, so the guard is cleared and
        // the original is shown instead of sending an empty request.
        if (TextUtils.isEmpty(translateTextToSend)) {
            isTranslating = false;
            showOriginalText(content);
            return;
        }

        TranslateRequestGenderEnum genderOther = otherGender == 0 ? TranslateRequestGenderEnum.MALE : TranslateRequestGenderEnum.FEMALE;
        TranslateRequestGenderEnum genderMy = myGender == 0 ? TranslateRequestGenderEnum.MALE : TranslateRequestGenderEnum.FEMALE;

        // Stays an empty list when no message list adapter is available.
        List messages = new ArrayList<>();
        if (inCallMessageListFragment != null && inCallMessageListFragment.getAdapter() != null) {
            messages = inCallMessageListFragment.getAdapter().getMessages();
        }
        String finalTranslateSource = translateSource;
        String finalTranslateDestination = translateDestination;

        // On success it shows the result and records the current edit text and both codes as the
        // cache key for the next tap.
        dialogTranslateFragment.translateText("-1", translateTextToSend, translateSource, translateDestination, genderMy, genderOther, messages, true, (sourceText, translateText) -> {
            isTranslating = false;
            showTranslatedText(translateText);
            oldContent = edtMessageText.getText().toString().trim();
            oldTranslateSource = finalTranslateSource;
            oldTranslateDestination = finalTranslateDestination;
            return null;
        });
    }

    /**
     * Passing null to setTextTranslated keeps the text just set and only refits the scroll height.
     */
    private void showOriginalText(String content) {
        setEmojiText(tvTranslated, content, true);
        setTextTranslated(null);
        Glide.with(btnTranslate).load(R.drawable.ic_translate_off).into(btnTranslate);
        isShowingTranslated = false;
    }

    /**
     * Shows the translation in the same view as the original and switches the button to its on
     * icon; isShowingTranslated decides what the next cache hit shows.
     */
    private void showTranslatedText(String translatedText) {
        setEmojiText(tvTranslated, translatedText, true);
        setTextTranslated(null);
        Glide.with(btnTranslate).load(R.drawable.ic_translate_on).into(btnTranslate);
        isShowingTranslated = true;
    }


    /**
     * After the next layout, caps the scroll area at three lines: with lineHeight 40, padding 8
     * and 8, and 5 lines, the height is 40 * 3 + 16 = 136 px, while 3 lines or fewer wrap their
     * content. The listener removes itself, so each call adjusts the height once.
     */
    private void setTextTranslated(String text) {
        if(text  != null){
            tvTranslated.setText(text);
        }
        tvTranslated.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvTranslated.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int lineHeight = tvTranslated.getLineHeight();
                int totalLines = tvTranslated.getLineCount();
                ViewGroup.LayoutParams params = scrollTranslated.getLayoutParams();

                if (totalLines > 3) {
                    params.height = lineHeight * 3 + tvTranslated.getPaddingTop() + tvTranslated.getPaddingBottom();
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                scrollTranslated.setLayoutParams(params);
            }
        });
    }
    /**
     * Empty content clears the view. Sticker and location messages, as classified by
     * ChatUtils.parseMessage, show a fixed label instead of their raw content. Other text is
     * parsed as HTML with emojiGetter, with newlines first turned into br tags when isMultiLine,
     * since HTML parsing treats a newline as plain whitespace.
     */
    public void setEmojiText(TextView textView, String content, boolean isMultiLine){
        if (TextUtils.isEmpty(content)) {
            textView.setText("");
            return;
        }
        MessageContent messageContent = new MessageContent();
        ChatUtils.parseMessage(content, messageContent);
        switch (messageContent.mMessageContentType) {
            case MSG_CONTENT_TYPE_STICKER:
                textView.setText(R.string.sticker);
                break;
            case MSG_CONTENT_TYPE_LOCATION:
                textView.setText(R.string.chat_item_share_a_location);
                break;
            default:
                if (isMultiLine) {
                    content = content.replace("\n", "<br/>");
                }
                textView.setText(Html.fromHtml(content, emojiGetter, null));
                break;
        }
    }
    /**
     * The null check covers calls made before initView has bound the panel; the button icon
     * follows the panel's visibility.
     */
    private void setViewPanelTranslateVisibility(int visibility) {
        if (viewPanelTranslate != null) {
            viewPanelTranslate.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                Glide.with(btnTranslate).load(R.drawable.ic_translate_on).into(btnTranslate);
            } else {
                Glide.with(btnTranslate).load(R.drawable.ic_translate_off).into(btnTranslate);
            }
        }
    }
    /**
     * Returning false lets the edit field's own touch handling place the cursor and raise the
     * keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.edt_content: {
                break;
            }
        }
        return false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    /**
     * Listens for two local actions: "reload_sticker" makes the panel reload through
     * onPanelShowed, and "sticker_download_done" clears its loading state.
     */
    private void registerStickerReceiver() {
        stickerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter admits only the two actions checked here, so any other action is
                // ignored.
                if (action.equals("reload_sticker")) {
                    if (emojiPanel != null) {
                        emojiPanel.onPanelShowed();
                    }
                } else if (action.equals("sticker_download_done")) {
                    if (emojiPanel != null) {
                        emojiPanel.setIsLoadingSticker(false);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("reload_sticker");
        filter.addAction("sticker_download_done");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stickerReceiver, filter);
    }

    /**
     * Takes the translated view's text or the edit field's text, turns emoji spans into codes
     * through HTML, and sends the plain result unless it is blank.
     */
    private void sendChat() {
        String html  = isSendTranslateText ? Html.toHtml(new SpannableStringBuilder(tvTranslated.getText())):Html.toHtml(edtMessageText.getText());
        String htmlEncode = EmojiUtils.convertEmojiToCode(html);
        Spanned spanned = Html.fromHtml(htmlEncode);
        String message = spanned.toString();
        if (!TextUtils.isEmpty(message.trim())) {
            sendEmojiTextMessage(message);
        }
    }

    /**
     * Marks the next switch tap to open emoji and hides the sticker preview and panel. 100 ms
     * after focus, it sends a synthetic touch at 0,0 so the field raises the soft keyboard and
     * moves the cursor to the end. It then adds a layout listener that estimates keyboard height
     * as root height minus the visible frame bottom, for example 2000 - 1200 = 800.
     */
    private void showKeyboard() {
        Log.d("devone", "showKeyboard: ");
        btnSwitchInputType.setTag(KEY_INPUT_TYPE, INPUT_TYPE_EMOJI);
        imgPreviewSticker.setVisibility(View.GONE);
        emojiPanelLayout.setVisibility(View.GONE);
        btnSwitchInputType.setImageResource(R.drawable.ico_message_emoji);
        if (edtMessageText.requestFocus()) {
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public void run() {
                    edtMessageText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    edtMessageText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    edtMessageText.setSelection(edtMessageText.getText().length());
                    if (getView() != null) {
                        getView().getViewTreeObserver()
                                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    private int previousHeight = 0;

                                    @Override
                                    public void onGlobalLayout() {
                                        Rect r = new Rect();
                                        getView().getWindowVisibleDisplayFrame(r);

                                        int screenHeight = getView().getRootView()
                                                .getHeight();
                                        int currentHeight = screenHeight - r.bottom;
                                        int editTextHeight = edtMessageText.getHeight();
                                        // When the keyboard grows, the list is lifted by the edit
                                        // row height plus 104; when it drops to 0 from a positive
                                        // height, the list goes back to 104.
                                        if (currentHeight > previousHeight) {
                                            if (inCallMessageListFragment != null) {
                                                inCallMessageListFragment.adjustMessageListPosition(editTextHeight + 104);
                                            }
                                        } else if ((currentHeight == 0) && (previousHeight > 0)) {
                                            if (inCallMessageListFragment != null) {
                                                inCallMessageListFragment.adjustMessageListPosition(104);
                                            }
                                        }
                                        // Each listener keeps its own previousHeight, starting at
                                        // 0, so its first keyboard measurement counts as growth.
                                        previousHeight = currentHeight;
                                    }
                                });
                    }
                }
            }, 100);
        }
    }

    /**
     * getContext is null once the fragment is detached, and then there is no keyboard to hide.
     */
    private void hideKeyboard() {
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(edtMessageText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Hides the keyboard and marks the next switch tap to return to it. After 100 ms it shows the
     * panel container and slides the panel in over 200 ms.
     */
    private void showEmoji() {
        hideKeyboard();
        btnSwitchInputType.setTag(KEY_INPUT_TYPE, INPUT_TYPE_TEXT);
        imgPreviewSticker.setVisibility(View.GONE);
        btnSwitchInputType.setImageResource(R.drawable.ico_message_keyboard);
        new Handler().postDelayed(() -> {
            Animation slideInBottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
            slideInBottom.setDuration(200);
            emojiPanelLayout.setVisibility(View.VISIBLE);
            emojiPanel.getView().startAnimation(slideInBottom);
        }, 100);

    }

    /**
     * Returns the input area to its initial state: emoji icon, emoji next, preview and panel
     * hidden, keyboard closed.
     */
    public void hideAllInputTypes() {
        btnSwitchInputType.setTag(KEY_INPUT_TYPE, INPUT_TYPE_EMOJI);
        btnSwitchInputType.setImageResource(R.drawable.ico_message_emoji);

        imgPreviewSticker.setVisibility(View.GONE);

        emojiPanelLayout.setVisibility(View.GONE);

        hideKeyboard();
    }

    /**
     * The recipient comes from the InVideoCallActivity call user info and stays "" under any other
     * host. The message id joins sender, recipient and timestamp with "&". The sticker is appended
     * to the local list before it is sent, and the network send runs on a new thread.
     */
    private void sendStickerMessage(String stickerName) {
        String userIdToSend = "";
        if (getActivity() != null && getActivity() instanceof InVideoCallActivity) {
            userIdToSend = ((InVideoCallActivity) getActivity()).getCallUserInfo().getUserId();
        }
        String currentUserId = UserPreferences.getInstance().getUserId();
        if (stickerName.length() > 0) {
            LogUtils.d("devone incall chat", "Sent Message, CurrentUser=" + currentUserId + " vs UserToSend=" + userIdToSend + " value=" + stickerName);
            Date currentDate = Utility.getDateTimeInGMT();
            String currentTimeStamp = Utility.getTimeStamp(currentDate);
            String messageId = currentUserId + "&" + userIdToSend + "&" + currentTimeStamp;
            ChatMessage message = new ChatMessage(messageId, currentUserId, true, stickerName, currentTimeStamp, "CALL_CHAT_STICKER");
            Message serverMessage = new Message(currentDate, currentUserId, userIdToSend, MessageType.CALL_CHAT_STICKER, message.getMessageToSend());
            inCallMessageListFragment.appendOwnMessage(message);
            if (getChatManager() != null) {
                // The host given to setShowDialog is the parent VideoCallFragment when there is
                // one, and otherwise the activity.
                VideoCallFragment videoCallFragment = ((VideoCallFragment) getParentFragment());
                if (videoCallFragment != null) {
                    getChatManager().setShowDialog(videoCallFragment);
                } else {
                    getChatManager().setShowDialog((InVideoCallActivity) getActivity());
                }
                new Thread(() -> getChatManager().sendInCallChatMessage(serverMessage)).start();
            }
        }
    }

    /**
     * Turns ideographic spaces and no-break spaces into plain spaces and trims. Text caught by the
     * "key_chat" dirty-word check is not sent and stays in the field.
     */
    private void sendEmojiTextMessage(String messageValue) {
        String userIdToSend = "";
        if (getActivity() != null && getActivity() instanceof InVideoCallActivity) {
            userIdToSend = ((InVideoCallActivity) getActivity()).getCallUserInfo().getUserId();
        }
        String currentUserId = UserPreferences.getInstance().getUserId();
        messageValue = messageValue.replace("\u3000", " ").trim().replace("\u00a0", " ").trim();
        if (messageValue.startsWith(" ")) {
            messageValue = messageValue.substring(1);
        }
        if (messageValue.endsWith(" ")) {
            messageValue = messageValue.substring(0, messageValue.length() - 1);
        }
        if (messageValue.length() > 0) {
            LogUtils.d("devone incall chat", "Sent Message, CurrentUser=" + currentUserId + " vs UserToSend=" + userIdToSend + " value=" + messageValue);
            if (!Utility.isContainDirtyWord(
                    getActivity(),
                    "key_chat",
                    messageValue
            )) {
                Date currentDate = Utility.getDateTimeInGMT();
                String currentTimeStamp = Utility.getTimeStamp(currentDate);
                String messageId = currentUserId + "&" + userIdToSend + "&" + currentTimeStamp;
                ChatMessage message = new ChatMessage(messageId, currentUserId, true, messageValue, currentTimeStamp, "CALL_CHAT_TEXT");
                // The server message is built from the raw value before setContent converts tags,
                // so the peer gets the raw text while the local list shows the converted content.
                Message serverMessage = new Message(currentDate, currentUserId, userIdToSend, MessageType.CALL_CHAT_TEXT, message.getMessageToSend());
                message.setContent(EmojiUtils.convertTag(messageValue));
                inCallMessageListFragment.appendOwnMessage(message);
                if (getChatManager() != null) {
                    VideoCallFragment videoCallFragment = ((VideoCallFragment) getParentFragment());
                    if (videoCallFragment != null) {
                        getChatManager().setShowDialog(videoCallFragment);
                    } else {
                        getChatManager().setShowDialog((InVideoCallActivity) getActivity());
                    }
                    // Unlike stickers, text is sent on the calling thread, and the field,
                    // translated text and cache are cleared only after a chat manager was found.
                    getChatManager().sendInCallChatMessage(serverMessage);
                    edtMessageText.setText(null);
                    setTextTranslated("");
                    oldContent = "";


                }
            }
        }
    }

    /**
     * Builds a CALL_CHAT_TYPING message whose content is the given value, with "wt" sent while
     * typing and "sw" when typing stops.
     */
    private void sendTypingMessage(String typingValue) {
        // Typing signals are sent only from InVideoCallActivity, to the user of its call.
        if (getActivity() instanceof InVideoCallActivity) {
            String userIdToSend = ((InVideoCallActivity) getActivity()).getCallUserInfo().getUserId();
            String currentUserId = UserPreferences.getInstance().getUserId();
            if (getChatManager() != null) {
                Date currentDate = Utility.getDateTimeInGMT();
                Message serverMessage = new Message(currentDate, currentUserId, userIdToSend, MessageType.CALL_CHAT_TYPING, typingValue);
                if (getChatManager() != null) {
                    getChatManager().sendInCallChatMessage(serverMessage);
                }
            }
        }
    }

    /**
     * Returns null when there is no activity or its chat service is not available, and callers
     * then skip sending.
     */
    private ChatManager getChatManager() {

        InVideoCallActivity activity = ((InVideoCallActivity) getActivity());
        if (activity != null && activity.getChatService() != null) {
            return activity.getChatService().getChatManager();
        }
        return null;
    }

    /**
     * On code 0, it maps both codes to display names and shows the "auto" label when the user's
     * code is unknown. Updates are posted to the main looper so the views change on the UI thread,
     * and the received codes are kept in tempLanguageTarget. Any other code is only logged.
     */
    public void handleGetTranslationTarget(GetTranslationTargetResponse response) {
        if (response == null) return;

        if (response.getCode() == 0) {
            String userLangOriginal = languages.get(response.getUserLang());
            String friendLangOriginal = languages.get(response.getFriendLang());

            if (userLangOriginal == null) {
                userLangOriginal = getString(R.string.auto);
            }

            String finalUserLangOriginal = userLangOriginal;
            new Handler(Looper.getMainLooper()).post(() -> {
                tvTranslateSource.setText(finalUserLangOriginal);
                tvTranslateDestination.setText(friendLangOriginal);
                 tempLanguageTarget = new Pair<>( response.getUserLang(), response.getFriendLang());
            });

        } else {
            LogUtils.e("InCallMessageEditorDialog", "Error getting translation target: " + response);
        }
    }
    /**
     * Returns early before initView has bound the language views. For example, with
     * tempLanguageTarget ("vi","en") and a destination changed to Japanese, the codes ("vi","ja")
     * differ, so under MainActivity the new pair is broadcast for this friend.
     */
    public void updateTranslationTarget() {
        if (tvTranslateSource == null || tvTranslateDestination == null) return;
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        String translationSource = MapUtils.getKeyByValue(languages, tvTranslateSource.getText().toString());
        String translationDestination = MapUtils.getKeyByValue(languages, tvTranslateDestination.getText().toString());
        if (!(Objects.equals(tempLanguageTarget.first, translationSource) && Objects.equals(tempLanguageTarget.second, translationDestination)) && getActivity() != null && getActivity() instanceof MainActivity) {
            Intent intent  = new Intent("ACTION_UPDATE_TRANSLATION_TARGET");
            intent.putExtra("EXTRA_FRIEND_ID", friendId);
            intent.putExtra("EXTRA_TRANSLATE_SOURCE", translationSource);
            intent.putExtra("EXTRA_TRANSLATE_DESTINATION", translationDestination);
            localBroadcastManager.sendBroadcast(intent);
            // clear the saved language pair
            UserPreferences.getInstance().clearTranslationLanguage(friendId);
        }
    }




}
