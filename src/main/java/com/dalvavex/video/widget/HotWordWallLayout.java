/*
 * Lays out hot words as a wrapping wall of coloured text chips, at most two lines high, and
 * reports which words were shown and clicked. bindHotWords inflates one TextView per word in list
 * order and clears the cached height. The next onMeasure then measures each chip, sizes the wall
 * and tags every word that fits with the current pageNum. onLayout repeats the same wrapping rule
 * to place the chips. getStartIndex reads the pageNum tags that earlier measures wrote into the
 * shared word list, so a later page starts after the words an earlier page already showed.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.hotword.HotWordInfo;

import java.util.List;

public class HotWordWallLayout extends ViewGroup {
    private static final String TAG = "HotWordWallLayout";
    /**
     * Cached wall height. 0 means it is not computed yet, so onMeasure recalculates it and sends
     * the impression stat once for each bind.
     */
    private int totalHeight;
    private int horizontalSpacing = DensityUtil.dpToPx(4);
    private int verticalSpacing = DensityUtil.dpToPx(4);
    private List<HotWordInfo.HotWord> hotWords;
    private int maxLines = 2;
    /**
     * Also written into each word that fits during measure, and it picks the first shown child
     * through getStartIndex.
     */
    private int pageNum = -1;// 标识是第几页 0-2,-1为全部
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HotWordWallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HotWordWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotWordWallLayout(Context context) {
        super(context);
    }

    public void bindHotWords(List<HotWordInfo.HotWord> hotWords, int pageNum) {
        totalHeight = 0;// bind时必须重新计算高度
        // On an empty or null list the previous children and words stay, but the height is still
        // recomputed on the next measure.
        if (hotWords == null || hotWords.size() == 0) {
            return;
        }
        this.hotWords = hotWords;
        this.pageNum = pageNum;
        removeAllViews();
        for (HotWordInfo.HotWord hotWord : hotWords) {
            // Inflating with a null parent drops the root layout params, so addView gives the chip
            // default params.
            final TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.video_list_hot_word_show_item, null);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second click on a word does nothing: no recolouring, no listener callback
                    // and no stat.
                    if (hotWord.clicked) {
                        return;// 已点击过的不再处理
                    }
                    hotWord.clicked = true;// 点击后不消失，但调整颜色
                    // Color.parseColor throws IllegalArgumentException if the colour string cannot
                    // be parsed.
                    textView.setTextColor(Color.parseColor(hotWord.clickedTextColor));
                    textView.setBackgroundColor(Color.parseColor(hotWord.clickedBgColor));
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(textView, hotWord);
                    }
                    StatReporter.logEvent(AppContextHolder.getContext(),
                            "scream_interestcard", "click_interestcard",
                            hotWord.word
                    );
                }
            });
            textView.setText(hotWord.word);
            // The clicked flag lives on the shared word object, so chips rebuilt from the same
            // list keep their clicked colours.
            if (hotWord.clicked) {// 二次初始化时需要设置初始颜色
                textView.setTextColor(Color.parseColor(hotWord.clickedTextColor));
                textView.setBackgroundColor(Color.parseColor(hotWord.clickedBgColor));
            } else {
                textView.setTextColor(Color.parseColor(hotWord.textColor));
                textView.setBackgroundColor(Color.parseColor(hotWord.bgColor));
            }
            addView(textView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (totalHeight == 0) {// 高度只计算一次
            totalHeight = 0;
            int viewHeight = 0;
            Logger2.d(TAG, "-->onMeasure, viewWidth:" + viewWidth + ",viewHeight:" + totalHeight);
            int currentLineWidth = 0;
            int currentLine = 1;
            StringBuilder sb = new StringBuilder();
            // Child i and hotWords.get(i) refer to the same word, because bindHotWords adds the
            // children in list order.
            for (int i = getStartIndex(); i < getChildCount(); i++) {
                TextView textView = (TextView) getChildAt(i);
                // A spec of 0 is UNSPECIFIED, so each chip measures at its natural text size.
                textView.measure(0, 0);
                viewHeight = textView.getMeasuredHeight();
                int viewTextWidth = textView.getMeasuredWidth();
                // The spacing is counted even for the first chip on a line. Example with width 300
                // and spacing 4: chips of 100 give line widths 104 and 208, and the third chip
                // tests 208+4+100=312>300, so it wraps.
                if (currentLineWidth + horizontalSpacing + viewTextWidth > viewWidth) {
                    currentLine++;
                    // A chip that would start a third line ends the loop. The remaining words get
                    // no pageNum tag and are not reported.
                    if (currentLine > maxLines) {// 最多两行
                        break;
                    }
                    currentLineWidth = 0;
                    totalHeight += viewHeight + verticalSpacing;
                }
                currentLineWidth += viewTextWidth + horizontalSpacing;
                // 保存上报数据
                HotWordInfo.HotWord hotWord = hotWords.get(i);
                hotWord.pageNum = pageNum;
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(hotWord.word);
            }
            // Adds the last line's height, which the wrap branch never adds. In the example above
            // the height becomes 2*(h+4).
            totalHeight += viewHeight + verticalSpacing;
            Logger2.d(TAG, "-->onMeasure, real height:" + totalHeight);
            if (sb.length() > 0) {
                Logger2.d(TAG, "-->onMeasure sb:" + sb.toString());

                StatReporter.logEventDetail(AppContextHolder.getContext(),
                        "scream_interestcard", "",
                        "show_interestcard",
                        sb.toString(),
                        "",
                        "pageNum_" + pageNum
                );
            }
        }

        Logger2.d(TAG, "onMeasure, viewWidth:" + viewWidth + ",viewHeight:" + totalHeight);
        // The width is taken from the spec size whatever its mode. The height is the cached value.
        setMeasuredDimension(viewWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger2.d(TAG, "onLayout changed:" + changed + ",l:" + l + ",t:" + t + ",r:" + r + ",b:" + b);
        int currentLineWidth = 0;
        int currentHeight = 0;
        int currentLine = 1;
        for (int i = getStartIndex(); i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            int viewWidth = textView.getMeasuredWidth();
            int viewHeight = textView.getMeasuredHeight();
            // Uses the same test as onMeasure, with r-l as the width, so the chips placed here are
            // exactly the ones measured and reported.
            if (currentLineWidth + horizontalSpacing + viewWidth > (r - l)) {
                currentLine++;
                if (currentLine > maxLines) {// 最多两行
                    // Children past this point, and children before the start index, are not
                    // positioned in this pass.
                    break;
                }
                currentLineWidth = 0;
                currentHeight += viewHeight + verticalSpacing;
            }
            textView.layout(currentLineWidth, currentHeight, currentLineWidth + viewWidth, currentHeight + viewHeight);
            currentLineWidth += viewWidth + horizontalSpacing;
        }
    }

    /**
     * 获取当前页显示的起始item
     *
     * @return 起始下标
     */
    private int getStartIndex() {
        int start = 0;
        switch (pageNum) {
            case 0:
                start = getPageNum1StartIndex();
                break;
            case 1:
                start = getPageNum2StartIndex();
                break;
            case 2:
                start = getPageNum3StartIndex();
                break;
            default:
                break;
        }
        return start;
    }

    private int getPageNum1StartIndex() {
        return 0;
    }

    /**
     * 第二页：跳过第一页已展示的，取第一个页码为1或-1的item
     *
     * @return 起始下标
     */
    private int getPageNum2StartIndex() {
        // Words tagged 0 by the first page are skipped. For pageNums [0,0,0,-1,-1] this returns 3.
        // Any other tag, such as 2, is passed over without returning, and 0 is returned if nothing
        // matches.
        if (hotWords == null || hotWords.size() == 0) {
            return 0;
        }
        for (int i = 0; i < hotWords.size(); i++) {
            HotWordInfo.HotWord hotWord = hotWords.get(i);
            if (hotWord.pageNum == 0) {
                continue;
            } else {
                if (hotWord.pageNum == 1
                        || hotWord.pageNum == -1) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 第三页：跳过前两页已展示的，取第一个页码为2或-1的item
     *
     * @return 起始下标
     */
    private int getPageNum3StartIndex() {
        // Words tagged 0 or 1 are skipped. For example [0,0,1,1,-1] returns 4. Other tags are
        // passed over, and 0 is returned when nothing matches, so the wall falls back to the first
        // word.
        if (hotWords == null || hotWords.size() == 0) {
            return 0;
        }
        for (int i = 0; i < hotWords.size(); i++) {
            HotWordInfo.HotWord hotWord = hotWords.get(i);
            if (hotWord.pageNum == 0) {
                continue;
            } else if (hotWord.pageNum == 1) {
                continue;
            } else if (hotWord.pageNum == 2
                    || hotWord.pageNum == -1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Called after the chip's colours have already switched to the clicked colours, and only on a
     * word's first click.
     */
    public interface OnItemClickListener {
        void onItemClick(TextView textView, HotWordInfo.HotWord hotWord);
    }
}
