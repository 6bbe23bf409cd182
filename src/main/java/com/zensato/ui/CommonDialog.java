/*
 * Builds a dialog from one fixed layout holding a title, scrollable text, optional custom views
 * and up to two buttons. Callers fill a CommonDialogBuilder, whose setters only store values in a
 * private CommonDialogParams. create() then constructs the dialog with the stored gravity, and
 * applyTo pushes every stored value onto the dialog's views, wiring one shared click listener to
 * both buttons. The constructor inflates the layout, looks up the views and sizes the window
 * before any value is applied, so applyTo can rely on those view fields. A global layout listener
 * then caps the text scroll area at a quarter of the screen height.
 */
package com.zensato.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvavex.utils.ActivityStack;
import com.dalvavex.video.R;

/**
 * <pre>
 * 通用对话框
 * 仅自适应宽度
 *
 * </pre>
 */
public class CommonDialog extends Dialog {

    /**
     * 显示在对话框中间的文本
     **/
    private TextView contentView;
    /**
     * 显示在对话框中间内容的ScrollView
     * 用于放置contentView，限定contentView的显示高度
     **/
    private ScrollView contentScroll;
    /**
     * 显示对话框中间的自定义内容布局
     **/
    private LinearLayout customContentLayout;
    /**
     * 显示对话框全内容的自定义内容布局
     **/
    private RelativeLayout fullCustomLayout;
    /**
     * 位于contentView下方的自定义布局
     **/
    private RelativeLayout belowContentLayout;

    /**
     * 对话框的标题控件
     * <p>
     * 布局规则由CommonDialogParams的titleAnchor设置
     * </p>
     */
    private TextView titleView;

    /**
     * 对话框的确定按钮控件
     * <br/>
     * 该控件的标题由setText(positiveText)设置
     * 该控件的监听器由setOnClickListener(clickListener)设置
     * 对应于CommonDialogParams的positiveText
     * </br>
     */
    private Button positiveButton;

    /**
     * 确定和取消按钮之间的间隔
     */
    private View centerSpace;

    /**
     * 对话框的取消按钮控件
     * <br/>
     * 该控件的标题由setText(negativeText)设置
     * 该控件的监听器由setOnClickListener(clickListener)设置
     * 对应于CommonDialogParams的negativeText
     * 最终显示时，可能被隐藏。
     * </br>
     */
    private Button negativeButton;

    /**
     * 按钮所在的布局
     */
    private LinearLayout buttonLayout;

    /**
     * 对话框整体的显示位置
     */
    private int gravity = Gravity.BOTTOM;

    /**
     * 屏幕高度，用于限制内容区域高度
     */
    private int screenHeight;

    /**
     * 未使用
     */
    private boolean touchCancelable;

    /**
     * 未使用
     */
    private View dividerView;

    /**
     * 未使用
     */
    private ImageView iconView;

    /**
     * 未使用
     */
    private TextView secondaryTextView;

    /**
     * The public constructor always docks at the bottom. CommonDialogBuilder.create instead passes
     * its own stored gravity, which defaults to Gravity.CENTER.
     */
    public CommonDialog(Context context) {
        this(context, Gravity.BOTTOM);
    }

    private CommonDialog(Context context, int gravity) {
        super(context, R.style.bottom_in_dialog_theme);
        this.gravity = gravity;

        // View lookup and window sizing happen here, so every setter and
        // CommonDialogParams.applyTo can use the view fields right after construction.
        initViews();
    }

