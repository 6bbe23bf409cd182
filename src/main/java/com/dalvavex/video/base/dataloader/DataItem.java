package com.dalvavex.video.base.dataloader;

import org.json.JSONObject;

/**
 * 列表中的一项数据, 由 JSON 解析而来
 */
public abstract class DataItem {
    /**
     * 已展示给用户
     */
    public boolean watched;

    public abstract boolean parse(JSONObject json);
}
