/*
 * Builds ring-shaped CircularProgressDrawable instances that share one ring width, a light-gray
 * outline and a 0.9 inner-circle scale, with ring and center both in the given color. The second
 * overload also sets the starting progress from a percentage.
 */
package pl.calsator.mobile.tools;

import android.content.Context;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.view.CircularProgressDrawable;

public class CircularProgressFactory {

    private Context context;

    public CircularProgressFactory(Context context) {
        this.context = context;
    }

    public CircularProgressDrawable getProgressDrawable(int color){
        return new CircularProgressDrawable.Builder()
                .setRingWidth(context.getResources().getDimensionPixelSize(R.dimen.drawable_ring_size))
                .setOutlineColor(context.getResources().getColor(R.color.light_gray))
                .setRingColor(color)
                .setCenterColor(color)
                .setInnerCircleScale(0.9f)
                .create();
    }

    public CircularProgressDrawable getProgressDrawable(int color, int progress){
        CircularProgressDrawable drawable =  new CircularProgressDrawable.Builder()
                .setRingWidth(context.getResources().getDimensionPixelSize(R.dimen.drawable_ring_size))
                .setOutlineColor(context.getResources().getColor(R.color.light_gray))
                .setRingColor(color)
                .setCenterColor(color)
                .setInnerCircleScale(0.9f)
                .create();

        // Progress arrives as a percentage and the drawable takes a fraction; the float literal
        // avoids integer division, so 75 gives 0.75f instead of 0.
        drawable.setProgress(progress/100.f);
        return drawable;
    }
}
