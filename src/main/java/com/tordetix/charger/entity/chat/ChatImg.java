/*
 * Carries one chat image as a string; ChatImgResponse.Data wraps one.
 */
package com.tordetix.charger.entity.chat;

public class ChatImg {
    public String img;
}