    private void initViews() {
        // Taps outside the window do not cancel the dialog.
        setCanceledOnTouchOutside(false);
        // The layout must be set before the findViewById calls below, otherwise every lookup finds
        // nothing and the fields stay null.
        setContentView(R.layout.common_dialog);

        buttonLayout = findViewById(R.id.common_dialog_btn_layout);
        positiveButton = findViewById(R.id.common_dialog_positive_btn);
        centerSpace = findViewById(R.id.common_dialog_center_space);
        negativeButton = findViewById(R.id.common_dialog_negative_btn);
        titleView = findViewById(R.id.common_dialog_title);
        contentView = findViewById(R.id.common_dialog_content);
        contentScroll = findViewById(R.id.common_dialog_content_scroll);
        customContentLayout = findViewById(R.id.custom_dialog_content);
        fullCustomLayout = findViewById(R.id.full_custom_dialog_content);
        // 位于contentView下方的自定义布局（RelativeLayout）
        belowContentLayout = findViewById(R.id.custom_dialog_view_below_content);

        // Runs after the lookups and sets screenHeight, which the layout listener installed by
        // applyTo reads later.
        applyWindowLayout();
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        window.setGravity(gravity);

        // 通过系统服务，得到屏幕的尺寸信息
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the full display size in pixels through the application context's window service.
        // The width sizes the window here; the height is kept for the content-height cap.
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Bottom gravity gets the slide-in animation and the full screen width. Any other gravity
        // gets 90% of the width: a 1080 px wide screen gives (1080 * 9) / 10 = 972 px.
        if (Gravity.BOTTOM == gravity) {
            // 底部弹出动画
            window.setWindowAnimations(R.style.bottom_in_dialog_style);
            //设置dialog宽度，全部屏宽度
            setDialogWidth(screenWidth);
        } else {
            setDialogWidth((screenWidth * 9) / 10);
        }
    }

    private void setDialogWidth(int width) {
        Window dialogWindow = getWindow();
        // Only the width attribute is changed; the other window attributes are written back as
        // they were read.
        WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
        localLayoutParams.width = width;
        dialogWindow.setAttributes(localLayoutParams);
    }

    /**
     * <pre>
     * 设置Dialog中文字内容
     *
     * </pre>
     */
    public void setContentText(String contentText) {
        // The null check only matters if the layout lacks the view id; the call then does nothing.
        if (contentView != null) {
            contentView.setText(contentText);
        }
    }

