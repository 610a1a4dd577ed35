/*
 * Shows a piece of text in a centered dialog and lets the user copy it or switch between the
 * original and a translation fetched from the translate API. The text arrives through the "param1"
 * argument set by newInstance and is read in onCreate. onViewCreated then wires the buttons, and
 * onResume sizes the window. The two translateText overloads send text, plus the last ten "PP"
 * messages as context, to the translate endpoints and report the result through a callback keyed
 * by message id. Every request is added to one shared CompositeDisposable, which is cleared in
 * onDestroy.
 */
package us.dalsano.chat.call

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import us.dalsano.chat.R
import us.dalsano.chat.apinew.apiObserveOn
import us.dalsano.chat.apinew.getApi
import us.dalsano.chat.chat.ChatMessage
import us.dalsano.chat.connection.request.TranslateRequest
import us.dalsano.chat.connection.request.TranslateRequestGenderEnum
import us.dalsano.chat.connection.request.TranslateRequestHistory
import us.dalsano.chat.connection.request.TranslateRequestSenderEnum
import us.dalsano.chat.connection.request.TranslateRequestVer2

class DialogTranslateFragment : DialogFragment() {
    /**
     * Stays null when the fragment is built without newInstance. The view always falls back to
     * this text when a translation is undone or fails.
     */
    private var sourceText: String? = null
    /**
     * Collects the subscriptions from the dialog and from both translateText overloads, so
     * onDestroy can dispose them all at once.
     */
    private val subscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written in newInstance.
            sourceText = it.getString("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_translate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnTranslate = view.findViewById<FrameLayout>(R.id.btnTranslate)
        val btnClose = view.findViewById<ImageView>(R.id.btnClose)
        val txtSource = view.findViewById<TextView>(R.id.txtTranslate)
        val txtContentTranslate = view.findViewById<TextView>(R.id.textView2)
        val btnCopy = view.findViewById<TextView>(R.id.btnCopy)
        btnClose.setOnClickListener {
            this.dismiss()
        }
        // Starts by showing the untranslated text.
        txtSource.text = sourceText
        btnCopy.setOnClickListener {
            // The button label serves as its state. After a copy it reads "Copied", and a second
            // tap closes the dialog instead of copying again.
            if (btnCopy.text.trim().contentEquals("Copied")) {
                this.dismiss()
                return@setOnClickListener
            }
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the original text, even while a translation is shown in txtSource.
            val clip = ClipData.newPlainText("label", sourceText)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(
                requireContext(),
                "'$sourceText' copied to clipboard",
                Toast.LENGTH_SHORT
            ).show();
            btnCopy.text = "Copied"
            btnCopy.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_translated))
        }
        btnTranslate.setOnClickListener {
            // The label of textView2 is the toggle state. "Translate" means the original is
            // showing, and any other label means the next tap restores the original.
            if (txtContentTranslate.text.trim().contentEquals("Translate")) {
                // Uses fixed genders (FEMALE, MALE), an empty history and sender ME, and passes no
                // target language.
                getApi()
                    .translate(
                        TranslateRequest(
                            sourceText,
                            TranslateRequestGenderEnum.FEMALE,
                            TranslateRequestGenderEnum.MALE,
                            listOf(),
                            TranslateRequestSenderEnum.ME
                        )
                    )
                    .apiObserveOn()
                    .subscribe({
                        // Shows the reply only when code is 0 and the text differs from the
                        // original. Otherwise the original stays, as it also does on error below.
                        if (it.code == 0 && !sourceText.contentEquals(it.data.targetText)) {
                            txtSource.text = it.data.targetText
                        } else {
                            txtSource.text = sourceText
                        }
                    }, {
                        txtSource.text = sourceText
                    }).addTo(subscriptions)
                // The label flips as soon as the request is sent, without waiting for the
                // response.
                txtContentTranslate.text = "Translated"
                txtContentTranslate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_translated))
            } else {
                txtContentTranslate.text = "Translate"
                txtSource.text = sourceText
                txtContentTranslate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_translate))
            }
        }
    }

    /**
     * Calls back with (messageId, text). On success with a changed text it passes the translation;
     * on success with a non-zero code or unchanged text it passes sourceText; on error it passes
     * "".
     */
    fun translateText(
        messageId: String,
        sourceText: String,
        targetLanguageCode: String,
        myGender: TranslateRequestGenderEnum,
        otherGender: TranslateRequestGenderEnum,
        history: List<ChatMessage>,
        isOwn: Boolean,
        translateCallBack: (String, String) -> Unit
    ) {
        // Context for the translation: the last 10 "PP" messages of the conversation
        val recentHistory = history.filter { it.msgType == "PP" }.takeLast(10)
            .map {
                // Each entry keeps only its sender role and content, with null content sent as "".
                // For example, if 12 of 15 messages are "PP", the last 10 of those 12 are kept in
                // their order.
                TranslateRequestHistory(
                    if (it.isOwn()) TranslateRequestSenderEnum.ME else TranslateRequestSenderEnum.OTHER,
                    it.content ?: ""
                )
            }
        getApi().translate(
            TranslateRequest(
                sourceText, myGender, otherGender, recentHistory,
                if (isOwn) TranslateRequestSenderEnum.ME else TranslateRequestSenderEnum.OTHER,
                targetLanguageCode
            )
        ).apiObserveOn()
            .subscribe({
                if (it.code == 0 && !sourceText.contentEquals(it.data.targetText)) {
                    // A null targetText passes the check above, because it never equals
                    // sourceText, so the elvis falls back to the original text.
                    translateCallBack.invoke(messageId, it.data.targetText ?: sourceText)
                } else {
                    translateCallBack.invoke(messageId, sourceText)
                }
            }, {
                // On error this overload reports an empty string, whereas the other overload
                // reports sourceText.
                translateCallBack.invoke(messageId, "")
            }).addTo(subscriptions)
    }

    /**
     * Picks an endpoint by sourceLanguageCode. "auto" goes to the overload without a source
     * language, and any other code goes to translateVer2.
     */
    fun translateText(
        messageId: String,
        sourceText: String,
        sourceLanguageCode: String,
        targetLanguageCode: String,
        myGender: TranslateRequestGenderEnum,
        otherGender: TranslateRequestGenderEnum,
        history: List<ChatMessage>,
        isOwn: Boolean,
        translateCallBack: (String, String) -> Unit
    ) {
        val recentHistory = history.filter { it.msgType == "PP" }.takeLast(10)
            .map {
                TranslateRequestHistory(
                    if (it.isOwn()) TranslateRequestSenderEnum.ME else TranslateRequestSenderEnum.OTHER,
                    it.content ?: ""
                )
            }
        // Unknown source language: use the request without an explicit source language
        if (sourceLanguageCode == "auto") {
            // Passes the full history, since the called overload does its own filtering down to
            // the last 10 "PP" messages.
            translateText(
                messageId,
                sourceText,
                targetLanguageCode,
                myGender,
                otherGender,
                history,
                isOwn,
                translateCallBack
            )
        } else {
            // This request carries the source language explicitly and has no sender field.
            getApi().translateVer2(
                TranslateRequestVer2(
                    sourceText,
                    sourceLanguageCode,
                    targetLanguageCode,
                    myGender,
                    otherGender,
                    recentHistory
                )
            ).apiObserveOn()
                .subscribe({
                    if (it.code == 0 && !sourceText.contentEquals(it.data.targetText)) {
                        translateCallBack.invoke(messageId, it.data.targetText ?: sourceText)
                    } else {
                        translateCallBack.invoke(messageId, sourceText)
                    }
                }, {
                    // On error the caller gets the original text back.
                    translateCallBack.invoke(messageId, sourceText)
                }).addTo(subscriptions)
        }
    }

    companion object {
        /**
         * Makes newInstance callable from Java as a static method.
         */
        @JvmStatic
        fun newInstance(sourceText: String) =
            DialogTranslateFragment().apply {
                // Storing the text in arguments lets the framework restore it when the fragment is
                // recreated, and onCreate reads it back from there.
                arguments = Bundle().apply {
                    putString("param1", sourceText)
                }
            }
    }

    override fun onResume() {
        // Throws if the fragment has no dialog window.
        val window = dialog?.window!!

        val size = Point()

        val display = window.windowManager.defaultDisplay
        // Fills size with the display's dimensions in pixels.
        display.getSize(size)

        val width = size.x

        // Sets the width to 80% of the display and lets the height wrap the content. For example,
        // a width of 1080 px gives a dialog 864 px wide.
        window.setLayout((width * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any pending requests, so their callbacks no longer touch views or callers after
        // destruction.
        subscriptions.clear()
    }
}
