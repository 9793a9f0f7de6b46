package com.braletro.lolix.rubiccubezone;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Round count filter: an edit passes only when the resulting text is a whole number from 1 to 99.
 */
public class InputFilterMinMax implements InputFilter {

    private static final int MIN = 1;
    private static final int MAX = 99;
    private Context context;

    public InputFilterMinMax(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(result);
            if (value >= MIN && value <= MAX) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number, refused below
        }
        Toast.makeText(context, "Enter a number from " + MIN + " to " + MAX, Toast.LENGTH_SHORT).show();
        return "";
    }
}
