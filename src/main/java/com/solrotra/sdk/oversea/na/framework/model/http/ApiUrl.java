/*
 * Paths that InternalAPI posts to; the SDK core uses login, role report and bind phone.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

/**
 * The SDK server's APIs, relative to the config's Api_Base_Url.
 */
public class ApiUrl {
    /**
     * Relative paths with no leading slash.
     */
    public static final String API_LOGIN = "api/user/login";
    public static final String API_COMMON_TOKEN = "api/common/token";
    public static final String API_PAY_NOTIFY = "api/pay/google/notify";
    public static final String API_GOOGLE_REWARD_NOTIFY = "api/pay/google/reward";
    public static final String API_ORDER_STATUS = "api/pay/order/status";
    public static final String API_ERROR_LOG = "api/log/error";
    public static final String API_ROLE_REPORT = "api/role/report";
    public static final String API_BIND_PHONE = "api/user/bind_phone";
}
