package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A recorded test result: the score in percent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsTest {
    private int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
