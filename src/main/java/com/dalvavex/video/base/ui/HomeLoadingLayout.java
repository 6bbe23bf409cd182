/*
 * Shows a scrolling placeholder of three loading items whose cover images are sized to 16:9 of the
 * screen width and whose alpha pulses while the layout is visible. The constructor computes the
 * cover height. onFinishInflate looks up the three inflated items and applies that height to their
 * covers. setVisibility then starts or cancels one animator per item. Animators are built lazily
 * on the first visible call and reused afterwards, so onFinishInflate must have filled
 * loadingViews before the layout is first made visible.
 */
package com.dalvavex.video.base.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dalvavex.video.R;

public class HomeLoadingLayout extends ScrollView
{
    private ImageView coverImage1;
    private ImageView coverImage2;
    private ImageView coverImage3;

    private View[] loadingViews;
    /**
     * One slot per loading item, indexed like loadingViews; a null slot means that item's animator
     * has not been built yet.
     */
    private ObjectAnimator[] animators = new ObjectAnimator[3];
    private int coverHeight;

    public HomeLoadingLayout(Context context)
    {
        this(context, null);
    }

    public HomeLoadingLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HomeLoadingLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        // Integer division gives a 16:9 height, e.g. a 1080 px wide screen yields 1080 * 9 / 16 =
        // 607.
        coverHeight = width * 9 / 16;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        View view1 = findViewById(R.id.loading_view_1);
        View view2 = findViewById(R.id.loading_view_2);
        View view3 = findViewById(R.id.loading_view_3);
        // Each of the three ids must be present and each item must contain a loading_iv_cover
        // image; a missing item leaves null here and the cover lookup below throws.
        loadingViews = new View[]{view1, view2, view3};

        coverImage1 = view1.findViewById(R.id.loading_iv_cover);
        coverImage2 = view2.findViewById(R.id.loading_iv_cover);
        coverImage3 = view3.findViewById(R.id.loading_iv_cover);
        coverImage1.getLayoutParams().height = coverHeight;
        coverImage2.getLayoutParams().height = coverHeight;
        coverImage3.getLayoutParams().height = coverHeight;
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        // Only VISIBLE starts the pulse; INVISIBLE and GONE both cancel it.
        if( visibility == View.VISIBLE )
        {
            startLoadingAnimation();
        }
        else
        {
            stopLoadingAnimation();
        }
    }

    private void startLoadingAnimation()
    {
        final int size = animators.length;
        for( int i = 0; i < size; i++ )
        {
            ObjectAnimator animator = animators[i];
            if( animator == null )
            {
                // Alpha goes from 1 to 0.3 and back over 1500 ms. 50 repeats give 51 runs, about
                // 76.5 s in total. The i * 500 delay staggers the items to start at 0, 500 and
                // 1000 ms.
                animator = ObjectAnimator.ofFloat(loadingViews[i], "alpha", 1f, 0.3f, 1f);
                animator.setDuration(1500);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(50);
                animator.setStartDelay(i * 500);
                animators[i] = animator;
            }
            // start() is also called on reused animators, so every visible call restarts each
            // pulse from its beginning, including its start delay.
            animator.start();
        }
    }

    private void stopLoadingAnimation()
    {
        final int size = animators.length;
        for( int i = 0; i < size; i++ )
        {
            ObjectAnimator animator = animators[i];
            if( animator != null )
            {
                animator.cancel();
            }
        }
    }
}
