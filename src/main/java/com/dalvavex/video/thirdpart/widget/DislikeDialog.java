/*
 * Shows a bottom-anchored dialog that lists dislike reasons as toggleable chips in a
 * FlowCenterLayout and reports the user's choice through a DislikeListener. The Builder creates
 * the dialog from an Activity, hands the reasons to the chip layout and attaches the listener. The
 * constructor inflates the views, sets window gravity and animation and binds listeners, and
 * onCreate later installs the inflated view as content. Chip selection changes switch the label
 * and color of the not-interested view, the cancel view dismisses and submits the current
 * selection, the back key reports onCancel and touches outside the window report onOutsideTouch.
 */
package com.dalvavex.video.thirdpart.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.DislikeReasonArray;

import java.util.List;

public class DislikeDialog extends Dialog {

    private FlowCenterLayout choicesLayout;
    private View cancelView;
    private View contentView;
    /**
     * Null until the Builder supplies one; every callback site checks it before calling.
     */
    private DislikeListener dislikeListener;
    private TextView notInterestedView;
    private Activity activity;

    /**
     * The context must be an Activity, since the cast throws ClassCastException otherwise; the
     * Activity is kept so show() can check whether it is finishing. Views are built here, before
     * onCreate, so the Builder can fill the chip layout right after construction.
     */
    public DislikeDialog(@NonNull Context context) {
        super(context, R.style.bottom_in_dialog_theme);
        activity = (Activity)context;
        initViews();
        configureWindow();
        bindListeners();
    }

    private void initViews() {
        contentView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.dislike_dialog_layout, null);
        choicesLayout = contentView.findViewById(R.id.dislike_layout_dislikechoices);
        cancelView = contentView.findViewById(R.id.dislike_dialog_cancel_view);
        notInterestedView = contentView.findViewById(R.id.dislike_dialog_notinterrest);
    }

    private void configureWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_in_dialog_style);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reads the selection; getSelectedChoices returns null when
                // the layout holds no chips, so onSubmit may receive null or an empty list.
                DislikeDialog.this.dismiss();

                List<DislikeReasonArray.DislikeReason> selecteds = choicesLayout.getSelectedChoices();
                if (dislikeListener != null){
                    dislikeListener.onSubmit(selecteds);
                }
            }
        });

        this.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only the key-up of BACK triggers onCancel, so one press reports once; returning
                // false leaves the default back handling of the dialog in place.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && dislikeListener!= null){
                    dislikeListener.onCancel();
                }
                return false;
            }
        });

        choicesLayout.setSelectionListener(new FlowCenterLayout.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean hasSelection){

                // The selected flag of the not-interested view is the stored state, so the label
                // is rewritten only on a change between no selection and at least one selection.
                if (hasSelection == notInterestedView.isSelected()){
                    return;
                }

                String text = AppContextHolder.getContext().getString(R.string.more_item_no_interest);
                int textColor = Color.parseColor("#333333");
                // With a selection the label switches to the finish string and the first color;
                // without one it goes back to the no-interest string and the second color.
                if (hasSelection){
                    text= AppContextHolder.getContext().getString(R.string.finish);
                    textColor = Color.parseColor("#FB3B3B");
                }
                notInterestedView.setText(text);
                notInterestedView.setTextColor(textColor);
                notInterestedView.setSelected(hasSelection);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is checked, so one gesture outside reports onOutsideTouch once; the
        // event still goes on to Dialog.onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(getContext(), event)){
            if (dislikeListener!= null) {
                dislikeListener.onOutsideTouch();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Coordinates are relative to the dialog window, so touches left of or above it are negative,
     * and the window touch slop widens the bounds. Example: with slop 16 and decor width 1080, x =
     * 1090 counts as inside and x = 1100 as outside.
     */
    private boolean isOutsideTouch(Context context, MotionEvent event){
        int x =(int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+ slop)) || (y > (decorView.getHeight() + slop));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(this.contentView);

        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width let the content span the full window width at
        // the bottom.
        window.getDecorView().setPadding(0,0,0,0);
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        WindowManager.LayoutParams params= getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

    }

    @Override
    public void show() {

        // Skips showing when the activity is finishing, so a late call to show does nothing.
        if (this.activity != null && !activity.isFinishing()) {
            super.show();
        }
    }

    private void setReasons(DislikeReasonArray dislikeReasons){
        choicesLayout.setDataList(dislikeReasons);
    }

    private void setDislikeListener(DislikeListener listener){
        // A null listener is ignored and keeps any earlier one.
        if (listener != null) {
            this.dislikeListener = listener;
        }
    }

    public interface DislikeListener{
        void onCancel();
        void onOutsideTouch();
        void onSubmit(List<DislikeReasonArray.DislikeReason> selecteds);
    }


    public static class Builder{

        private DislikeReasonArray reasons;
        private Activity activity;
        private DislikeListener listener;

        public Builder(Activity activity){
            this.activity = activity;
        }

        /**
         * Reasons are passed even when unset; the chip layout returns early on null or empty
         * reasons, leaving the dialog without chips.
         */
        public DislikeDialog build(){

            DislikeDialog dialog = new DislikeDialog(this.activity);
            dialog.setReasons(reasons);
            if (listener != null) {
                dialog.setDislikeListener(listener);
            }
            return dialog;
        }


        public Builder setReasons(DislikeReasonArray dislikeReasons){
            this.reasons = dislikeReasons;
            return this;
        }


        public Builder setListener(DislikeListener listener){
            this.listener = listener;
            return this;
        }
    }
}
