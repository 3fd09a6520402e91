/*
 * One chat message entity: sender details, text content, a numeric type and an optional image
 * address.
 */
package com.tordetix.charger.entity.chat;

import com.tordetix.common.bean.Entity;

public class ChatMsg extends Entity {
    public int    type;
    public String user;
    public String phone;
    public String name;
    public String content;
    public String img;//图片地址
}
