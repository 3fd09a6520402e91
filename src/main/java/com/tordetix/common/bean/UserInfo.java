package com.tordetix.common.bean;

import java.io.Serializable;

/**
 * The logged-in user.
 */
public class UserInfo implements Serializable {

    public String user_id;
    public String username;
    public String phone;
    public String password;
    public String token;
    public String carToken;
    public String nickname;
    public String spitzname;
    /** An http URL or the index (0-3) of a built-in avatar. */
    public String avatarId;
    /** 0 female, 1 male, null unknown. */
    public Integer gender;
    /** 1 when a payment password is set. */
    public int pwStatus;
}
