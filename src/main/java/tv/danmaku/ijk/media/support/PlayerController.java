/*
 * Player container that passes its own touch events to an attached GestureDetector. It runs an
 * end-of-gesture callback on release or cancel when the detector leaves that event unhandled. It
 * never intercepts, so child views receive touches first.
 */
package tv.danmaku.ijk.media.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;

public class PlayerController extends RelativeLayout {
  public PlayerController(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  public PlayerController(Context context) {
    super(context);
  }
  public PlayerController(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  private Runnable endGestureRunnable;
  
  public void onEndGesture(Runnable runnable) {
      endGestureRunnable = runnable;
  }
 @Override
 public boolean onInterceptTouchEvent(MotionEvent ev) {
     // super is called only for the logged value. Returning false lets every touch reach the
     // children.
     boolean ret = super.onInterceptTouchEvent(ev);
     Logger2.debug("touch_test", "videoBox interceptTouchEvent = " + ret);
     return false;
 }
 
 
 
 @Override
 public boolean dispatchTouchEvent(MotionEvent ev) {
     return super.dispatchTouchEvent(ev);
 }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
      Logger2.debug("touch_test", "videoBox onTouch");
      
      // When the detector reports an event as handled, the end callback is skipped. It runs only
      // for up or cancel events the detector returns false for.
      if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
          return true;
      }
      
      // Masking removes the pointer-index bits, so up and cancel match regardless of which pointer
      // caused them.
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
          if (endGestureRunnable != null) {
              endGestureRunnable.run();
          }
          break;
      }
      // The rest of a gesture reaches this view only if it returned true for the down event.
      return super.onTouchEvent(event);
  }
  
  private GestureDetector gestureDetector;
  public void setGestureDetector(GestureDetector gestureDetector) {
      this.gestureDetector = gestureDetector;
  }

}
