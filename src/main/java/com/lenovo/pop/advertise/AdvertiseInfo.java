package com.lenovo.pop.advertise;

import java.io.Serializable;

/** One advert: its id and the rich text (HTML) to show. */
public class AdvertiseInfo implements Serializable {
    /**
     * A fixed serial version keeps cached lists readable while the fields keep their names and
     * types.
     */
    private static final long serialVersionUID = 1L;
    private final String id;
    private final String html;

    public AdvertiseInfo(String id, String html) {
        this.id = id;
        this.html = html;
    }

    public String getId() {
        return id;
    }

    public String getHtml() {
        return html;
    }
}
