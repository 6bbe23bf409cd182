// Stand-in for the share SDKs of the share targets (chat, social and micro-blog apps). It does not
// reach any app: it records what would be shared, so the app's share flow can run and be checked.
package com.sharetarget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareTarget {

    /**
     * One share as a target would receive it.
     */
    public static class Shared {
        public String target;
        public String type;
        public String text;
        public String url;
        public Bitmap image;
        public String ext;
    }

    private static final List<Shared> shared = new ArrayList<Shared>();

    /**
     * Records the share; false when there is nothing to share (no target, or no link and no
     * image).
     */
    public static synchronized boolean share(Context context, String target, String type, String text, String url,
                                             Bitmap image, String ext) {
        if (context == null || TextUtils.isEmpty(target) || (TextUtils.isEmpty(url) && image == null)) {
            return false;
        }
        Shared s = new Shared();
        s.target = target;
        s.type = type;
        s.text = text;
        s.url = url;
        s.image = image;
        s.ext = ext;
        shared.add(s);
        return true;
    }

    public static synchronized List<Shared> getShared() {
        return new ArrayList<Shared>(shared);
    }
}
