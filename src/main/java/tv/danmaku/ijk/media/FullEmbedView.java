/*
 * A full-screen layer, hidden by default, that moves the player's views between itself and a
 * PlayerView when orientation changes. The two-argument onConfigurationChanged rearranges the
 * views and sets the system UI flags. The framework's onConfigurationChanged(Configuration) calls
 * doHandleConfigurationChanged, which, on return to portrait, hides the full-screen controls and
 * tells playerView to leave full screen. Every touch that reaches this layer is consumed.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;

public class FullEmbedView extends RelativeLayout {

  public static final String TAG = "full_embed_view_tag";

  private Context context;
  
  
  private PlayerView playerView;
  
  /**
   * Only this constructor sets playerView, which doHandleConfigurationChanged calls when leaving
   * full screen.
   */
  public FullEmbedView(Context context, PlayerView videoBox) {
    this(context, null, 0);
    playerView = videoBox;
  }
  public FullEmbedView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FullEmbedView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    init();
  }

  /**
   * Returning true consumes every touch, so none falls through to the views behind the full-screen
   * layer.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }

  private void init() {
    setVisibility(View.GONE);
  }

  
  /**
   * Returns false when, in portrait, the player container is null or has no parent, or when any
   * step throws. In landscape, a parent that is null or is this view leaves everything unchanged
   * and still returns true.
   */
  public boolean onConfigurationChanged(PlayerView videoBox, boolean portrait) {
      try {
        if (portrait) {
          Logger2.debug(TAG, "onConfigurationChanged portrait = " + portrait);
          setVisibility(View.GONE);
          this.removeAllViews();
          // These layout flags exist from API 16, so older systems skip them.
          if (Build.VERSION.SDK_INT >= 16) {
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
          }
          ViewGroup contentView = videoBox.getPlayerContainer();
          if (contentView != null && contentView.getParent() != null) {
              contentView.removeAllViews();
              videoBox.addView(contentView);
          } else {
              return false;
          }
        } else {
          ViewGroup parent = (ViewGroup) videoBox.getParent();
          if (parent != null && !parent.equals(this)) {
            Logger2.debug(TAG, "onConfigurationChanged portrait = " + portrait);
            parent.removeAllViews();
            videoBox.addView(this);
            setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 16) {
              int flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
              // SYSTEM_UI_FLAG_IMMERSIVE only exists from API 19, so it is added only there. Below
              // that, the status bar is hidden and the navigation is dimmed.
              if (Build.VERSION.SDK_INT >= 19) {
                flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE;
              }
              this.setSystemUiVisibility(flag);
            }
          }
        }
        return true;
      } catch (Throwable e) {
        Logger2.debug(TAG, "onConfigurationChanged e = " + e);
        return false;
      }
      
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Any orientation other than portrait, including undefined, is passed as false, and
    // doHandleConfigurationChanged then does nothing.
    doHandleConfigurationChanged(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
  }
  
  /**
   * Acts only when going to portrait while the full-screen control view, found by tag in the
   * parent, is visible. It tells playerView which overlay was showing: the end view if it is
   * visible, otherwise the idle view. Returns true only in that case. This view must be attached
   * to a ViewGroup parent.
   */
  public boolean doHandleConfigurationChanged(boolean isPortrait) {
    if (isPortrait) {
      View outerContainer = ((ViewGroup)getParent()).findViewWithTag("player_control_full_view_tag");
      if (outerContainer != null && outerContainer.getVisibility() == View.VISIBLE) {
        View endView = outerContainer.findViewWithTag("player_control_end_view_tag");
        boolean isEndViewVisibility = (endView != null && endView.getVisibility() == View.VISIBLE);
        String from = isEndViewVisibility ? "player_control_end_view_tag" : "player_control_idle_view_tag";
        outerContainer.setVisibility(View.GONE);
        removeAllViews();
        playerView.doOnConfigurationChanged(true, false, from);
        return true;
      }
    }
    return false;
  }

  /**
   * These overrides add debug logging and keep the framework behaviour.
   */
  @Override
  public void removeAllViews() {
    super.removeAllViews();
    Logger2.debug(TAG, "removeAllViews");
  }

  @Override
  public void removeView(View view) {
    super.removeView(view);
    Logger2.debug(TAG, "removeView");
  }
}
