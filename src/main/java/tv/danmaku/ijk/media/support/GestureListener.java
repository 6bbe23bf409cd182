/*
 * Turns gestures on the player into player actions. A single tap toggles the control panel. A
 * horizontal drag seeks. A vertical drag outside portrait changes volume on the right half of the
 * screen and brightness on the left. The drag axis and side are fixed at the first scroll after
 * each down and kept until the next down. endStat records the last kind of slide applied, for
 * whoever ends the gesture.
 */
package tv.danmaku.ijk.media.support;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;

import tv.danmaku.ijk.media.PlayerView;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {
  private PlayerView playerView;
  /**
   * Captured once from the default display at construction and never updated on rotation, unlike
   * halfScreenWidth.
   */
  private int screen_width = 0;
  private int screen_height = 0;

  private float halfScreenWidth;
  
  private boolean isDownTouch;
  private boolean isLandscape;
  private boolean isVolume;
  
  public static final int FROM_FAST_SEEK = 0;
  public static final int FROM_BRIGHT = 1;
  public static final int FROM_VOLUME = 2;
  public static final int RESET = -1;
  
  /**
   * onScroll sets this to FROM_FAST_SEEK, FROM_VOLUME or FROM_BRIGHT, and nothing in this class
   * sets it back to RESET.
   */
  public int endStat = RESET;
  
  /**
   * Height of the 60 dp bands at the top and bottom where taps and seeks are ignored. The lower
   * band's edge is computed from screen_width.
   */
  private int hotRegionHeight = 0;
  
  private boolean enable = true;
  
  public void setEnable(boolean enable) {
      this.enable = enable;
  }

  public GestureListener(Context context, PlayerView playerView) {
    this.playerView = playerView;
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    halfScreenWidth= dm.widthPixels * 0.5f;
    WindowManager myWM  = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = myWM.getDefaultDisplay();
    screen_width = display.getWidth();
    screen_height = display.getHeight();
    hotRegionHeight = DensityUtil.dp2px(this.playerView.getContext(), 60);
    
  }
  @Override
  public boolean onDoubleTap(MotionEvent e) {
    Logger2.debug("GestureListener", "onDoubleTap");
    return super.onDoubleTap(e);
  }

  /**
   * Returns false until the player is prepared. While recording, taps are consumed and do nothing.
   * With the panel shown outside portrait, only taps in the middle band between the edge bands
   * toggle it, and taps in a band return false.
   */
  public boolean onSingleTapConfirmed(MotionEvent e) {      
      if (!playerView.isPrepare()) {
          return false;
      }
      if (playerView.isRecording()) {
          return true;
      }
      
      if (playerView.isShowPanel() && !playerView.isPortrait()) {
          if (e.getY() < screen_width - hotRegionHeight && e.getY() > hotRegionHeight) {
              playerView.operatorPanel();
              return true;
          }
          Logger2.debug("touch_test", "GestureListener onSingleTapUp");
          return false;
      }
      
      playerView.operatorPanel();
      return true;
  }
  
  @Override
  public boolean onDown(MotionEvent e) {
      this.isDownTouch = true;
      // A down inside the status-bar height disables scroll handling. onDown never re-enables it;
      // only setEnable(true) does.
      if (e.getY() <DeviceInfo.getStatusBarHeight(AppContextHolder.getContext())) {
          enable = false;
      }
      return super.onDown(e);
  }


  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      Logger2.debug("touch_test", "GestureListener onScroll");

      if (!enable) {
          return super.onScroll(e1, e2, distanceX, distanceY);
      }
      
      if (playerView.isPortrait() && !playerView.isSupportGesture()) {
          return super.onScroll(e1, e2, distanceX, distanceY);
      }
      
      if (!playerView.isPrepare()) {
          return super.onScroll(e1, e2, distanceX, distanceY);
      }
      
      if (playerView.isRecording()) {
          return super.onScroll(e1, e2, distanceX, distanceY);
      }
      
      // x and y are the total travel since the gesture began, positive when the finger moved left
      // or up. distanceX and distanceY are only the latest step.
      float mOldX = e1.getX(); 
      float mOldY = e1.getY(); 
      
     
      float y = mOldY - e2.getY();
      float x = mOldX - e2.getX();
      
      Logger2.debug("GestureListener", "mOldY = " +mOldY + " mOldX = " +mOldX);
      
      if (isDownTouch) {
          // Ties count as horizontal. Width is re-read here so that the volume/brightness split
          // follows the current orientation.
          this.isLandscape = Math.abs(distanceX) >= Math.abs(distanceY);
          halfScreenWidth = playerView.getContext().getResources().getDisplayMetrics().widthPixels * 0.5f;
          this.isVolume = mOldX > halfScreenWidth;
          this.isDownTouch = false;
      }

      
      if (isLandscape) {
          if (e2.getY() < screen_width - hotRegionHeight && e2.getY() > hotRegionHeight) {
              // Example: with screen_height 1920, moving 480 px right gives x = -480 and percent
              // 0.25; moving left gives a negative value.
              float percent = -x / screen_height;
              playerView.onProgressSlide(percent);
              
              endStat = FROM_FAST_SEEK;
          }
          
      } else {
          // In portrait, vertical drags do nothing and endStat keeps its previous value.
          if (!playerView.isPortrait()) {
              // Example: with screen_width 1080, moving up 270 px gives percent 0.25; moving down
              // gives a negative value.
              float percent = y / screen_width;
              if (isVolume) {
                  playerView.onVolumeSlide(percent);
                  endStat = FROM_VOLUME;
              } else {
                  playerView.onBrightnessSlide(percent);
                  endStat = FROM_BRIGHT;
              }
          }
      
      }
      
      return super.onScroll(e1, e2, distanceX, distanceY);
  }
  

}
