/*
 * Upload reply holding a message, an integer status code, an attachment id, file name, lookup name
 * and callback type. All fields except the status code are strings.
 */
package com.tordetix.charger.entity;

public class FileResponse {

    public String message;

    public int statusCode;
    
    public String attaId;
    public String fileName;
    /**
     * lookupName : 00002_1930189723
     */

    public String lookupName;
    /**
     * callbackType : image/png
     */

    public String callbackType;
}
