/*
 * Menu row built from XML attributes: an icon, a main text and a sub text are inflated from
 * merge_menu_button into a horizontal layout. The view registers itself as its own click listener
 * and keeps the caller's listener separately, so clicks pass through onClick to that listener. A
 * shared touch listener dims the icon while it is pressed. When the enabled attribute is false,
 * that listener swallows every touch so no click fires, and the button is drawn at 30% opacity.
 */
package pl.calsator.mobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.calsator.mobile.learning.app.R;

public class MenuButton extends LinearLayout implements View.OnClickListener {

    private OnClickListener listener;

    public MenuButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuButton, 0, 0);

        String mainTextAttr = typedArray.getString(R.styleable.MenuButton_mainText);
        String subTextAttr = typedArray.getString(R.styleable.MenuButton_subText);
        int iconAttr = typedArray.getResourceId(R.styleable.MenuButton_src, 0);

        // Defaults to true when the attribute is missing.
        Boolean enabled = typedArray.getBoolean(R.styleable.MenuButton_enabled, true);

        typedArray.recycle();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (!enabled) {
            setAlpha(0.3f);
        }


        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.merge_menu_button, this, true);

        final TextView mainText = (TextView) findViewById(R.id.mainText);
        final TextView subText = (TextView) findViewById(R.id.subText);
        final ImageView icon = (ImageView) findViewById(R.id.ico);

        // Goes to the parent directly because the override below only stores the listener instead
        // of registering it.
        super.setOnClickListener(this);
        // Final copy so the anonymous touch listener can capture it.
        final Boolean isEnabled = enabled;

        OnTouchListener touchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isEnabled) {
                    int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            icon.setAlpha(200);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            icon.setAlpha(255);
                            break;
                    }
                    // Returning false leaves the event to normal handling, so the click still
                    // happens after the alpha change.
                    return false;
                } else {
                    // Consuming the touch stops the view's own touch handling, so a disabled
                    // button never reaches onClick.
                    return true;
                }
            }

        };
        setOnTouchListener(touchListener);
        // Attached to the children too, so a press on any of them dims the icon or, when the
        // button is disabled, is swallowed.
        mainText.setOnTouchListener(touchListener);
        subText.setOnTouchListener(touchListener);
        icon.setOnTouchListener(touchListener);

        mainText.setText(mainTextAttr);
        subText.setText(subTextAttr);
        icon.setImageResource(iconAttr);

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onClick(final View view) {
        if (listener != null) listener.onClick(view);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        listener = l;
    }

    public void setSubText(final String subText) {
        TextView textViewSubText = (TextView) findViewById(R.id.subText);
        textViewSubText.setText(subText);
    }

}
