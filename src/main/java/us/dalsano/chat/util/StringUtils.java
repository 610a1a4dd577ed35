package us.dalsano.chat.util;

import java.text.NumberFormat;
import java.util.Currency;

public class StringUtils {

    /** A price in the user's locale with the store's currency, e.g. 1.99 and "USD" as "$1.99". */
    public static String formatCurrency(float amount, String currencyCode) {
        // Number style of the device locale; only the currency symbol comes from the code.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Throws IllegalArgumentException for a code that is not ISO 4217.
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(amount);
    }
}
