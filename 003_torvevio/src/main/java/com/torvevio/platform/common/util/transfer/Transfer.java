package com.torvevio.platform.common.util.transfer;

/**
 * 数据的转型接口
 *
 */
public interface Transfer<T, T1> {

    /**
     * 对transfer数据进行转型
     *
     * @param transfer
     * 等待转型的对象
     * @return 转型后的对象
     */
    public T1 transfer(T transfer);

    /**
     * 转型方法，返回指定Class的对象；默认实现不可直接调用
     *
     * @param transfer
     * 等待 转换的元素
     * @param specifyClass
     * 指定返回的Class对象
     * @return 转型后的对象
     */
    default public T1 transfer(T transfer, Class<? extends T1> specifyClass) {
        throw new IllegalArgumentException("不允许直接调用该方法，请自行实现！");
    }

}
