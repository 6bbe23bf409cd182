/*
 * Shows a bottom-docked menu of up to four text items plus an optional cancel row, or places any
 * caller-supplied layout or view in the same window style. The menu constructors inflate
 * custom_dialog_default, bind the item and divider views and route every tap through onClick,
 * which dismisses first and then calls the matching MenuItemListener method. MenuDialogBuilder
 * stores texts, colors and the cancel flag; create then builds the dialog and pushes those values
 * through the set…Item methods, which hide any item whose text is empty. Every constructor ends
 * with applyWindowSettings, which docks and widens the window only for bottom gravity.
 */
package com.zensato.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvavex.video.R;

/**
 * <pre>
 * 该Dialog默认的弹出位置是底下（Gravity.BOTTOM）
 * 该dialog设置了自定义样式，参见xml文件
 *
 * </pre>
 */
public class MenuDialog extends Dialog implements View.OnClickListener {

    /**
     * The four item rows. Each row pairs with the divider of the same ordinal, and the two are
     * always shown or hidden together.
     */
    private TextView firstNameView;

    private TextView secondNameView;

    private TextView thirdNameView;

    private TextView fourthNameView;

    private View firstDividerView;
    private View secondDividerView;
    private View thirdDividerView;
    private View fourthDividerView;

    /**
     * Null until setItemListener gets a non-null listener; until then onClick only dismisses.
     */
    private MenuItemListener itemListener;
    /**
     * Root of the layout inflated by inflateLayout. It stays null for the constructor that takes a
     * ready-made View.
     */
    private View inflatedView;

    private int gravity = Gravity.BOTTOM;

    public interface MenuItemListener {
        void onFirstClick(DialogInterface dialog);

        void onSecondClick(DialogInterface dialog);

        void onThirdClick(DialogInterface dialog);

        void onFourthClick(DialogInterface dialog);

        void onCancelClick(DialogInterface dialog);
    }

    /**
     * Builds a menu with the cancel row wired, the same as passing true to the two-argument
     * constructor.
     */
    public MenuDialog(Context context) {
        super(context, R.style.bottom_in_dialog_theme);
        gravity = Gravity.BOTTOM;
        // Full-size params make the content fill the dialog window. The window width itself is set
        // by applyWindowSettings.
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View view = inflateLayout(context, R.layout.custom_dialog_default);
        addContentView(view, params);
        bindDefaultViews(view);
        applyWindowSettings();
    }

    public MenuDialog(Context context, boolean cancel) {
        super(context, R.style.bottom_in_dialog_theme);
        gravity = Gravity.BOTTOM;
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View view = inflateLayout(context, R.layout.custom_dialog_default);
        addContentView(view, params);
        bindViews(view, cancel);
        applyWindowSettings();
    }

    private void bindDefaultViews(View view) {
        bindViews(view, true);
    }

