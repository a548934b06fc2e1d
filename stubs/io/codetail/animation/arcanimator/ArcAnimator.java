// Stand-in for arcanimator's ArcAnimator (com.github.asyl.animation:arcanimator, which material-sheet-fab 1.2.1 needs and no registry here serves). Written from material-sheet-fab's calls (javap).
package io.codetail.animation.arcanimator;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Stand-in for arcanimator's ArcAnimator (a dependency of material-sheet-fab 1.2.1 that no
 * registry here serves), with only the members material-sheet-fab's FabAnimation calls. It moves
 * a view's centre from where it is to (endX, endY) in its parent's coordinates by animating the
 * view's translation: along a straight line for 0 degrees, otherwise along a circular arc of that
 * many degrees bent to the given side. Listeners get the underlying ValueAnimator.
 */
public class ArcAnimator {
    private ValueAnimator animator;

    private ArcAnimator(final View view, float endX, float endY, float degree, Side side) {
        final float startX = view.getX() + view.getWidth() / 2f;
        final float startY = view.getY() + view.getHeight() / 2f;
        final float startTranslationX = view.getTranslationX();
        final float startTranslationY = view.getTranslationY();
        final float dx = endX - startX;
        final float dy = endY - startY;
        final float distance = (float) Math.hypot(dx, dy);
        final double angle = Math.toRadians(degree);
        final boolean straight = degree == 0f || distance == 0f;

        // The circle's centre lies on the chord's perpendicular bisector, away from the bulge.
        float centreX = 0f;
        float centreY = 0f;
        double sweep = 0d;
        if (!straight) {
            float bulgeX = side == Side.LEFT ? dy / distance : -dy / distance;
            float bulgeY = side == Side.LEFT ? -dx / distance : dx / distance;
            float toCentre = (float) (distance / 2d / Math.tan(angle / 2d));
            centreX = startX + dx / 2f - bulgeX * toCentre;
            centreY = startY + dy / 2f - bulgeY * toCentre;
            // Turn the way that brings the start point onto the end point.
            sweep = endError(startX - centreX, startY - centreY, angle, endX - centreX, endY - centreY)
                    <= endError(startX - centreX, startY - centreY, -angle, endX - centreX, endY - centreY)
                    ? angle : -angle;
        }
        final float cx = centreX;
        final float cy = centreY;
        final double turn = sweep;

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float x;
                float y;
                if (straight) {
                    x = startX + dx * t;
                    y = startY + dy * t;
                } else {
                    double cos = Math.cos(turn * t);
                    double sin = Math.sin(turn * t);
                    x = cx + (float) ((startX - cx) * cos - (startY - cy) * sin);
                    y = cy + (float) ((startX - cx) * sin + (startY - cy) * cos);
                }
                view.setTranslationX(startTranslationX + x - startX);
                view.setTranslationY(startTranslationY + y - startY);
            }
        });
    }

    private static double endError(float x, float y, double turn, float endX, float endY) {
        return Math.hypot(x * Math.cos(turn) - y * Math.sin(turn) - endX, x * Math.sin(turn) + y * Math.cos(turn) - endY);
    }

    public static ArcAnimator createArcAnimator(View view, float endX, float endY, float degree, Side side) {
        return new ArcAnimator(view, endX, endY, degree, side);
    }

    public ArcAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void start() {
        animator.start();
    }
}
