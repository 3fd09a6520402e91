/*
 * Entity holding one applicant's username and avatar id, both stored as strings.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class ApplyUserEntity extends Entity {

    /**
     * username : zhangsan
     * avatar_id : 1234
     */

    public String username;
    public String avatar_id;

}
