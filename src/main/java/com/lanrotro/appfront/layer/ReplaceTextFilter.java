/*
 * Input filter for the layer's edit text. It trims each edit to its smallest changed range and
 * asks the layer through shouldReplaceText whether to allow it. If not allowed, it returns
 * rewritten text and copies spans when the source has them.
 */
package com.lanrotro.appfront.layer;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

class ReplaceTextFilter implements InputFilter {
    final TextInputLayer owner;

    ReplaceTextFilter(TextInputLayer owner) {
        this.owner = owner;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {

        // minimalize actual change
        int srcStart = sourceStart;
        int dstStart = destStart;
        int srcEnd = sourceEnd;
        int dstEnd = destEnd;
        // Common prefix and suffix are skipped. For example, replacing "hello" with "help" stops
        // the prefix at index 3 and the suffix loop matches nothing ('p' against 'o'), so count is
        // 2 and the value is "p".
        for (; srcStart < srcEnd && dstStart < dstEnd; ++srcStart, ++dstStart) {
            if (source.charAt(srcStart) != dest.charAt(dstStart)) {
                break;
            }
        }
        for (; srcStart < srcEnd && dstStart < dstEnd && source.charAt(srcEnd - 1) == dest.charAt(dstEnd - 1); --srcEnd, --dstEnd) {
            ;
        }
        final int count = dstEnd - dstStart;

        // notify our delegate and reject applied text if necessary
        if (owner.shouldReplaceText(dstStart, count,
                source.subSequence(srcStart, srcEnd).toString())) {
            // Null tells the framework to keep the edit as typed.
            return null;
        }

        // modify actual insert behaviour to reject none minimal replacement
        String text = new StringBuilder(source.subSequence(sourceStart, srcStart).toString())
                .append(source.subSequence(srcEnd, sourceEnd)).toString();

        // When refused, the result keeps only the source's matched prefix and suffix and leaves
        // out the differing middle.
        if (source instanceof Spanned) {
            SpannableString sp = new SpannableString(text);
            if (sourceStart < srcStart) {
                TextUtils.copySpansFrom((Spanned) source, sourceStart, srcStart, null, sp, 0);
            }
            if (srcEnd < sourceEnd) {
                // Suffix spans are shifted to start right after the copied prefix.
                TextUtils.copySpansFrom((Spanned) source, srcEnd, sourceEnd, null,
                        sp, srcStart - sourceStart);
            }
            return sp;
        } else {
            return text;
        }
    }
}
