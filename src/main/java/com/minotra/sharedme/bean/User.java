/*
 * User account record with profile, validity dates, token, type, approval status and station
 * details. It adds a check of the validity period, a numeric form of the user id and a display
 * name.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import java.util.Date;

import unnamed.DateUtil;

public class User {
    public final static int genter_unknow = 0;
    public final static int genter_man = 1;
    public final static int genter_woman = 2;
    public String user_id;
    public int gender;// 性别：1:男 2：女 0：不确定
    public String mobile;
    public String name;
    public String real_name;

    public String portrait;
    public String expiry_date;
    public String start_date;
    public String device_addr;
    public String sso_token;
    public String type;  // 用户类型(1://区域负责人 ；2://配送点；3：//店铺；4://车场店；5
    public String status;           //用户状态:申请中4,已取消3,待审批2,通过审批1,拒绝审批-1,过期:0
    public String approved;        //是否被接受为用户:拒绝0,通过1
    public String customer_type;//协作维修站级别[服务中心用]

    public String station_name;
    public String station_address;
    public String station_tel;
    public String station_lng;
    public String station_lat;

    /**
     * Returns true only while the current time lies strictly between start_date and expiry_date.
     * Missing dates, or a failure to parse them, return false.
     */
    public boolean canUsed() {
        try {
            if (TextUtils.isEmpty(start_date) || TextUtils.isEmpty(expiry_date)) {
                return false;
            }

            long start = DateUtil.parse(start_date).getTime();
            long expiry = DateUtil.parse(expiry_date).getTime();

            long current = new Date().getTime();
            // Both ends are excluded: at exactly the start or the expiry instant, the account
            // counts as unusable.
            if (start < current && current < expiry) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public User() {

    }

    /**
     * A null or empty id returns 0; text that is not a number makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getUserId() {
        if (user_id == null) return 0;
        if (TextUtils.isEmpty(user_id)) return 0;

        return Long.parseLong(user_id);
    }

    /**
     * Every branch returns real_name, so gender does not change the result.
     */
    public String getUserName() {
        switch (this.gender) {
            case genter_unknow:
                return real_name;
            case genter_man:
                return real_name;
            case genter_woman:
                return real_name;
            default:
                return real_name;
        }
    }
}
