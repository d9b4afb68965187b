package com.alvedex.android.mail.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer for address fields: tokens are separated by the given character (';' by default), and
 * a completed token gets the separator appended.
 */
public class SemicolonTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    private final char mSplit;

    public SemicolonTokenizer() {
        this(';');
    }

    public SemicolonTokenizer(char split) {
        mSplit = split;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && text.charAt(i - 1) != mSplit) {
            i--;
        }
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int len = text.length();
        for (int i = cursor; i < len; i++) {
            if (text.charAt(i) == mSplit) {
                return i;
            }
        }
        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }
        if (i > 0 && text.charAt(i - 1) == mSplit) {
            return text;
        }
        if (text instanceof Spanned) {
            SpannableString sp = new SpannableString(text + String.valueOf(mSplit));
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
            return sp;
        }
        return text + String.valueOf(mSplit);
    }
}
