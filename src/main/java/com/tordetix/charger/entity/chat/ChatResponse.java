/*
 * Generic Response that adds a chat_id integer alongside the inherited payload.
 */
package com.tordetix.charger.entity.chat;

import com.tordetix.common.bean.Response;

public class ChatResponse<T> extends Response<T>{
    public int chat_id;
}
