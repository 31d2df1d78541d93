/*
 * Animates a view's layout height frame by frame. The constructor fixes the target height and the
 * starting state, and applyTransformation writes the interpolated height into the layout params
 * and requests a layout.
 */
package me.twig.twigme.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from nothing to its full height (type 0, expand) or shrinks it away (type 1,
 * collapse) over the given milliseconds; a collapsed view ends up gone.
 */
public class ExpandCollapseCustomAnimation extends Animation {

    private final View view;
    private final int type;
    private final int fullHeight;

    public ExpandCollapseCustomAnimation(View view, int duration, int type) {
        this.view = view;
        this.type = type;
        setDuration(duration);
        if (type == 0) {
            // Measuring at the parent's width with unbounded height gives the natural height
            // before the view is shown; the parent must already be laid out, or its width is 0.
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullHeight = view.getMeasuredHeight();
            // Starting at height 0 while VISIBLE lets the view grow from nothing.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        } else {
            fullHeight = view.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (type == 0) {
            // With fullHeight 200 and interpolated time 0.25 the height is 50; on the last frame
            // it returns to WRAP_CONTENT so later content changes still resize the view.
            view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (fullHeight * interpolatedTime);
        } else if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Any type but 0 collapses: 200 at time 0.25 gives 150. The final frame above hides
            // the view and restores WRAP_CONTENT, so a later expand measures it afresh.
            view.getLayoutParams().height = fullHeight - (int) (fullHeight * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
