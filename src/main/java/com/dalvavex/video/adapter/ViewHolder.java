package com.dalvavex.video.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.LogUtils;
import com.dalvavex.video.image.ImageLoader;

/**
 * 通用的ViewHolder类,内部实现对View的缓存
 * 
 */
public class ViewHolder {
	/**
	 * Caches child views by id for this one inflated row, so findViewById runs once per id.
	 */
	private final SparseArray<View> views;
	private int position;
	private final int layoutId;
	private final View convertView;

	/**
	 * 
	 * @param context
	 *            上下文信息
	 * @param parent
	 *            ListView或Gridview及其子类的适配器的getView方面的ViewGroup参数
	 * @param layoutId
	 *            该Item的布局文件资源id
	 * @param position
	 *            该Item在ListView或Gridview及其子类对应的适配器的position
	 */
	public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		this.layoutId = layoutId;
		this.views = new SparseArray<View>();
		// Passing the parent without attaching lets the parent's layout params apply while the
		// list attaches the row itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag holds this holder so obtain can reuse it when the row is recycled.
		convertView.setTag(this);
	}

	/**
	 * 获取ViewHolder对象
	 * 
	 * @param context
	 *            上下文信息
	 * @param convertView
	 *            ListView或Gridview及其子类的适配器的getView方面的convertView参数
	 * @param parent
	 *            ListView或Gridview及其子类的适配器的getView方面的ViewGroup参数
	 * @param layoutId
	 *            该自定义的Item布局文件的资源id
	 * @param position
	 *            该Item的在适配器对应的数据源的下标
	 * @return
	 */
	public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId,
			int position) {
		// A new row is inflated when there is no recycled view or it carries no holder. Any
		// non-null tag is assumed to be a ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			try {
				return new ViewHolder(context, parent, layoutId, position);
			}catch (RuntimeException e){
				// Rethrows inflate failures with the context and layout id attached.
				throw new RuntimeException("Inflater errors,context"+context+";layoutId:"+layoutId,e);
			}
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// A recycled row built from a different layout cannot be reused and is replaced by a
			// fresh inflate.
			if (holder.layoutId != layoutId) {
				return new ViewHolder(context, parent, layoutId, position);
			}
			// Only the position changes. The cached children stay valid because the layout is the
			// same.
			holder.position = position;
			return holder;
		}
	}

	/**
	 * 获取Item的布局View,进而对View上的具体控件进行属性设置
	 * 
	 * @return
	 */
	public View getConvertView() {
		return convertView;
	}

	/**
	 * 获取Item布局中指定id的子控件对象
	 * 
	 * @param viewId
	 *            子控件的资源id
	 * @return
	 */
	public View getView(int viewId) {
		return findCachedView(viewId);
	}

	/**
	 * A missing id is stored as null, and get returns null for it, so the lookup is simply retried
	 * on the next call.
	 */
	private View findCachedView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
				views.put(viewId, view);
		}
		return view;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * 设置Item布局的点击监听器
	 * 
	 * @param listener
	 *            View.OnClickListener监听器
	 */
	public ViewHolder setOnClickListener(View.OnClickListener listener) {
		getConvertView().setOnClickListener(listener);
		return this;
	}

	/**
	 * 设置Item布局的子控件的点击监听器
	 * 
	 * @param viewId
	 *            子控件的资源id
	 * @param listener
	 *            View.OnClickListener监听器
	 */
	public ViewHolder setChildClickListener(int viewId, View.OnClickListener listener) {
		findCachedView(viewId).setOnClickListener(listener);
		return this;
	}

	/**
	 * 设置子控件是否可见
	 * 
	 * @param viewId
	 *            子控件的资源id
	 * @param visible
	 *            可见为true,反之为false
	 */
	public ViewHolder setVisible(int viewId, boolean visible) {
		// false maps to GONE rather than INVISIBLE, so the hidden view takes no space.
		findCachedView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * 设置子控件的可见性
	 * 
	 * @param viewId
	 *            子控件的资源id
	 * @param visibility
	 *            可见性参数
	 */
	public ViewHolder setVisibility(int viewId, int visibility) {
		findCachedView(viewId).setVisibility(visibility);
		return this;
	}

	/**
	 * 设置子控件的背景图片
	 * 
	 * @param viewId
	 *            子控件的资源id
	 * @param resId
	 *            新的背景图片的资源id
	 */
	public ViewHolder setBackgroundRes(int viewId, int resId) {
		findCachedView(viewId).setBackgroundResource(resId);
		return this;
	}

	/**
	 * 设置TextView的文本内容
	 * 
	 * @param viewId
	 *            子控件的资源id
	 * @param text
	 *            新的文本内容
	 */
	public ViewHolder setText(int viewId, CharSequence text) {
		((TextView) findCachedView(viewId)).setText(text);
		return this;
	}

	/**
	 * 设置TextView的文本颜色
	 * 
	 * @param viewId
	 *            子控件的资源id
	 * @param color
	 *            新的文本颜色值
	 */
	public ViewHolder setTextColor(int viewId, int color) {
		((TextView) findCachedView(viewId)).setTextColor(color);
		return this;
	}

	public ViewHolder setImageRes(int viewId, int resId) {
		((ImageView) findCachedView(viewId)).setImageResource(resId);
		return this;
	}

	/**
	 * 加载图片
	 * 
	 * @param viewId
	 *            ImageView控件的资源id
	 * @param imgUrl
	 *            图片的url
	 */
	public ViewHolder loadImage(int viewId, String imgUrl) {
		View imageView = findCachedView(viewId);
		LogUtils.assertTrue(imageView instanceof SimpleDraweeView);
		// The cast throws ClassCastException if the view is not a SimpleDraweeView.
		ImageLoader.load((SimpleDraweeView) imageView, imgUrl);
		return this;
	}

}
