/*
 * Holder for a user's status and approval flag as strings, with the code values listed beside each
 * field.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class UserStatusInfo implements Serializable {
    public static final long serialVersionUID = 4599065868617317623L;

    public String status;             //用户状态:申请中4,已取消3,待审批2,通过审批1,拒绝审批-1,过期:0
    public String approved;        //是否被接受为用户:拒绝0,通过1

}
