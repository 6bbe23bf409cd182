package com.zensato.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * <pre>
 * 当内容过长宽度超出时，智能省略（优先保证关键内容部分高亮显示）
 *
 * </pre>
 */
public class HighlightedTextView extends TextView {

    /**
     * Full text to show. applyEllipsis may replace it with a shortened copy that starts with
     * "...".
     */
    private String text;
    private String highlight;
    private int viewWidth;
    private int highlightColor;
    private boolean ignoreCases;
    /**
     * Set once a setter has run with a known width, or once onMeasure has applied the ellipsis
     * rules. Until then, every measure pass redraws the highlight.
     */
    boolean applied = false;
    private boolean pendingEllipsis = false;

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * <pre>
     * 记录View宽度，尚未显示过时执行关键词高亮显示
     *
     * </pre>
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (text != null) {
            // Takes the spec size whatever the mode, so under AT_MOST this is an upper bound
            // rather than the final width.
            viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            if (!applied) {
                // Text set through setHighlight gets the ellipsis rules once; otherwise only
                // highlighting happens here.
                if (pendingEllipsis && viewWidth > 0) {
                    applied = true;
                    applyEllipsis();
                } else {
                    highlightText(this.text, this.highlight, ignoreCases);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Picks the ellipsis side so the highlight stays visible. This only applies when the text is
     * wider than the view and the highlight starts after position 0; otherwise it only highlights.
     */
    public void applyEllipsis() {
        int textWidth = measureTextWidth(text);
        if (viewWidth < textWidth) {
            int hWidth = measureTextWidth(highlight);
            int index = text.indexOf(highlight);
            if (index > 0 && hWidth > 0) {
                String front = text.substring(0, index);
                String back = text.substring(index + highlight.length(), text.length());
                int fWidth = measureTextWidth(front);
                int bWidth = measureTextWidth(back);

                if (fWidth + hWidth < viewWidth) {// 尾部有余量
                    setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    if (bWidth + hWidth >= viewWidth) {// 头也不够，需要去冗余
                        setEllipsize(TextUtils.TruncateAt.END);
                        // 前部需要剪切的文本宽度
                        int cutWidth = fWidth - (viewWidth - hWidth) / 2;
                        // Example: viewWidth 300, hWidth 100 and fWidth 250 give cutWidth = 250 - 100 =
                        // 150. About 150 px of the front is dropped, leaving roughly 100 px before
                        // the highlight.
                        int cut = 0;
                        String cStr = "";
                        // Finds the first prefix at least cutWidth wide. If none is, cut stays 0 and only
                        // "..." is prepended.
                        for (int i = 0; i < front.length(); i++) {
                            cStr = front.substring(0, i);
                            float cWidth = getPaint().measureText(cStr);
                            if (cWidth >= cutWidth) {
                                cut = i;
                                break;
                            }
                        }
                        // The stored text is replaced, so a later call trims the already shortened
                        // string.
                        text = "..." + text.substring(cut, text.length());
                    } else {// 头有余量，需要剪头
                        setEllipsize(TextUtils.TruncateAt.START);
                    }
                }
            }
        }
        highlightText(text, highlight, false);
    }

    /**
     * <pre>
     * 添加关键词
     * View宽度已知时立即按省略规则显示
     *
     * </pre>
     *
     * @param text      全显示的文本
     * @param highlight 要高亮的文本
     * @param color     高亮颜色
     */
    public void setHighlight(String text, String highlight, int color) {
        this.text = text;
        this.highlight = highlight;
        this.highlightColor = color;
        this.ignoreCases = false;
        this.pendingEllipsis = true;
        // With no width yet, nothing is shown here; the next onMeasure applies the ellipsis rules.
        if (viewWidth > 0) {
            this.applied = true;
            applyEllipsis();
        }
    }

    /**
     * <pre>
     * 设置关键词高亮显示
     * 区分大小写
     *
     * </pre>
     *
     * @param text      全显示的文本
     * @param highlight 要高亮的文本
     * @param color     高亮颜色
     */
    public void setHighlightAndRefresh(String text, String highlight, int color) {
        setHighlightIgnoreCase(text, highlight, color, false);
    }

    /**
     * <pre>
     * 设置关键词高亮显示
     * 区分是否忽略大小写
     *
     * </pre>
     *
     * @param text        全显示的文本
     * @param highlight   要高亮的文本
     * @param color       高亮颜色
     * @param ignoreCases true为忽略大小写,false为不忽略
     */
    public void setHighlightIgnoreCase(String text, String highlight, int color, boolean ignoreCases) {
        this.text = text;
        this.highlight = highlight;
        this.highlightColor = color;
        this.ignoreCases = ignoreCases;
        this.pendingEllipsis = false;
        // Unlike setHighlight, no ellipsis rule is applied.
        if (viewWidth > 0) {
            this.applied = true;
            highlightText(text, highlight, ignoreCases);
        }
    }

    /**
     * <pre>
     * 执行高亮显示
     *
     * </pre>
     *
     * @param text        全显示的文本
     * @param highlight   要高亮的文本
     * @param ignoreCases true为忽略大小写,false为不忽略
     */
    private void highlightText(String text, String highlight, boolean ignoreCases) {
        // Colors every non-overlapping match from left to right. For "aaa" and "aa", only 0..2 is
        // colored.
        SpannableStringBuilder sp = new SpannableStringBuilder(text);
        int index = 0;
        int end = 0;
        if (ignoreCases) {
            highlight = toLowerCaseLetters(highlight);
        }
        // 关键词为空时不做高亮，避免死循环
        if (TextUtils.isEmpty(highlight)) {
            setText(sp);
            return;
        }
        if (ignoreCases) {
            String onLowerCaseText = text.toLowerCase();
            String onLowerCaseHighLight = highlight.toLowerCase();
            while ((end = onLowerCaseText.indexOf(onLowerCaseHighLight, index)) != -1) {
                index = end + highlight.length();
                // EXCLUSIVE_EXCLUSIVE: characters later inserted at a span's edges are not
                // colored.
                sp.setSpan(new ForegroundColorSpan(highlightColor), end, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            while ((end = text.indexOf(highlight, index)) != -1) {
                index = end + highlight.length();
                sp.setSpan(new ForegroundColorSpan(highlightColor), end, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(sp);
    }

    /**
     * <pre>
     * 测量文字宽度
     *
     * </pre>
     *
     * @param text 需要measure的文本
     * @return 文本的尺寸
     */
    private int measureTextWidth(String text) {
        Paint paint = this.getPaint();
        // Truncated to whole pixels, so 99.7 becomes 99.
        return (int) paint.measureText(text);
    }

    // 仅由英文字母组成时转为小写，否则原样返回
    private String toLowerCaseLetters(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        final int strLength = text.length();
        for (int i = 0; i < strLength; i++) {
            char c = text.charAt(i);
            if (c >= 'a' && c <= 'z') {
                sb.append(c);
            } else if (c >= 'A' && c <= 'Z') {
                // 'A' (65) + 32 gives 'a' (97).
                sb.append((char) ((int) c + 32));
            } else {
                // A single non-letter keeps the whole input: "AbC" becomes "abc", but "Ab1" stays
                // "Ab1".
                return text;
            }
        }
        return sb.toString();
    }

}
