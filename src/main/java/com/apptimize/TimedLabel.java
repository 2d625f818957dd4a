package com.apptimize;

import java.util.Date;

public class TimedLabel {
    private final Date timestamp;
    private final String label;

    /**
     * Create a new Timed Label with the given timestamp <tt>timestamp</tt>
     * and string <tt>label</tt>.
     *
     * @param timestamp The moment the label was created.
     * @param label The label text.
     */
    TimedLabel(Date timestamp, String label) {
        this.timestamp = timestamp;
        this.label = label;
    }

    public Date getDate() {
        return this.timestamp;
    }

    public String getLabel() {
        return this.label;
    }
}
