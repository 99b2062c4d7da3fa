/*
 * Jackson fills total from the JSON field of that name and ignores other fields. A missing total
 * leaves 0.
 */
package pl.calsator.portal.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Total study time in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsTime {
    private long total;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