    /**
     * <pre>
     * 设置Dialog的标题
     *
     * </pre>
     */
    public void setTitleText(CharSequence titleText) {
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /**
     * <pre>
     *  设置文字的对齐方式，-1表示不修改
     *
     * </pre>
     */
    public void setContentGravity(int textAlignment) {
        // -1 is the same "leave unchanged" value that CommonDialogParams uses as its default
        // contentGravity. Any other value goes to TextView.setGravity, so Gravity flags are
        // expected despite the parameter name.
        if (textAlignment != -1) {
            if (contentView != null) {
                contentView.setGravity(textAlignment);
            }
        }
    }

    /**
     * <pre>
     * 在Dialog中添加自定义的View
     * 将他添加到customContentLayout, 其在Dialog的显示位置，由布局文件common_dialog.xml确定，
     *
     * </pre>
     */
    public void addContentView(View view) {
        // 没有自定义margins
        addContentViewWithMargins(view, null);
    }

    /**
     * <pre>
     * 在Dialog中添加自定义的View
     * 同时，为布局设定margins
     *
     * </pre>
     */
    public void addContentViewWithMargins(View view, CommonDialogMargins margins) {
        // A null view is ignored, so applyTo can call this even when no custom view was set.
        if (view == null) {
            return;
        }
        // The text scroll area is hidden, so the custom view takes the place of the text rather
        // than sitting beside it.
        if (contentScroll != null) {
            contentScroll.setVisibility(View.GONE);
        }
        if (customContentLayout != null) {
            customContentLayout.setVisibility(View.VISIBLE);

            if (margins != null) {
                // The cast requires the layout's parent in common_dialog to be a RelativeLayout.
                // The margins are copied as pixel values.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customContentLayout.getLayoutParams();

                layoutParams.topMargin = margins.top;
                layoutParams.bottomMargin = margins.bottom;
                layoutParams.leftMargin = margins.left;
                layoutParams.rightMargin = margins.right;

                customContentLayout.setLayoutParams(layoutParams);
            }

            // Each call appends another child and removes nothing earlier. A view that already has
            // a parent makes addView throw, which is why applyTo detaches views first.
            customContentLayout.addView(view);
        }
    }

    /**
     * <pre>
     * 显示整个自定义Dialog内容
     *
     * </pre>
     *
     * @see CommonDialog#addContentView(View contentView)
     */
    public void addFullCustomView(View contentView) {
        addFullCustomViewWithMargins(contentView, null);
    }

    /**
     * Follows the same steps as addContentViewWithMargins, but on fullCustomLayout, and the text
     * scroll area is left visible.
     */
    public void addFullCustomViewWithMargins(View contentView, CommonDialogMargins margins) {
        if (contentView == null) {
            return;
        }
        if (fullCustomLayout != null) {
            fullCustomLayout.setVisibility(View.VISIBLE);

            if (margins != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fullCustomLayout.getLayoutParams();

                layoutParams.topMargin = margins.top;
                layoutParams.bottomMargin = margins.bottom;
                layoutParams.leftMargin = margins.left;
                layoutParams.rightMargin = margins.right;

                fullCustomLayout.setLayoutParams(layoutParams);
            }
            fullCustomLayout.addView(contentView);
        }
    }

    /**
     * <pre>
     * 在contentView下面添加自定义的View
     *
     * </pre>
     */
    public void addBelowContentView(View contentView) {
        // There is no margins variant here, so belowContentLayout keeps the margins from its own
        // layout params.
        if (contentView == null) {
            return;
        }
        if (belowContentLayout != null) {
            belowContentLayout.setVisibility(View.VISIBLE);
            belowContentLayout.addView(contentView);
        }
    }

    /**
     * <pre>
     * 对外提供的确定按钮View
     *
     * </pre>
     */
    public Button getPositiveButton() {
        // Returns the live button. Changes made after applyTo stay in place unless applyTo runs
        // again and overwrites the text, listener and visibility.
        return positiveButton;
    }

    /**
     * <pre>
     * 对外提供的取消按钮View
     *
     * </pre>
     */
    public Button getNegativeButton() {
        return negativeButton;
    }

    /**
     * Each setter only records a value in dialogParams and returns this for chaining. Nothing
     * touches a view until create or applyTo runs.
     */
    public static final class CommonDialogBuilder {
        private final CommonDialogParams dialogParams;

        public CommonDialogBuilder(Context context) {
            dialogParams = new CommonDialogParams(context);
        }

        public CommonDialog create() {
            return dialogParams.createDialog();
        }

        /**
         * Pushes all recorded values onto an existing dialog. Custom views are detached from their
         * current parent first, so the same view can move between dialogs.
         */
        public CommonDialog applyTo(CommonDialog dialog) {
            return dialogParams.applyTo(dialog);
        }

        public CommonDialogBuilder setTitle(CharSequence title) {
            dialogParams.title = title;
            return this;
        }

        /**
         * The anchor is a RelativeLayout verb such as ALIGN_PARENT_LEFT. 0 keeps the title's rules
         * from the layout.
         */
        public CommonDialogBuilder setTitleAnchor(int anchor) {
            dialogParams.titleAnchor = anchor;
            return this;
        }

        /**
         * 0 keeps the title color from the layout.
         */
        public CommonDialogBuilder setTitleColor(int color) {
            dialogParams.titleColor = color;
            return this;
        }

        public CommonDialogBuilder setContent(CharSequence content) {
            dialogParams.content = content;
            return this;
        }

        public CommonDialogBuilder setSubtitle(String subtitle) {
            dialogParams.subtitle = subtitle;
            return this;
        }

        public CommonDialogBuilder setCustomView(View customView) {
            return setCustomViewWithMargins(customView, null);
        }

        /**
         * Null margins keep the custom area's margins from the layout.
         */
        public CommonDialogBuilder setCustomViewWithMargins(View customView, CommonDialogMargins margins) {
            dialogParams.customView = customView;
            dialogParams.customViewMargins = margins;
            return this;
        }

        public CommonDialogBuilder setFullCustomView(View customView) {
            return setFullCustomViewWithMargins(customView, null);
        }

        public CommonDialogBuilder setFullCustomViewWithMargins(View customView, CommonDialogMargins margins) {
            dialogParams.fullCustomView = customView;
            dialogParams.fullCustomViewMargins = margins;
            return this;
        }

        public CommonDialogBuilder setBelowContentView(View customView) {
            dialogParams.belowContentView = customView;
            return this;
        }

        /**
         * Only create reads this value. applyTo on an existing dialog leaves that dialog's window
         * gravity as it is.
         */
        public CommonDialogBuilder setGravity(int gravity) {
            dialogParams.gravity = gravity;
            return this;
        }

        public CommonDialogBuilder setPositiveText(String pos) {
            dialogParams.positiveText = pos;
            return this;
        }

        /**
         * 0 keeps the button's layout color; the same holds for setNegativeColor.
         */
        public CommonDialogBuilder setPositiveColor(int pos) {
            dialogParams.positiveColor = pos;
            return this;
        }

        // 此方法暂时尚不实现
        @Deprecated
        public CommonDialogBuilder setButtonColor(int btnColor) {
            dialogParams.buttonColorUnused = btnColor;
            return this;
        }

        public CommonDialogBuilder setNegativeColor(int neg) {
            dialogParams.negativeColor = neg;
            return this;
        }

        public CommonDialogBuilder setNegativeText(String neg) {
            dialogParams.negativeText = neg;
            return this;
        }

        public CommonDialogBuilder setButtonListener(OnButtonClickListener listener) {
            dialogParams.buttonListener = listener;
            return this;
        }

        public CommonDialogBuilder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            dialogParams.cancelListener = cancelListener;
            return this;
        }

        public CommonDialogBuilder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            dialogParams.dismissListener = dismissListener;
            return this;
        }

