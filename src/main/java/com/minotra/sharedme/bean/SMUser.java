/*
 * Plain user record that holds both the older profile fields and the newer account fields,
 * including login names, approval status, organisation, station contact details and a token.
 */
package com.minotra.sharedme.bean;

public class SMUser {
    public String userid;

    /**
     * 旧数据
     */
    public String name;
    public String deptname;
    public String mobile;
    public String role;

    /**
     * 新数据
     */
    public int status;//用户状态:申请中4,已取消3,待审批2,通过审批1,拒绝审批-1,过期:0
    public String loginName;//登录帐号姓名
    public String realName;//真名称姓名
    public String sex;//性别:1表示男，2表示女，0未知
    public String group_code;//用户所属机构代码
    public String group_name;//用户所属机构名称
    public String portrait; //人像
    /**
     * Kept as an int here, while User and UserStatusInfo keep the approval flag as a String.
     */
    public int approved;

    public String station_name;
    public String station_address;
    public String station_tel;
    public String station_lng;
    public String station_lat;
    public String token;
    public String group_type;
    public String customer_type;//协作维修站级别[服务中心用]

}
