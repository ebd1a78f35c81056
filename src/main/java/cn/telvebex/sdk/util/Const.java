/*
 * Collects shared SDK constants: network result codes, portal and charging addresses, HTTP method
 * and header names, network type labels and preformatted date patterns. Most members are static
 * final and read directly; OMS_NETWORK is the one field that can be reassigned.
 * GameBase.checkNetwork matches the mobile label constants against device info and stores its
 * result as a value of the nested Network enum.
 */
package cn.telvebex.sdk.util;

import java.text.DateFormat;

public class Const {

    /**
     * Integer codes for a network outcome: -1 for failure, 0 for success.
     */
    public static final int     WHAT_NETWORK_ERROR                    = -1;

    public static final int     WHAT_NETWORK_OK                       = 0;

    /** 移动个性门户地址：高级版 */
    public static final String  G_10086_CN_START                      = "http://g.10086.cn/a/?utm=pl1";          // 高级版总门户
    public static final String  G_10086_CN_EXIT                       = "http://g.10086.cn/a/?utm=pl2";          // 移动高级版退出门户
    public static final String  G_10086_CN_MORE                       = "http://g.10086.cn/a/?utm=pl3";          // 移动高级版更多游戏门户

    /** 移动个性门户地址：基础版 */
    public static final String  G_CHARGING_URL                        = "http://omsjf.cmgame.com/charging";      // 基础版总门户

    /** 游戏中心SDK版本号 */
    public static final String  VERSION                               = "2.0.0.2";

    public static final String  PROXY_HOST                            = "10.0.0.172";                            // 代理Host（连接移动网关）

    public static final String  METHOD_GET                            = "GET";
    public static final String  METHOD_POST                           = "POST";
    public static final String  METHOD_DELETE                         = "DELETE";
    public static final String  METHOD_PUT                            = "PUT";

    public static final String  DEFAULT_CHAR_CODE                     = "UTF-8";                                 // 默认编码

    public static final String  HTTP_CONTENT_TYPE                     = "Content-Type";                          // 请求内容类型
    public static final String  HTTP_CONTENT_LENGTH                   = "Content-Length";                        // 请求内容实体大小

    /**
     * Reply field names; "status" is also the key under which Response registers its status
     * attribute.
     */
    public static final String  HTTP_RESULT                           = "hRet";
    public static final String  FLAG_GAME_PLAYER                      = "gameplayer";
    public static final String  HTTP_RESULT_STATUS                    = "status";

    public static final String  ANDROID_NETWORK_CMNET                 = "cmnet";                                 // "cmnet"
    /**
     * GameBase.checkNetwork compares this against the mobile network's extra info; an exact match
     * selects Network.CMWAP and turns on the proxy flag, and any other active mobile link becomes
     * CMNET.
     */
    public static final String  ANDROID_NETWORK_CMWAP                 = "cmwap";                                 // "cmwap"（判断是否使用代理）

    public static final String  NETWORK_WIFI                          = "WiFi";                                  // 使用 WiFi

    public static final String  OMS_NETWORK_INTERNET                  = "internet";                              // internet
    public static final String  OMS_NETWORK_WAP                       = "wap";                                   // wap
    /**
     * Not final, so any code can reassign it at run time; it starts as OMS_NETWORK_INTERNET.
     */
    public static String        OMS_NETWORK                           = OMS_NETWORK_INTERNET;                    // 默认internet

    /**
     * Each format is built once, when the class loads, from the pattern passed to
     * Util.getDateFormat, and every caller shares that instance.
     */
    public static final DateFormat DATE_SHORT                           = Util.getDateFormat("yyyy-MM-dd");        // yyyy-MM-dd

    public static final DateFormat DATE_NORMAL                          = Util.getDateFormat("yy-MM-dd HH:mm");    // yy-MM-dd HH:mm

    public static final DateFormat DATE_NORMAL_CN                       = Util.getDateFormat("yy年M月d日HH:mm");     // yy年M月d日HH:mm

    public static final DateFormat DATE_LONG                            = Util.getDateFormat("yyyy-MM-dd HH:mm:ss"); // yyyy-MM-dd HH:mm:ss

    public static final DateFormat DATE_TIME                            = Util.getDateFormat("HH:mm");             // HH:mm

    /** 手机网络类型 */
    static public enum Network {
        /**
         * GameBase.checkNetwork sets NONE before probing and leaves it there when no Wi-Fi or
         * mobile link is active; WIFI takes priority over the two mobile values.
         */
        NONE, // 未注册的或未知的链接类型
        WIFI, // 使用 WiFi
        CMWAP, // 使用wap接入点
        CMNET; // 使用net接入点
    };

}
