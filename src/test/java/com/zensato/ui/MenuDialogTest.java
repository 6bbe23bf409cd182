/*
 * Builds a MenuDialog with only its first two item rows filled and a listener that overrides just
 * onSecondClick, then checks the inflated rows and the click flow. Extending EmptyMenuListener
 * lets the test override a single callback. Rows that were given no text, and their divider lines,
 * are expected to be hidden. The cancel row stays visible and keeps a click handler.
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
public class MenuDialogTest {

    @Test
    public void setItemsShowAndClickReachesListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        MenuDialog dialog = new MenuDialog.MenuDialogBuilder(activity)
                .setFirstText("Share")
                .setSecondText("Report")
                .setItemListener(new MenuDialog.EmptyMenuListener() {
                    @Override
                    public void onSecondClick(DialogInterface d) {
                        clicks.add("second");
                    }
                }).create();
        dialog.show();

        View root = dialog.getInflatedView();
        TextView second = root.findViewById(R.id.second_name);
        assertEquals("Report", second.getText().toString());
        // Item text takes the shared list title colour from resources.
        assertEquals(activity.getColor(R.color.common_list_title_color), second.getCurrentTextColor());
        // Only two texts were set, so the third row is hidden, and so is the fourth row's divider
        // line.
        assertEquals(View.GONE, root.findViewById(R.id.third_name).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.fourth_divider_line).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.custom_dialog_cancel_view).getVisibility());

        // A tap on the second item must call onSecondClick and then dismiss the dialog.
        second.performClick();
        assertEquals("[second]", clicks.toString());
        assertFalse(dialog.isShowing());
        // The cancel button keeps its click listener after the dialog is dismissed.
        assertTrue(root.findViewById(R.id.custom_dialog_cancel).hasOnClickListeners());
    }
}
