/*
 * Shows a level tile inflated from level_item: a main text, an optional sub text, a percent label
 * and a green circular progress image, all taken from XML attributes. When no subText attribute is
 * given, the sub text is hidden and the main text is centered and enlarged. setProgress later
 * updates the label and the image together.
 */
package pl.calsator.mobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tools.CircularProgressFactory;

public class LevelItem extends FrameLayout {

    /**
     * Kept for setProgress, which builds a new CircularProgressFactory on each call.
     */
    private Context context;
    private int color;
    private TextView mainText;
    private TextView subText;
    private TextView progressText;
    private ImageView icon;

    public LevelItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LevelItem,0, 0);

        color = getResources().getColor(R.color.green);

        String mainTextAttr, subTextAttr;
        int progressAttr;

        // The finally block recycles the TypedArray even if a read throws; the values are copied
        // into locals first because a recycled array must not be read.
        try {
            mainTextAttr = typedArray.getString(R.styleable.LevelItem_mainText);
            progressAttr = typedArray.getInt(R.styleable.LevelItem_progress, 0);
            subTextAttr = typedArray.getString(R.styleable.LevelItem_subText);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.level_item, this, true);

        CircularProgressFactory circularProgressFactory = new CircularProgressFactory(context);

        mainText = (TextView) findViewById(R.id.mainText);
        subText = (TextView) findViewById(R.id.subText);
        progressText = (TextView) findViewById(R.id.percent);
        icon = (ImageView) findViewById(R.id.progress);

        mainText.setText(mainTextAttr);
        subText.setText(subTextAttr);
        // The level_progress string is formatted with the percent and parsed as HTML, so it can
        // carry markup.
        progressText.setText(Html.fromHtml(getResources().getString(R.string.level_progress, progressAttr)));
        icon.setImageDrawable(circularProgressFactory.getProgressDrawable(color, progressAttr));

        // getString returns null when the attribute is absent, and that switches to the compact
        // layout.
        if (subTextAttr == null) {
            modifyLayout();
        }

    }

    public void setProgress(int percent) {
        CircularProgressFactory circularProgressFactory = new CircularProgressFactory(context);
        progressText.setText(Html.fromHtml(getResources().getString(R.string.level_progress, percent)));
        icon.setImageDrawable(circularProgressFactory.getProgressDrawable(color, percent));
    }

    /**
     * Function modify LevelItem layout if developer has not set 'subText' attribute
     */
    private void modifyLayout() {
        subText.setVisibility(GONE);
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);

        // New params replace the inflated ones, dropping any margins and centering the main text
        // in the frame.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.gravity = Gravity.CENTER;
        mainText.setLayoutParams(layoutParams);
    }

}
