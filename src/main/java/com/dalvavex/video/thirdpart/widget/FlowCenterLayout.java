/*
 * Arranges child views in wrapped rows, each row horizontally centered, with itemGap pixels
 * between neighbours and between rows, and uses the children as selectable text chips built from
 * dislike reasons. setDataList adds one TextView per reason with the reason as its tag. onMeasure
 * and onLayout walk the children in the same order with the same fit rule, so the measured height
 * matches the placed rows. Each chip click toggles its selected state, and the shared click
 * listener recomputes the selection through getSelectedChoices and tells the SelectionListener
 * whether anything is selected.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.utils.DensityUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.DislikeReasonArray;

import java.util.ArrayList;
import java.util.List;

public class FlowCenterLayout extends LinearLayout{
    /**
     * Gap in pixels between chips in a row and between rows, read from the itemgap attribute; zero
     * when the view is built in code or the attribute is absent.
     */
    private int itemGap;
    /**
     * Never changed in the shown code, so every row is centered.
     */
    private boolean centered = true;
    /**
     * Built lazily by getColorStateList and shared by all chips.
     */
    private ColorStateList colorStates;

    /**
     * Chip paddings converted from dp once, when the class loads.
     */
    private static final int horizontalPadding = DensityUtil.dip2px(29.0F);
    private static final int verticalPadding = DensityUtil.dip2px(10.0F);

    private SelectionListener selectionListener;

    public interface SelectionListener{
        void onSelectionChanged(boolean hasSelection);
    }

    public FlowCenterLayout(Context context) {
        this(context, null);
    }

    public FlowCenterLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowCenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOrientation();
        readAttributes(attrs);
    }


    public void setSelectionListener(SelectionListener listener){
        this.selectionListener = listener;
    }

    private void initOrientation() {
        setOrientation(HORIZONTAL);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // recycle runs in finally so the TypedArray is released even if reading fails.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FlowCenterLayout);
        try {
            this.itemGap = typedArray.getDimensionPixelSize(R.styleable.FlowCenterLayout_itemgap, 0);
        }finally {
            typedArray.recycle();
        }
    }

    public void setDataList(DislikeReasonArray dislikeReasons){

        if (dislikeReasons == null || dislikeReasons.count() == 0){
            return;
        }

        TextView textView = null;
        int childCount = dislikeReasons.count();
        // Chips are appended to any existing children, so a second call adds a second set. A null
        // reason is skipped while ids still follow the index, so ids can have gaps.
        for (int i = 0; i < childCount;i++){
            DislikeReasonArray.DislikeReason dislikeReason = dislikeReasons.getReason(i);

            if (dislikeReason != null) {
                textView = createItemView(dislikeReason.caption);
                textView.setId(i);
                // The tag carries the reason back to getSelectedChoices.
                textView.setTag(dislikeReason);
                addView(textView);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The size set by super.onMeasure is replaced by setMeasuredDimension below;
        // measureChildren then measures every chip against this view's own specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        // With no chips the view takes zero size in both directions.
        if(childCount == 0){
            setMeasuredDimension(0,0);
            return;
        }
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int viewMaxPaddingW = getPaddingLeft() + getPaddingRight();
        int viewMaxPaddingH = getPaddingTop() + getPaddingBottom();
        int maxWidth = 0;
        int maxHeight = 0;

        int curWidth = 0;
        int curHeight = 0;
        int lineNumber = 0;

        // Width available for chips on one line: spec width minus horizontal padding.
        int maxLineWidth = sizeWidth - viewMaxPaddingW;
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // The cast holds because the generateLayoutParams overrides produce LinearLayout
            // params, which extend MarginLayoutParams.
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            // A gap is counted before every chip but the first, and a chip that would overflow
            // starts a new line. Example with 300 available, gap 10 and chips 120 wide, 40 high:
            // the second chip makes 250, the third would make 380 and wraps, and closing the last
            // line brings the height to 40 + 10 + 40 = 90.
            if (curWidth + childWidth + (i == 0 ? 0 : this.itemGap) > maxLineWidth){
                maxWidth = Math.max(curWidth, maxWidth);
                curWidth = childWidth;
                maxHeight += curHeight +( lineNumber == 0 ? 0 : this.itemGap);
                curHeight = childHeight;
                lineNumber ++;
            }else{
                curWidth += childWidth + (i == 0 ? 0 : this.itemGap);
                curHeight = Math.max(curHeight, childHeight);
            }

            // After the last chip the still-open line is folded into the totals.
            if (i == childCount - 1){
                maxWidth = Math.max(maxWidth, curWidth);
                maxHeight += curHeight +( lineNumber == 0 ? 0 : this.itemGap);
                lineNumber++;
            }
        }

        maxWidth += viewMaxPaddingW;
        maxHeight += viewMaxPaddingH;
        int measuredWidth = sizeWidth;
        int measuredHeight = sizeHeight;
        // Under EXACTLY the spec size wins; otherwise the content size is used without clamping to
        // the spec size.
        if (modeWidth != MeasureSpec.EXACTLY) {
            measuredWidth = maxWidth;
        }
        if (modeHeight != MeasureSpec.EXACTLY) {
            measuredHeight = maxHeight;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineStartX = getPaddingLeft();
        int lineStartY = getPaddingTop();
        // Right padding is kept here and subtracted from r when checking whether a chip fits.
        int lineEndX = getPaddingRight();
        int lineNum = 0;
        int lineMaxHeight = 0;
        int lineWidth = 0;
        int startIndex = 0;
        int curIndex = 0;
        int childCount = getChildCount();
        boolean isFirstInLine = true;
        for (curIndex = 0; curIndex < childCount; curIndex++) {
            View child = getChildAt(curIndex);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            //除了行首以外, 每个子 view 前都要加上 itemgap 的宽度
            int appendWidth = childWidth  + ( isFirstInLine ? 0 : this.itemGap);

            // The test reduces to lineWidth + appendWidth fitting inside (r - l) minus both
            // paddings, the same limit onMeasure used.
            if (l + lineStartX+ lineWidth + appendWidth <= r - lineEndX){
                lineWidth += appendWidth;
                lineMaxHeight = Math.max(lineMaxHeight, childHeight);
                isFirstInLine = false;
            }else{
                // The row that ended before this chip is placed with half its free space on the
                // left. Example: width 360, no padding and row width 250 give an offset of (360 -
                // 250) / 2 = 55.
                int addLineGap = lineStartX;
                if (this.centered){
                    addLineGap += (int) (((r - l) - lineWidth - lineStartX - lineEndX) * 1.0 / 2.0);
                }

                layoutRow(lineStartY, addLineGap, startIndex, curIndex, lineNum);
                startIndex = curIndex;
                // lineStartY moves down by the row height, adding a gap only from the second row
                // on, while layoutRow adds the gap for the row it places; row n therefore starts n
                // gaps below the sum of the earlier row heights.
                lineStartY += lineMaxHeight +( lineNum == 0 ? 0 : this.itemGap);
                lineMaxHeight = childHeight;
                lineNum ++;
                // The current chip opens the new row, so its width becomes the row width and the
                // next chip is not first in line.
                lineWidth = childWidth;
                isFirstInLine = false;
            }

            // The last chip closes the open row, whether it joined that row or started it.
            if (curIndex == childCount - 1){
                int addLineGap = lineStartX;
                if (this.centered){
                    addLineGap += (int) (((r - l) - lineWidth - lineStartX - lineEndX) * 1.0 / 2.0);
                }

                layoutRow(lineStartY,addLineGap, startIndex, childCount, lineNum);
                lineNum ++;
            }
        }

    }

    //摆放一行中下标为 [start, end) 的子 view
    private void layoutRow(int lineStartY, int lineStartX,  int start , int end, int line){
        // Rows after the first are pushed down by one gap here; left positions add each chip's
        // margins and an itemGap before every chip but the row's first.
        lineStartY += (line == 0 ? 0 : itemGap);
        int curL = lineStartX;
        for (int i = start; i < end; i++){
            View view = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
            int left = curL + layoutParams.leftMargin;
            if (i != start){
                left += itemGap;
            }
            view.layout(left, lineStartY+ layoutParams.topMargin,
                    left +view.getMeasuredWidth(), lineStartY +layoutParams.topMargin+view.getMeasuredHeight() );
            curL =left + view.getMeasuredWidth() + layoutParams.rightMargin;
        }
    }

    /**
     * Every chip shares the same padding, selector background and state-keyed color list, so
     * setSelected changes both its look and its text color.
     */
    private TextView createItemView(String caption){
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        textView.setBackgroundResource(R.drawable.dislike_item_bg_selector);
        textView.setTextColor(getColorStateList());
        textView.setTextSize(14.0F);
        textView.setText(caption);
        textView.setOnClickListener(itemClickListener);
        return textView;
    }


    /**
     * The selected state set is listed first because the empty state set matches any state and
     * ColorStateList uses the first match.
     */
    private ColorStateList getColorStateList(){

        if (colorStates == null) {
            int[] colors = new int[]{Color.parseColor("#FB3B3B"),
                    Color.parseColor("#333333")};
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_selected};
            states[1] = new int[]{};
            colorStates =new ColorStateList(states,colors);
        }
        return colorStates;
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The toggle happens before the count, so the listener sees the selection after this
            // click.
            if (v != null){
                v.setSelected(!v.isSelected());
            }

            if (FlowCenterLayout.this.selectionListener != null){
                List<DislikeReasonArray.DislikeReason> giveChoice = getSelectedChoices();
                // A null list (no chips) and an empty list both count as no selection.
                boolean hasChoice = giveChoice != null && giveChoice.size() > 0;
                FlowCenterLayout.this.selectionListener.onSelectionChanged(hasChoice);
            }
        }
    };


    public List<DislikeReasonArray.DislikeReason> getSelectedChoices(){

        // Returns null when there are no children, otherwise a new list, possibly empty, in child
        // order; children whose tag is not a reason are skipped.
        int childCount = this.getChildCount();
        if (childCount <= 0){
            return null;
        }

        List<DislikeReasonArray.DislikeReason> selectedReasons = new ArrayList<DislikeReasonArray.DislikeReason>();
        for (int i = 0; i < childCount; i++){
            View child = this.getChildAt(i);
            if (child == null){
                continue;
            }

            Object reasonObj = child.getTag();
            if (child.isSelected() && reasonObj instanceof DislikeReasonArray.DislikeReason){
                DislikeReasonArray.DislikeReason reason = (DislikeReasonArray.DislikeReason)reasonObj;
                selectedReasons.add(reason);
            }
        }

        return selectedReasons;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get WRAP_CONTENT in both directions.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
