package com.tordetix.charger.entity.chat;

/**
 * One bubble of the chat screen. type 1 is a message received from the engineer, 2 one sent by
 * the user; sendState 3 is sending, 4 failed, 5 sent. A message carries either text (content) or
 * a picture (imageUrl, a local path or an address on the chat server).
 */
public class MessageInfo {
    private int type;
    private int sendState;
    private String content;
    private String imageUrl;
    private String header;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
