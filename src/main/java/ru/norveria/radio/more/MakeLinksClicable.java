/*
 * Rewrites the links in styled text so that each one opens its URL through a span of its own.
 * reformatText copies the text and swaps every URLSpan for a CustomerTextClick, whose click sends
 * a view intent for the stored URL.
 */
package ru.norveria.radio.more;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class MakeLinksClicable {
    private static final String LOG = "MakeLinksClicable";

    public static class CustomerTextClick extends ClickableSpan {

        String mUrl;

        public CustomerTextClick(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mUrl));
            // Starts the intent from the clicked view's context, so it launches from whatever
            // screen hosts the text.
            widget.getContext().startActivity(intent);
        }
    }

    public static SpannableStringBuilder reformatText(CharSequence text) {
        // The cast requires text to be Spannable, and MoreFragment checks this before calling;
        // with no links the copy comes back unchanged.
        URLSpan[] spans = ((Spannable) text).getSpans(0, text.length(), URLSpan.class);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        for (URLSpan urlSpan : spans) {
            // Offsets are read from the original text, which the builder copied character for
            // character, so they mark the same range in the copy.
            int start = ((Spannable) text).getSpanStart(urlSpan);
            int end = ((Spannable) text).getSpanEnd(urlSpan);
            stringBuilder.removeSpan(urlSpan);
            stringBuilder.setSpan(new CustomerTextClick(urlSpan.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }
}
