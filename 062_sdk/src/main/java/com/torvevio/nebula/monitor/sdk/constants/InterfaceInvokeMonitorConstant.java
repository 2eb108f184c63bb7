package com.torvevio.nebula.monitor.sdk.constants;

/**
 * @Title 方法调用监控常量.
 */
public interface InterfaceInvokeMonitorConstant {

    /**
     * 手动设置的日志保存周期.
     */
    Integer LOG_CYCLE_DEFAULT = 0;


    /**
     * 发送日志：表示由被监控应用发送到数据中心应用.
     */
    String SEND_LOG = "send_log";

    /**
     * 获取日志：表示由数据中心应用调用被监控应用.
     */
    String GET_LOG = "get_log";

    /** 请求成功. */
    String REQUEST_SUCCESS = "200";

    /** 请求失败. */
    String REQUEST_FAILED = "201";

    /**
     * 一年365天.
     */
    Integer YEAR_CHANGE_DAY = 365;

    /**
     * 方法拦截保存到缓存的key
     */
    String AUTH_INTERFACE_REDIS_KEY = "REDIS_KEY_AUTH_INTERFACE";

    /**
     * 角色和接口关联缓存key
     */
    String AUTH_INTERFACE_ROLE_REDIS_KEY = "REDIS_KEY_AUTH_INTERFACE_ROLE";

    /**
     * 停用，启用的角色 统一的接口地址
     */
    String DEFAULT_AUTH_INTERFACE_URL = "default_url";
}
