/*
 * Jackson serialises one statistics record through its getters as time, score, test and appid.
 * Because time and score are primitives, one that was never set still goes out as 0.
 */
package pl.calsator.portal.json;

import org.springframework.http.HttpEntity;

/**
 * Request body for recording study statistics: time spent in milliseconds, or a test score in
 * percent.
 */
public class StatsRequest extends RequestEntity<StatsRequest> {
    /**
     * This is a long because milliseconds pass the int limit after about 24.8 days (2^31 ms).
     */
    private long time;
    private int score;
    private boolean test;
    private String appid;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean getTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    @Override
    public HttpEntity<StatsRequest> getRequestEntity() {
        return new HttpEntity<>(this, requestHeaders);
    }
}
