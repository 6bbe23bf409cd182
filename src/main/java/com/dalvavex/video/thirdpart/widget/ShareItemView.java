package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.video.R;

/**
 * One sheet entry: its icon over its title. The view's tag is the title, which names the
 * share target to a ShareMenuItem.
 */
public class ShareItemView implements ShareItem {
    private final Context context;
    private final ShareItemData data;

    public ShareItemView(Context context, ShareItemData data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.share_item_view, null);
        ((ImageView) view.findViewById(R.id.share_item_icon)).setImageResource(data.iconRes);
        ((TextView) view.findViewById(R.id.share_item_title)).setText(data.title);
        view.setTag(data.title);
        view.setOnClickListener(data.listener);
        return view;
    }
}
