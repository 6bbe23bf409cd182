package com.dalvavex.video.sdk.listener;

import android.content.Context;
import android.view.View;

/**
 * 获取自定义广告视图的Callback
 */
public interface AdViewListener {

	/**
	 * 生成广告视图
	 * @param context 上下文
	 * @param url 广告图资源
	 * @param params 广告数据信息
	 * @return 用户生成好的 view
	 */
	 public View GetView(Context context, String url, String[] params);
}
