/*
 * Serializable record of a service station: customer id, name, address, telephone and coordinates
 * as strings, plus two key-name constants.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class SCStationModel implements Serializable {
    public static final String TAG_ID = "SCStationModel_ID";
    public static final String TAG_NAME = "SCStationModel_NAME";
    public static final long serialVersionUID = 1L;
    public String customer_id ;
    public String station_name ;
    public String station_address ;
    public String station_tel ;
    public String station_lng ;
    public String station_lat ;
}
