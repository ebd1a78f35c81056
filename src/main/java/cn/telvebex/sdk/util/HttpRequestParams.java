/*
 * Names the request parameter keys the SDK sends to its server, grouped by feature: friends and
 * paging, challenges, scores, user profile and account, achievements, messages, leaderboards,
 * topics, sharing, configuration and billing. Every member is a public static final String, so
 * callers use these constants as keys instead of spelling the names out. The keys mix camelCase
 * and snake_case, and some features have two spellings, so the constant chosen must match the name
 * the particular request expects.
 */
package cn.telvebex.sdk.util;

public class HttpRequestParams {

    public static final String      FRIEND_ID                            = "friendId";                               // 朋友用户ID

    /**
     * Paging inputs; on the reply side ListResponse carries currentPage, pagecount and totalRows.
     */
    public static final String      PAGE_NO                              = "pageNo";                                 // 页码

    public static final String      PAGE_SIZE                            = "pageSize";                               // 页大小

    /** 挑战 */

    public static final String      CHALLENGE_RECEIVER_ID                = "byChallengerUid";                        // 被挑战者ID(排行榜使用)

    /**
     * The ranking screens send the challenged user as CHALLENGE_RECEIVER_ID, "byChallengerUid",
     * while message-based challenges use this "by_challenger_uid"; the two differ only in
     * spelling, so picking the wrong constant sends the same value under the other name.
     */
    public static final String      CHALLENGE_RECEIVER_IDS               = "by_challenger_uid";                      // 被挑战者ID(私信与微信方式挑战使用)

    public static final String      CHALLENGE_TRY_COUNT                  = "experiment_num";                         // 挑战尝试次数

    public static final String      CHALLENGE_TIME_LONG                  = "time_long";                              // 微信挑战，信息有效时长

    public static final String      CHALLENGE_ID                         = "challenger_id";                          // 挑战ID

    /**
     * Same challenge id in camelCase; CHALLENGE_ID above sends it as "challenger_id".
     */
    public static final String      CHALLENGE_ID_1                       = "challengerId";                           // 挑战ID

    public static final String      CHALLENGE_TYPE                       = "challenger_type";                        // 挑战类型

    public static final String      CHALLENGE_PEOPLE_NUM                 = "people_num";                             // 挑战人数

    public static final String      CHALLENGE_HONOR                      = "honor_use";                              // 使用荣誉

    public static final String      CHALLENGE_SCORE                      = "challenge_score";                        // 挑战成绩

    /**
     * Holds the same key as LEADERBOARD_ID, "leaderboard_id", so a challenge's ranking and a plain
     * ranking request name the ranking the same way; GAME_CROSS_ID is the separate key
     * "g_leaderboard_id".
     */
    public static final String      CHALLENGE_CROSS_ID                   = "leaderboard_id";                         // 挑战排行榜ID

    public static final String      SCORE                                = "score";                                  // 成绩

    public static final String      UID                                  = "uid";                                    // 用户ID

    public static final String      NAME                                 = "name";                                   // 用户实名

    public static final String      NICK_NAME                            = "nickName";                               // 用户昵称

    public static final String      TEL                                  = "tel";                                    // 用户电话

    public static final String      PROVINCE                             = "province";

    public static final String      CITY                                 = "city";

    public static final String      SEX                                  = "sex";

    public static final String      COMMENT_ID                           = "commentId";                              // 评论ID

    /**
     * Login credentials; USER_PWD_OLD and USER_PWD_NEW are the pair sent when changing a password.
     */
    public static final String      USER_NAME                            = "user_name";                              // 用户名称

    public static final String      USER_PWD                             = "user_pwd";                               // 用户密码

    public static final String      USER_PWD_OLD                         = "oldpwd";                                 // 用户旧密码

    public static final String      USER_PWD_NEW                         = "newpwd";                                 // 用户新密码

    public static final String      ACHIEVEMENT_ID                       = "achievementId";                          // 成就ID
    
