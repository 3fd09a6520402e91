/*
 * Builds the server roots and web-page addresses once, when the class is first loaded, so a root
 * property set after the class is first used is not seen. Every page address hangs off the HTTPS
 * root.
 */
package com.tordetix.charger;

/**
 * Server roots and the web pages the app opens. The two roots are settings (system properties
 * charger.baseurl and charger.httpbaseurl); the pages live under the same root.
 */
public class Constants {

    public static final String BASEURL = System.getProperty("charger.baseurl", "https://api.app.example/");
    public static final String BASEHTTPURL = System.getProperty("charger.httpbaseurl", "http://api.app.example/");

    private static final String PAGES = BASEURL + "pages/app/";

    /**
     * Slots {0} and {1} take the token and the order number, in that order.
     */
    public static final String URL_ORDER_DETAILS = PAGES + "Order-details.html?token={0}&orderNo={1}";
    public static final String URL_CHARGEMONEY_DETAILS = PAGES + "Recharge-details.html?token={0}&id={1}";
    public static final String URL_WITHDRAW_DETAILS = PAGES + "Withdraw-details.html?token={0}&id={1}";
    public static final String URL_PROTOCOL = PAGES + "Protocol.html";
    public static final String URL_PRI = PAGES + "Privacy.html";
    public static final String URL_COMMON_PROBLEM = PAGES + "Common-problem.html";
    public static final String URL_ABOUT_US = PAGES + "About-us.html";
    public static final String URL_RECHARGE_EXPLAIN = PAGES + "Recharge-explain.html";
    public static final String URL_WECHAT_MOVE = PAGES + "Wechat-move.html";
    public static final String URL_REPORT_INSTALL = PAGES + "Report-install.html";
    public static final String URL_DEL_ACCOUNT = PAGES + "Del-account.html";
    public static final String URL_CHARGER_NET_ERROR = PAGES + "Charger-net-error.html";
}
