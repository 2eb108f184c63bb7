package com.torvevio.nebula.common.util.transfer;

/**
 * 转换器接口
 *
 */
public interface Transfer<T, T1> {

    /**
     * 将输入对象转换为目标对象
     *
     * @param t 被转换对象
     * @return 转换后的对象
     */
    T1 transfer(T t);

    /**
     * 如果无法使用统一方式进行属性泛型类型转换的情况下，可以采用该方式指定泛型实际类类型进行转换
     * 
     * <p>
     * <strong>transfer</strong>
     * </p>
     * 
     * <pre><b>描述</b>：
     *    如果无法使用统一方式进行属性泛型类型转换的情况下，可以采用该方式指定泛型实际类类型进行转换；
     *    默认实现直接抛出IllegalArgumentException，需要自行实现
     * </pre>
     * 
     * <pre><b>参数</b>：
     *    参数一：被转换实体类
     *    参数二：转换目标对象的实际类型
     * </pre>
     * 
     * @param t 被转换对象
     * @param specifyClass 转换目标对象的实际类型
     * @return 转换后的对象
     */
    default T1 transfer(T t, Class<? extends T1> specifyClass) {
        // Implementations may define only the one-argument method, which keeps this interface
        // usable as a lambda. Calling this version without overriding it always fails.
        throw new IllegalArgumentException("不允许直接调用该方法，请自行实现！");
    }
}