    /**
     * Second spelling of the achievement id, in snake_case beside the camelCase ACHIEVEMENT_ID;
     * SYS_ACHIEVEMENT_ID below is a distinct key.
     */
    public static final String      ACHIEVEMENT_ID_NEW                   = "achievement_id";                         // 成就ID
    

    public static final String      CONTENT                              = "content";                                // 内容

    /**
     * Message keys are spelled three ways: "msgid" and "msgfromid" in lower case, "msgFromUid" in
     * camelCase and "all_flag" in snake_case, so each constant has to be used exactly as written.
     */
    public static final String      MESSAGE_ID                           = "msgid";                                  // 消息ID

    public static final String      MESSAGE_FROM_UID                     = "msgFromUid";                             // 消息-发送方ID

    public static final String      MESSAGE                              = "message";                                // 消息

    public static final String      MESSAGE_ALL_FLAG                     = "all_flag";                               // 获取返回消息格式(0表示只获取title，1表示获取title和content)

    public static final String      LEADERBOARD_DATA_SPAN                = "data_span";                              // 排行榜-时间区间

    public static final String      LEADERBOARD_ID                       = "leaderboard_id";                         // 排行榜ID

    public static final String      LEADERBOARD_TYPE                     = "leaderboard_type";                       // 排行榜类型

    public static final String      FRIENDS_LEADERBOARD                  = "friends_leaderboard";                    // 排行榜中在朋友集合或者全部集合中排行

    public static final String      MS_ISDN                              = "msisdn";                                 // 手机号码

    /**
     * The game is identified by "product_id", even though the constant is named GAME_ID.
     */
    public static final String      GAME_ID                              = "product_id";                             // 游戏ID

    public static final String      GAME_CROSS_ID                        = "g_leaderboard_id";                       // 游戏交叉推广ID

    public static final String      FRIEND_FLAG                          = "friend_flag";                            // 1表示该对象为朋友，0表示要操作的用户不是朋友/没有加关注

    public static final String      TOPICAL_ID                           = "topical_id";                             // 话题ID

    /**
     * TITLE is the topic title, sent as "topical_title", not a general title field.
     */
    public static final String      TITLE                                = "topical_title";                          // 话题标题

    public static final String      REPLYTOPICA_ID                       = "reply_topical_id";                       // 回复话题ID

    public static final String      MESSAGE_FROM_ID                      = "msgfromid";                              // 消息来自历史聊天窗口的聊天人ID

    public static final String      SHARE_TO_IDS                         = "by_sharer_uid";                          // 扩散类任务：被扩散人ID

    public static final String      SHARE_REASON                         = "cause";                                  // 扩散类任务：扩散理由

    /**
     * Configuration entries are sent as an id and value pair, CONFIG_ID with CONFIG_VALUE.
     */
    public static final String      CONFIG_ID                            = "config_id";                              // 配置文件ID

    public static final String      CONFIG_VALUE                         = "config_value";                           // 配置文件值

    public static final String      SYS_ACHIEVEMENT_ID                   = "sys_achievement_id";                     // 系统成就ID

    /**
     * IMSI and the random number are sent under lower-case "imsi" and camelCase "randNum".
     */
    public static final String      IMSI                                 = "imsi";
    
    public static final String      RANDOM_STR                           = "randNum";                                // 随机数
    
    public static final String      TOKEN								 = "token";
    
    /**
     * Billing keys have their own spellings: "uAccount" for the charged phone number, upper-case
     * "VERICODE" for the verification code and "Pi" for the billing code, so they do not follow
     * the lower-case pattern of the keys above.
     */
    public static final String 		BILLING_PHONE_NUMBER				 = "uAccount";								 // 充值手机号码
    
    public static final String      BILLING_VERIFY_CODE					 = "VERICODE";							 	 // 鉴权验证码
    
    public static final String      BILLING_CODE					     = "Pi";

}
