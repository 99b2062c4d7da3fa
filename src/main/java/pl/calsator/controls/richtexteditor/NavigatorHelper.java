/*
 * Registers toggle buttons by tag, finds one by tag name and unchecks them all at once.
 */
package pl.calsator.controls.richtexteditor;

import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Map;

public class NavigatorHelper {

    Map<String, ToggleButton> buttonMap = new HashMap<String, ToggleButton>();


    public void setButton(String tag, ToggleButton btn) {
        buttonMap.put(tag, btn);
    }

    public ToggleButton getButton(String tag) {
        try {
            // The name goes through HTMLTags.valueOf(...).getTag() first, so setButton keys must
            // match that result; any exception, such as an unknown name, gives null.
            if (buttonMap.containsKey(HTMLTags.valueOf(tag).getTag()))
                return buttonMap.get(HTMLTags.valueOf(tag).getTag());
        } catch (Exception e) {
            // Unknown or null tag: no button
        }

        return null;
    }


    public void buttonsUp() {
        for (ToggleButton button : buttonMap.values()) {
            button.setChecked(false);
        }
    }
}
