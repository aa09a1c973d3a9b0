/*
 * Holds device and app details plus sync flags, with two helpers over AppContext.adGoods. ResetHub
 * renumbers product serial slots for a new hub address and saves. getWeightData builds the CHGWT
 * weight string for the first nine slots.
 */
package com.minotra.sharedme.bean;

import com.minotra.sharedme.AppContext;


public class AdRuner {
    public String appname;
    public String appver;
    public String devicename;
    public String mobile;
    public String ip;
    public String id;
    public String autoplay_date_start;
    public String autoplay_date_end;
    public String autoplaypids = "";
    public boolean isNeedSyncWeight = false;
    public boolean isInitHub = false;

    public String pay_cid = "";
    public String pay_mobile = "";

    /**
     * Does nothing when the hub pair is unchanged. Otherwise each product gets serial_index
     * hub*100 + hub_cjq + position, so hub 1 and hub_cjq 0 give 100, 101 and so on. isInitHub is
     * set and the data saved.
     */
    public void ResetHub(int hub, int hub_cjq) {
        if(AppContext.adGoods == null) {
            return;
        }

        if (hub == AppContext.adGoods.data.config.hub && hub_cjq == AppContext.adGoods.data.config.hub_cjq) {
            return;
        }

        AppContext.adGoods.data.config.hub = hub;
        AppContext.adGoods.data.config.hub_cjq = hub_cjq;

        int coffset = AppContext.adGoods.data.config.hub * 100 + AppContext.adGoods.data.config.hub_cjq;

        int cgdcount = AppContext.adGoods.data.products.size();

        for (int i = 0 ; i < cgdcount; ++ i) {
            AdGood good = AppContext.adGoods.data.products.get(i);
            good.serial_index = coffset + i;
        }

        isInitHub = true;
        AdGoods.save(AppContext.instance);
    }

    public String getWeightData() {
        if (AppContext.adGoods == null) {
            return null;
        }

        if (AppContext.adGoods.data.products.size() == 0) {
            return null;
        }

        // Result is CHGWT followed by nine fields E1 to E9 of four digits each, 59 characters in
        // all. Shorter weights are zero-padded ("250" gives E10250). Longer ones, "0000", empty
        // weights, goods flagged isNull and slots past the product count all use 5000.
        StringBuilder ret = new StringBuilder("CHGWT");
        int count_have =AppContext.adGoods.data.products.size();
        String w="0000";
        int defaultw = 5000;

        for (int i = 0 ; i < 9; ++ i) {
            String isi = "E" + (i + 1);
            if (i < count_have) {
                AdGood good = AppContext.adGoods.data.products.get(i);
                if (good.isNull) {
                    isi += "5000";
                } else {
                    w = good.weight;

                    while (w.length() < 4) {
                        w = "0" + w;
                    }

                    if (w.length() > 4) {
                        w = String.valueOf(defaultw);
                    }

                    if (w.equalsIgnoreCase("0000")) {
                        w = String.valueOf(defaultw);
                    }

                    isi += w;
                }
            } else {
                isi += String.valueOf(defaultw);
            }
            ret.append(isi);
        }

        return ret.toString();
    }

}
