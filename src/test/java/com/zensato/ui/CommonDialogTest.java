/*
 * Builds a CommonDialog with a title, a custom view with margins, and two buttons, then checks the
 * inflated layout and the button flow. A recording listener collects the clicks. The test expects
 * the positive click to reach onPositiveClick once and then dismiss the dialog.
 */
package com.zensato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dalvavex.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void buttonClickReachesListenerThenDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        TextView custom = new TextView(activity);
        // No message text is set, only a custom view. The assertions below expect the custom view
        // to take the place of the scrolling text area.
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(activity)
                .setTitle("Info")
                .setCustomViewWithMargins(custom, new CommonDialog.CommonDialogMargins(25, 21, 25, 0))
                .setNegativeText("Close")
                .setPositiveText("Copy")
                .setButtonListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick(DialogInterface d) {
                        clicks.add("positive");
                    }

                    @Override
                    public void onNegativeClick(DialogInterface d) {
                        clicks.add("negative");
                    }
                }).create();
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("Info", ((TextView) dialog.findViewById(R.id.common_dialog_title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_content_scroll).getVisibility());
        // The custom view is attached directly to the custom_dialog_content container, not wrapped
        // in another view.
        assertEquals(dialog.findViewById(R.id.custom_dialog_content), custom.getParent());
        assertEquals("Copy", dialog.getPositiveButton().getText().toString());

        // The click must reach the listener before the dialog closes. Because the list holds only
        // "positive", the negative callback is never called on this path.
        dialog.getPositiveButton().performClick();
        assertEquals("[positive]", clicks.toString());
        assertFalse(dialog.isShowing());
    }
}
