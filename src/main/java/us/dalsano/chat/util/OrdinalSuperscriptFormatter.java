/*
 * Picks the English ordinal suffix from the last one or two digits and returns the text with only
 * the suffix raised and shrunk.
 */
package us.dalsano.chat.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

/** Ranks as ordinals with a raised suffix: 1st, 2nd, 3rd, 4th, 11th, 21st. */
public class OrdinalSuperscriptFormatter {

    public static CharSequence getOrdinalIndicator(int number) {
        String suffix;
        // 11, 12 and 13 (and 111, 212 and so on) take "th" despite their last digit, so this check
        // must come first. Negative numbers give negative remainders and always end up with "th".
        if (number % 100 >= 11 && number % 100 <= 13) {
            suffix = "th";
        } else if (number % 10 == 1) {
            suffix = "st";
        } else if (number % 10 == 2) {
            suffix = "nd";
        } else if (number % 10 == 3) {
            suffix = "rd";
        } else {
            suffix = "th";
        }
        String digits = String.valueOf(number);
        SpannableString text = new SpannableString(digits + suffix);
        // Both spans cover only the suffix, from the end of the digits to the end of the text; for
        // example, 21 gives "21st" with spans over characters 2 to 4.
        text.setSpan(new SuperscriptSpan(), digits.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.6f), digits.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
