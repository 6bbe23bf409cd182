/*
 * Integer codes for how an action was triggered: share, menu or double click.
 */
package tv.danmaku.ijk.media.support;

public class ExportMethod {

	//分享
	public static final int METHOD_SHARE = 1;
	
	//menu
	public static final int METHOD_MENU = 2;
	
	//双击
	public static final int METHOD_DOUBLE_CLICK = 3;
}
