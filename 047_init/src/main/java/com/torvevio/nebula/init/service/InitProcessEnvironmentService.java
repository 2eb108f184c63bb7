package com.torvevio.nebula.init.service;

/**
 * 初始化接口
 */
public interface InitProcessEnvironmentService {
    /**
     * 默认初始化顺序
     */
    int DEFAULT_SORT = Integer.MAX_VALUE;

    /**
     * 默认初始化顺序，越小越先执行
     *
     * @return 初始化排序顺序
     */
    default int sort() {
        // Largest value, so services that do not override sort() run after all others.
        return DEFAULT_SORT;
    }

    /**
     * 根据租户code，多应用模式下，租户代表应用
     *
     * @param appCode 租户
     */
    void initForAppCode(String appCode);

    /**
     * 根据租户判断是否还需要执行初始化
     *
     * @param appCode 租户
     */
    boolean doInitForAppCode(String appCode);

    /**
     * 执行初始化过程异常的时候是否需要中断其它逻辑执行。
     * <br>
     * 默认情况下，初始化方法不应该影响正常的逻辑执行
     *
     * @return 默认返回false
     */
    default boolean stopOnException() {
        // By default a failure is logged and the remaining services still run.
        return false;
    }
}