    /**
     * Requires the layout to contain all four items, the dividers and the cancel ids. A missing
     * item id makes the setOnClickListener calls below throw.
     */
    private void bindViews(View view, boolean cancel) {
        firstNameView = view.findViewById(R.id.first_name);
        secondNameView = view.findViewById(R.id.second_name);
        thirdNameView = view.findViewById(R.id.third_name);
        fourthNameView = view.findViewById(R.id.fourth_name);

        firstDividerView = view.findViewById(R.id.first_divider_line);
        secondDividerView = view.findViewById(R.id.second_divider_line);
        thirdDividerView = view.findViewById(R.id.third_divider_line);
        fourthDividerView = view.findViewById(R.id.fourth_divider_line);

        firstNameView.setOnClickListener(this);
        secondNameView.setOnClickListener(this);
        thirdNameView.setOnClickListener(this);
        fourthNameView.setOnClickListener(this);

        // With cancel true, only the cancel button gets the click listener. With false, the cancel
        // container, which has a different id, is hidden instead.
        if (cancel) {
            view.findViewById(R.id.custom_dialog_cancel).setOnClickListener(this);
        } else {
            view.findViewById(R.id.custom_dialog_cancel_view).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener always receives a dialog that is already
        // dismissed.
        this.dismiss();
        // Taps on any other view id still dismiss the dialog but call nothing.
        int i = v.getId();
        if (i == R.id.first_name) {
            if (itemListener != null) {
                itemListener.onFirstClick(MenuDialog.this);
            }
        } else if (i == R.id.second_name) {
            if (itemListener != null) {
                itemListener.onSecondClick(MenuDialog.this);
            }
        } else if (i == R.id.third_name) {
            if (itemListener != null) {
                itemListener.onThirdClick(MenuDialog.this);
            }
        } else if (i == R.id.fourth_name) {
            if (itemListener != null) {
                itemListener.onFourthClick(MenuDialog.this);
            }
        } else if (i == R.id.custom_dialog_cancel) {
            if (itemListener != null) {
                itemListener.onCancelClick(MenuDialog.this);
            }
        }
    }

    /**
     * The fields stay null for the constructors that skip bindViews, so the call then does
     * nothing.
     */
    public void setFirstItem(String firstString, int color) {
        if (firstNameView == null || firstDividerView == null) return;
        // Null or empty text hides both the row and its divider; otherwise the text and color are
        // applied and both are shown.
        if (TextUtils.isEmpty(firstString)) {
            firstNameView.setVisibility(View.GONE);
            firstDividerView.setVisibility(View.GONE);
        } else {
            firstNameView.setVisibility(View.VISIBLE);
            firstDividerView.setVisibility(View.VISIBLE);
            firstNameView.setText(firstString);
            firstNameView.setTextColor(color);
        }
    }

    /**
     * Follows the same rules as setFirstItem.
     */
    public void setSecondItem(String secondString, int color) {
        if (secondNameView == null || secondDividerView == null) return;
        if (TextUtils.isEmpty(secondString)) {
            secondNameView.setVisibility(View.GONE);
            secondDividerView.setVisibility(View.GONE);
        } else {
            secondNameView.setVisibility(View.VISIBLE);
            secondDividerView.setVisibility(View.VISIBLE);
            secondNameView.setText(secondString);
            secondNameView.setTextColor(color);
        }
    }

    /**
     * Follows the same rules as setFirstItem.
     */
    public void setThirdItem(String thirdString, int color) {
        if (thirdNameView == null || thirdDividerView == null) return;
        if (TextUtils.isEmpty(thirdString)) {
            thirdNameView.setVisibility(View.GONE);
            thirdDividerView.setVisibility(View.GONE);
        } else {
            thirdNameView.setVisibility(View.VISIBLE);
            thirdDividerView.setVisibility(View.VISIBLE);
            thirdNameView.setText(thirdString);
            thirdNameView.setTextColor(color);
        }
    }

    /**
     * Follows the same rules as setFirstItem.
     */
    public void setFourthItem(String fourthString, int color) {
        if (fourthNameView == null || fourthDividerView == null) return;
        if (TextUtils.isEmpty(fourthString)) {
            fourthNameView.setVisibility(View.GONE);
            fourthDividerView.setVisibility(View.GONE);
        } else {
            fourthNameView.setVisibility(View.VISIBLE);
            fourthDividerView.setVisibility(View.VISIBLE);
            fourthNameView.setText(fourthString);
            fourthNameView.setTextColor(color);
        }
    }

    public void setItemListener(MenuItemListener listener) {
        // A null listener is ignored, so a listener once set cannot be cleared through this
        // method.
        if (listener != null) {
            this.itemListener = listener;
        }
    }

    /**
     * Items never set keep null text, so create hides them. Setting only the first and second
     * text, for example, gives a two-row menu.
     */
    public static final class MenuDialogBuilder {

        private String firstText;
        private String secondText;
        private String thirdText;
        private String fourthText;
        private Context context;
        public MenuItemListener itemListener;
        private int firstColor;
        private int secondColor;
        private int thirdColor;
        private int fourthColor;
        /**
         * The default true wires the cancel row; false hides it.
         */
        private boolean cancelable = true;

        public MenuDialogBuilder(Context context) {
            this.context = context;
        }

        public MenuDialogBuilder setFirstText(String text) {
            // The plain text setters use common_list_title_color. Each item's color is only
            // applied when its text is non-empty.
            return setFirstTextWithColor(text, context.getResources().getColor(R.color.common_list_title_color));
        }

        public MenuDialogBuilder setFirstTextWithColor(String firstText, int color) {
            this.firstText = firstText;
            this.firstColor = color;
            return this;
        }

        public MenuDialogBuilder setSecondText(String text) {
            return setSecondTextWithColor(text, context.getResources().getColor(R.color.common_list_title_color));
        }

        public MenuDialogBuilder setSecondTextWithColor(String secondText, int color) {
            this.secondText = secondText;
            this.secondColor = color;
            return this;
        }

        public MenuDialogBuilder setThirdText(String text) {
            return setThirdTextWithColor(text, context.getResources().getColor(R.color.common_list_title_color));
        }

        public MenuDialogBuilder setThirdTextWithColor(String thirdText, int color) {
            this.thirdText = thirdText;
            this.thirdColor = color;
            return this;
        }

        public MenuDialogBuilder setFourthText(String text) {
            return setFourthTextWithColor(text, context.getResources().getColor(R.color.common_list_title_color));
        }

        public MenuDialogBuilder setFourthTextWithColor(String fourthText, int color) {
            this.fourthText = fourthText;
            this.fourthColor = color;
            return this;
        }

        public MenuDialogBuilder setItemListener(MenuItemListener listener) {
            itemListener = listener;
            return this;
        }

        public MenuDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Always uses the menu constructor, so the bound item views exist before the setters run.
         */
        public MenuDialog create() {
            MenuDialog dialog = new MenuDialog(context, cancelable);
            dialog.setFirstItem(firstText, firstColor);
            dialog.setSecondItem(secondText, secondColor);
            dialog.setThirdItem(thirdText, thirdColor);
            dialog.setFourthItem(fourthText, fourthColor);
            dialog.setItemListener(itemListener);
            return dialog;
        }
    }

    /**
     * Inflates any layout without binding the menu views. The item setters then do nothing, and
     * the caller reaches its views through getInflatedView.
     */
    public MenuDialog(Context context, int inflateResId) {
        this(context, inflateResId, Gravity.BOTTOM);
    }

    public MenuDialog(Context context,
                      int inflateResId,
                      int gravity) {
        super(context, R.style.bottom_in_dialog_theme);
        this.gravity = gravity;
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View view = inflateLayout(context, inflateResId);
        addContentView(view, params);
        applyWindowSettings();
    }

    /**
     * Adds the given view as it is, without inflating, so getInflatedView returns null for this
     * dialog.
     */
    public MenuDialog(Context context,
                      View customView,
                      int gravity) {
        super(context, R.style.bottom_in_dialog_theme);
        this.gravity = gravity;
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //直接添加子view
        addContentView(customView, params);
        applyWindowSettings();
    }

    /**
     * Only bottom gravity changes the window: it is docked, animated and set to the full screen
     * width. Any other gravity leaves the window attributes from the theme untouched.
     */
    public void applyWindowSettings() {
        if (Gravity.BOTTOM == gravity) {
            Window window = getWindow();
            window.setGravity(gravity);
            window.setWindowAnimations(R.style.bottom_in_dialog_style);

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;

            setDialogWidth(screenWidth);
        }
    }

    /**
     * Only the width attribute is changed; the other window attributes are written back as they
     * were read.
     */
    private void setDialogWidth(int width) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
        localLayoutParams.width = width;
        dialogWindow.setAttributes(localLayoutParams);
    }

    private View inflateLayout(Context context, int inflateResId) {
        // Inflated with a null parent, so the root's layout attributes from the XML are dropped
        // and the params passed to addContentView apply instead.
        inflatedView = LayoutInflater.from(context).inflate(inflateResId, null);
        return inflatedView;
    }

    public View getInflatedView() {
        return inflatedView;
    }

    /**
     * A listener whose callbacks do nothing, for callers that override only the ones they need.
     */
    public static class EmptyMenuListener implements MenuItemListener {

        @Override
        public void onFirstClick(DialogInterface dialog) {
        }

        @Override
        public void onSecondClick(DialogInterface dialog) {
        }

        @Override
        public void onThirdClick(DialogInterface dialog) {
        }

        @Override
        public void onFourthClick(DialogInterface dialog) {
        }

        @Override
        public void onCancelClick(DialogInterface dialog) {
        }
    }
}
