/*
 * Checks that HighlightedTextView puts a ForegroundColorSpan on each occurrence of a keyword, both
 * with and without case folding. It covers text bound before the view is measured and text bound
 * after. The spans helper reads back every ForegroundColorSpan over the whole text, so each test
 * can count them and check where they start. Empty and null keywords must leave the text with no
 * spans at all.
 */
package com.zensato.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighlightedTextViewTest {

    /**
     * The cast expects the view to hold spannable text even when no span was added, as in the
     * empty-keyword case.
     */
    private static ForegroundColorSpan[] spans(HighlightedTextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ForegroundColorSpan.class);
    }

    @Test
    public void keywordIsHighlightedIgnoringCase() {
        HighlightedTextView view = new HighlightedTextView(RuntimeEnvironment.getApplication());
        // A width is set up front, as a list row would have it, before the keyword is bound.
        view.setLayoutParams(new ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
        // as the search results bind it: before the view has been measured
        view.setHighlightIgnoreCase("Funny Cats and more cats", "cats", Color.RED, true);
        // The highlight was bound before measuring, so the spans are checked only after measure
        // has run.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));

        ForegroundColorSpan[] spans = spans(view);
        assertEquals(2, spans.length);
        Spanned text = (Spanned) view.getText();
        // Worked example for "Funny Cats and more cats": "Funny " is 6 characters, so "Cats"
        // starts at 6, and "Funny Cats and more " is 20, so "cats" starts at 20.
        assertEquals(6, text.getSpanStart(spans[0]));
        assertEquals(20, text.getSpanStart(spans[1]));
        assertEquals(Color.RED, spans[0].getForegroundColor());

        // once measured, a new binding applies at once
        view.setHighlightIgnoreCase("CATS", "cats", Color.RED, true);
        // After measuring, the spans appear at once without another measure. "CATS" matches "cats"
        // once when case is ignored.
        assertEquals(1, spans(view).length);
    }

    @Test
    public void withoutIgnoringCaseOnlyTheSameCaseIsHighlighted() {
        HighlightedTextView view = new HighlightedTextView(RuntimeEnvironment.getApplication());
        view.setHighlightAndRefresh("a usb USB", "USB", Color.RED);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));

        ForegroundColorSpan[] spans = spans(view);
        assertEquals(1, spans.length);
        // In "a usb USB" the uppercase "USB" starts at 6. The lowercase "usb" at 2 gets no span
        // because case counts here.
        assertEquals(6, ((Spanned) view.getText()).getSpanStart(spans[0]));
    }

    @Test
    public void emptyKeywordLeavesTextPlain() {
        HighlightedTextView view = new HighlightedTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setHighlightIgnoreCase("Funny Cats", "", Color.RED, true);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals("Funny Cats", view.getText().toString());
        assertEquals(0, spans(view).length);

        // A null keyword must behave like an empty one: plain text, no spans, no exception.
        view.setHighlightIgnoreCase("Funny Cats", null, Color.RED, true);
        assertEquals(0, spans(view).length);
    }
}
