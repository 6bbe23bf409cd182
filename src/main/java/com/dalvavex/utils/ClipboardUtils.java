package com.dalvavex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public interface CopyListener {
        void onCopied();
    }

    /**
     * Puts the text on the clipboard; the listener, if any, is told once it is there.
     */
    public static void copy(Context context, String text, CopyListener listener) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        if (listener != null) {
            listener.onCopied();
        }
    }
}
