package com.braravia.inti.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a TextView's text tappable. A tap on an address reports that
 * address; a tap anywhere else in the text reports a plain click.
 */
public class LinkUtils {

    public interface OnClickListener {
        void onLinkClicked(String link);

        void onClicked();
    }

    /**
     * Call after the text is set. Links already in the text (for example from Html.fromHtml) are
     * kept; plain addresses get a link of their own.
     */
    public static void autoLink(final TextView textView, final OnClickListener listener) {
        final SpannableString text = new SpannableString(textView.getText());
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            if (text.getSpans(matcher.start(), matcher.end(), URLSpan.class).length == 0) {
                String url = matcher.group();
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                text.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);

        // The touch only records where the finger went down; the click decides what was tapped.
        // A click without a touch (for example from the keyboard) counts as a plain click.
        final int[] touchedOffset = {-1};
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchedOffset[0] = getOffset(textView, event);
                }
                return false;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int offset = touchedOffset[0];
                touchedOffset[0] = -1;
                URLSpan[] links = offset < 0 ? new URLSpan[0] : text.getSpans(offset, offset, URLSpan.class);
                if (links.length > 0) {
                    listener.onLinkClicked(links[0].getURL());
                } else {
                    listener.onClicked();
                }
            }
        });
    }

    /**
     * Character offset under the touch, or -1 when the text is not laid out yet.
     */
    private static int getOffset(TextView textView, MotionEvent event) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return -1;
        }
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = layout.getLineForVertical(y);
        return layout.getOffsetForHorizontal(line, x);
    }
}
