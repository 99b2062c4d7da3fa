/*
 * Three completion states, each holding a fixed integer index from 0 to 2 that getIndex returns.
 */
package pl.calsator.mobile.enums;

public enum LevelOfCompletion {
    NOT_STARTED(0), IN_PROGRESS(1), COMPLETED(2);

    private int index;

    /**
     * @param index array number
     */
    private LevelOfCompletion(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