        /**
         * Hiding either button also hides centerSpace.
         */
        public CommonDialogBuilder hideNegativeButton() {
            dialogParams.hideNegativeButton = true;
            return this;
        }

        public CommonDialogBuilder hidePositiveButton() {
            dialogParams.hidePositiveButton = true;
            return this;
        }

        /**
         * With both buttons hidden, applyTo also hides the whole button row.
         */
        public CommonDialogBuilder hideAllButtons() {
            dialogParams.hidePositiveButton = true;
            dialogParams.hideNegativeButton = true;
            return this;
        }

        /**
         * When true, the default, every button click dismisses the dialog after the listener has
         * run.
         */
        public CommonDialogBuilder setCancelOnButtonClick(boolean cancel) {
            dialogParams.cancelOnButtonClick = cancel;
            return this;
        }

        public CommonDialogBuilder setItemListener(OnItemSelectListener listener) {
            dialogParams.itemListener = listener;
            return this;
        }

        public CommonDialogBuilder setCenterContent(boolean centered) {
            dialogParams.centerContent = centered;
            return this;
        }

        /**
         * -1, the default, leaves the content text's gravity as laid out.
         */
        public CommonDialogBuilder setContentTextGravity(int gravity) {
            dialogParams.contentGravity = gravity;
            return this;
        }
    }

    /**
     * Holds every builder value plus the dialog they were last applied to. The shared
     * clickListener reads dialog, buttonListener and cancelOnButtonClick at click time, so builder
     * calls made after create still change how clicks on an already built dialog behave.
     */
    private static final class CommonDialogParams {
        /**
         * 上下文对象
         */
        private final Context context;

        /**
         * 确定按钮文本
         */
        private String positiveText;

        /**
         * 对话框中间的描述文本
         */
        private CharSequence content;

        /**
         * 整个Dialog的标题
         */
        private CharSequence title;

        /**
         * 副标题文本（未使用）
         */
        private String subtitle;

        /**
         * title的布局规则（RelativeLayout rule），0表示不修改
         */
        private int titleAnchor;

        private int titleColor;

        /**
         * 确认按钮
         */
        private int positiveColor = 0;
        private int buttonColorUnused = Color.WHITE;

        /**
         * 取消按钮
         */
        private String negativeText;
        private int negativeColor = 0;

        /**
         * 监听器
         */
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        private OnButtonClickListener buttonListener;
        /**
         * Only read into the message built when dismissing from a button click fails.
         */
        private OnItemSelectListener itemListener;
        /**
         * 比较特殊的，自定义对话框中间区域
         * 显示在中间内容位置
         */
        private View customView;
        private CommonDialogMargins customViewMargins;
        /**
         * 采用customView将整个区域占据
         */
        private View fullCustomView;
        private CommonDialogMargins fullCustomViewMargins;

        private View belowContentView;

        /**
         * 是否隐藏取消按钮
         */
        private boolean hideNegativeButton;
        /**
         * 是否隐藏确定按钮
         */
        private boolean hidePositiveButton;

        /**
         * 整个Dialog在mainWindow中显示的位置
         */
        private int gravity = Gravity.CENTER;

        /**
         * 未使用
         */
        private boolean centerContent;

        /**
         * 点击按钮后是否关闭Dialog，默认关闭
         */
        private boolean cancelOnButtonClick = true;

        private int contentGravity = -1;

        /**
         * Set by applyTo. The shared click listener reports to, and dismisses, whichever dialog
         * applyTo received last.
         */
        private CommonDialog dialog;

        private CommonDialogParams(Context context) {
            this.context = context;
        }

        /**
         * 将当前类的属性（基本都可进行设置）添加到对应的控件中
         * （e.g. 将positiveText设置到positiveButton，将customView添加到customContentLayout中）
         */
        private CommonDialog applyTo(CommonDialog dialog) {
            this.dialog = dialog;

            // When the positive button is shown, centerSpace is restored here, but a hidden
            // negative button below hides it again. The spacer is therefore visible only when both
            // buttons are.
            if (hidePositiveButton) {
                this.dialog.positiveButton.setVisibility(View.GONE);
                this.dialog.centerSpace.setVisibility(View.GONE);
            } else {
                this.dialog.positiveButton.setVisibility(View.VISIBLE);
                this.dialog.centerSpace.setVisibility(View.VISIBLE);
                this.dialog.positiveButton.setText(positiveText);
                // Both buttons share clickListener, which tells them apart by view id.
                this.dialog.positiveButton.setOnClickListener(clickListener);

                if (positiveColor != 0) {
                    this.dialog.positiveButton.setTextColor(positiveColor);
                }
            }

            if (hideNegativeButton) {
                this.dialog.negativeButton.setVisibility(View.GONE);
                this.dialog.centerSpace.setVisibility(View.GONE);
            } else {
                this.dialog.negativeButton.setVisibility(View.VISIBLE);
                // A null negativeText leaves the button with empty text.
                this.dialog.negativeButton.setText(negativeText);
                this.dialog.negativeButton.setOnClickListener(clickListener);

                if (negativeColor != 0) {
                    this.dialog.negativeButton.setTextColor(negativeColor);
                }
            }

            if (hidePositiveButton && hideNegativeButton) {
                this.dialog.buttonLayout.setVisibility(View.GONE);
            } else {
                this.dialog.buttonLayout.setVisibility(View.VISIBLE);
            }

            // Null listeners are passed through as well and replace any listener set before.
            this.dialog.setOnCancelListener(cancelListener);
            this.dialog.setOnDismissListener(dismissListener);
            // Set even when content is null, which empties the text.
            this.dialog.contentView.setText(content);

            if (contentGravity != -1) {
                this.dialog.contentView.setGravity(contentGravity);
            }

            // Each view is removed from any current parent first, because addView throws when the
            // child already has a parent. Null views pass through both steps untouched.
            detachFromParent(customView);
            this.dialog.addContentViewWithMargins(customView, customViewMargins);
            detachFromParent(fullCustomView);
            this.dialog.addFullCustomViewWithMargins(fullCustomView, fullCustomViewMargins);

            detachFromParent(belowContentView);
            this.dialog.addBelowContentView(belowContentView);

            // 内容超过屏幕高度的1/4时限制滚动区域高度
            final ViewTreeObserver observer = this.dialog.contentView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    int height = CommonDialogParams.this.dialog.contentView.getMeasuredHeight();
                    // A height of zero means the text has not been measured yet, so this pass does
                    // nothing and the listener waits for a later one.
                    if (0 != height) {
                        // Example: screenHeight 2000 gives a cap of (int) (2000 * 0.25) = 500 px.
                        // Text measuring 800 px makes the scroll area 500 px tall and scrollable,
                        // while 300 px of text gets WRAP_CONTENT.
                        if (height > (CommonDialogParams.this.dialog.screenHeight * 0.25)) {
                            CommonDialogParams.this.dialog.contentScroll.getLayoutParams().height =
                                    (int) (CommonDialogParams.this.dialog.screenHeight * 0.25);
                        } else {
                            CommonDialogParams.this.dialog.contentScroll.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        CommonDialogParams.this.dialog.contentScroll.requestLayout();

                        // Reached only after a non-zero height has been applied, so passes with
                        // zero height leave the listener registered.
                        ActivityStack.removeOnGlobalLayoutListener(CommonDialogParams.this.dialog.contentView.getViewTreeObserver(), this);
                    }
                }
            });

            // A null or empty title hides the title view entirely.
            if (TextUtils.isEmpty(title)) {
                this.dialog.titleView.setVisibility(View.GONE);
            } else {
                this.dialog.titleView.setVisibility(View.VISIBLE);
                this.dialog.titleView.setText(title);

                // addRule with 0 drops a verb. Clearing the centring and both parent alignments
                // first means the anchor does not combine with them; ALIGN_PARENT_RIGHT, for
                // example, replaces a centred title.
                if (titleAnchor != 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.dialog.titleView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    layoutParams.addRule(titleAnchor);
                    this.dialog.titleView.setLayoutParams(layoutParams);
                }
            }

            // 0 keeps the title color from the layout. This runs even when the title is hidden.
            if (titleColor != 0) {
                this.dialog.titleView.setTextColor(titleColor);
            }

            return this.dialog;
        }

        private CommonDialog createDialog() {
            // Gravity goes to the constructor because the window gravity and width are fixed
            // there, before applyTo runs.
            return applyTo(new CommonDialog(context, gravity));
        }

        private static void detachFromParent(View view) {
            // Only parents that are ViewGroups are detached; a null view or a view without a
            // parent is left alone.
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        /**
         * The buttonListener callback runs before the optional dismiss, so it still sees the
         * dialog showing. If dismiss throws IllegalArgumentException, it is rethrown as a
         * RuntimeException whose message carries the title, the content and the listeners' class
         * info.
         */
        private final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == R.id.common_dialog_positive_btn) {
                    if (buttonListener != null) {
                        buttonListener.onPositiveClick(dialog);
                    }
                } else if (id == R.id.common_dialog_negative_btn) {
                    if (buttonListener != null) {
                        buttonListener.onNegativeClick(dialog);
                    }
                }

                // With cancelOnButtonClick false, closing the dialog is left to the listener.
                if (cancelOnButtonClick) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException exception) {
                        throw new RuntimeException(buildDebugMessage(dialog, buttonListener, itemListener));
                    }
                }
            }
        };

        /**
         * Produces "title:…;content:…;outclass1:…;outclass2:…", using empty strings for a null
         * text or listener. For title "Delete", content "Sure?" and no item listener, it gives
         * title:Delete;content:Sure?;outclass1:<ActivityStack.getClassInfo result>;outclass2: with
         * nothing after the last colon.
         */
        private String buildDebugMessage(CommonDialog dialog, OnButtonClickListener buttonListener, OnItemSelectListener itemSelectListener) {
            String title = "";
            String content = "";
            Object outclassName1 = "";
            Object outclassName2 = "";

            final CharSequence titleSequence = dialog.titleView.getText();
            final CharSequence contentSequence = dialog.contentView.getText();

            if (titleSequence != null) {
                title = titleSequence.toString();
            }
            if (contentSequence != null) {
                content = contentSequence.toString();
            }

            if (buttonListener != null) {
                outclassName1 = ActivityStack.getClassInfo(buttonListener);
            }
            if (itemSelectListener != null) {
                outclassName2 = ActivityStack.getClassInfo(itemSelectListener);
            }

            StringBuilder builder = new StringBuilder();
            builder.append("title:").append(title)
                    .append(";content:").append(content)
                    .append(";outclass1:").append(outclassName1)
                    .append(";outclass2:").append(outclassName2);

            return builder.toString();
        }
    }

    /**
     * 按钮事件监听器
     */
    public interface OnButtonClickListener {
        /**
         * Called with the dialog before any automatic dismiss.
         */
        void onPositiveClick(DialogInterface dialog);

        void onNegativeClick(DialogInterface dialog);
    }

    /**
     * 选项事件监听器
     */
    public interface OnItemSelectListener {
        void onItemSelected(int which, boolean selected);
    }

    /**
     * Holds pixel margins that are copied field by field onto the target layout's RelativeLayout
     * params. Note the constructor order: left, top, right, bottom.
     */
    public static class CommonDialogMargins {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public CommonDialogMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
