/*
 * Paged chat list response: data carries the chat_id, the pages and total counts and a typed item
 * list, and message is a separate string field.
 */
package com.tordetix.charger.entity.chat;

import com.tordetix.common.bean.ListResponse;

import java.util.List;

public class ListChatResponse<T> extends ListResponse{

    public Data<T> data;
    public String message;

    public static class Data<T> {
        public int       chat_id;
        public int       pages;
        public int       total;
        public List<T> list;
    }

}
