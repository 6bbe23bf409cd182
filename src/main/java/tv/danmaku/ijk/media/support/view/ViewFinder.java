/*
 * Resolves child views of one root view, either by numeric id or by an id resource name that is
 * turned into a number through reflection on a fixed package's generated R class. A lookup can be
 * narrowed to a named parent view first.
 */
package tv.danmaku.ijk.media.support.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.utils.Logger2;

public class ViewFinder {
    private static final String TAG = "ViewFinder";
    private View view;

    public ViewFinder(View view) {
        this.view = view;
    }

    public View findViewById(int id) {
        return this.view.findViewById(id);
    }

    /**
     * A parent id of 0 or less skips the parent step. If the parent is not found, the search falls
     * back to the whole root, so a wrong parent name still finds the child anywhere under the
     * root.
     */
    public View findViewById(int id, int parentId) {
        View parentView = null;
        if (parentId > 0) {
            parentView = findViewById(parentId);
        }
        return parentView != null ? parentView.findViewById(id) : findViewById(id);
    }

    /**
     * Both names are resolved as id resources. An unresolved parent name becomes 0, which the
     * two-argument findViewById treats as no parent.
     */
    public View findViewByName(String idName, String parentName) {
        int id = getResourceIdByName(this.view.getContext(), "id", idName);
        int parentId = 0;
        if (!TextUtils.isEmpty(parentName)) {
            parentId = getResourceIdByName(this.view.getContext(), "id", parentName);
        }
        return findViewById(id, parentId);
    }

    public static int getResourceIdByName(Context ctx, String idName) {
        return getResourceIdByName(ctx, "id", idName);
    }

    // Looks the resource up by reflection on the app's generated R class.
    private static int getResourceIdByName(Context ctx, String className, String idName) {
        // Every failure path yields 0 rather than an exception: no context, a missing R class or a
        // missing field.
        if (ctx == null) {
            return 0;
        }
        String packageName = "com.dalvavex.video";
        int resId = 0;
        try {
            // With className "id" this loads the nested class R$id, and getInt reads the static
            // int field named idName.
            Class rClass = Class.forName(new StringBuilder(String.valueOf(packageName)).append(".R$").append(className)
                    .toString());
            if (rClass != null) {
                resId = rClass.getField(idName).getInt(rClass);
            }
        } catch (Exception e) {
            Logger2.debug(TAG, "class= " + className + " field= " + idName + " e= " + e.getMessage());
        }
        return resId;
    }
}
