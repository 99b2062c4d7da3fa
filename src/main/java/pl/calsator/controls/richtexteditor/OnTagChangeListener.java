/*
 * Receives the array of tag strings the editor page last reported.
 */
package pl.calsator.controls.richtexteditor;

public interface OnTagChangeListener {

    void onEvent(String[] tags);
}
