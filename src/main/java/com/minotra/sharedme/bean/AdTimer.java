/*
 * Time-window playlist entry: getPlayUrl returns its URL only while the current time lies strictly
 * between the parsed start and stop times.
 */
package com.minotra.sharedme.bean;

import unnamed.DateUtil;

public class AdTimer  extends AdUrl  {
    public String start = "";
    public String stop = "";
    public String id = "";

    public long lstart = 0;
    public long lstop = 0;

    /**
     * Copies the fields and zeroes the cached times so the next getPlayUrl parses the new start
     * and stop.
     */
    public void fill(AdTimer good) {
        if(good == null) {
            return;
        }

        this.id = good.id;
        this.start = good.start;
        this.stop = good.stop;
        this.url = good.url;
        this.name = good.name;
        lstart = 0;
        lstop = 0;
    }


    public String getPlayUrl() {
        // Parsing is tried only while lstart is 0; any parse failure leaves the window closed, so
        // getPlayUrl returns null.
        if (lstart == 0) {
            try {
                lstart = DateUtil.parseDate(start).getTime();
                lstop = DateUtil.parseDate(stop).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        long thisTime = System.currentTimeMillis();
        if (lstart <thisTime && lstop > thisTime) {
            return url;
        }

        return null;
    }
}
