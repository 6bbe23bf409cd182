/*
 * Base for loaders whose subclasses supply loadData and isEmpty. Reload sets the state back to
 * idle before calling loadData, so a failed or finished loader can load again.
 */
package com.dalvavex.video.base.dataloader;

/**
 * 数据加载器基类. 加载状态: 1 空闲, 2 加载失败, 3 加载中, 4 已全部加载.
 */
public abstract class DataLoader {
    private volatile int loadState = 1;

    public abstract void loadData();

    public abstract boolean isEmpty();

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public void cancel() {
    }

    public String getUrl() {
        return null;
    }

    public void reload() {
        setLoadState(1);
        loadData();
    }

    public void resetQuery(UrlBuilder urlBuilder) {
    }
}
