/*
 * Image-upload response whose nested data.list field holds a single ChatImg rather than a
 * collection.
 */
package com.tordetix.charger.entity.chat;

import com.tordetix.common.bean.ListResponse;

/**
 * 上传图片
 */
public class ChatImgResponse extends ListResponse {

    public Data data;

    public static class Data {
        public ChatImg list;
    }
}
