/*
 * Main menu entries, each holding its position from 0 to 10; GapTestFragment passes BLANK's index
 * as MENU_INDEX when it opens the results screen.
 */
package pl.calsator.mobile.enums;

public enum MainMenu {
    DICTIONARY(0), LESSONS(1), MYLESSONS(2), RANDOM(3), TEST(4), GRAMMAR(5), 
    TAB(6), VOCAB(7), PHRASEBOOK(8), HELP(9), BLANK(10);

    private int index;

    /**
     * @param index menu position
     */
    private MainMenu(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
