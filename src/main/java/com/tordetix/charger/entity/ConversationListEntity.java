/*
 * Conversation entry with contact id, name, phone, image and status, plus the chat id and an
 * integer chat type.
 */
package com.tordetix.charger.entity;

import com.tordetix.common.bean.Entity;

public class ConversationListEntity extends Entity {

    /**
     * cs_id : 333
     * chat_id : 524
     * chat_type : 4
     */

    public int cs_id;
    public int chat_id;
    public String cs_name;
    public int chat_type;
    public String cs_phone;
    public int status;
    public String cs_img;
}
