/*
 * Serializable base information for a car trouble case: car details, location records, OBD codes,
 * candidate stations and order status.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SCTroubleBaseInfoModel implements Serializable {
    public static final long serialVersionUID = 1L;

    public String car_model;
    public String car_ccrq;
    public String car_sccs;
    public String car_lcs;
    /**
     * The three lists start empty, so code can add to them or iterate over them without creating
     * them first.
     */
    public ArrayList<SCLocationModel> location = new ArrayList<SCLocationModel>();
    public ArrayList<SCObdCodeModel> obdcodes = new ArrayList<SCObdCodeModel>();
    public ArrayList<SCStationModel> stations = new ArrayList<SCStationModel>();

    public String order_status_id;
    public String order_status_name;
    public String orderdate;

    /**
     * Returns true only when order_status_id is "5"; a null or any other status returns false.
     */
    public boolean isComplated() {
        if (this.order_status_id == null) return false;
        if (this.order_status_id.equalsIgnoreCase("5")) {
            return true;
        }
        return false;
    }
}
