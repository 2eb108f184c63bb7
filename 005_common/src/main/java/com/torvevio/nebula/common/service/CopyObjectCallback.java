package com.torvevio.nebula.common.service;

import java.util.List;

/*
 ***************************************************************************************************
 * 对象拷贝过程中的回调接口：<br/>
 * 在源对象列表拷贝到目标对象列表之后，允许业务操作者对列表实施自定义的处理。<br/>
 ***************************************************************************************************
 *
 * @param <S> source,源类
 * @param <T> target,目标类
 */
public interface CopyObjectCallback<S, T> {

    /**
     * 检验
     *
     * @param source 源类Class属性
     * @param target 目标类
     * @return 校验结果
     */
    boolean validate(Class<?> source, Class<?> target);

    /**
     * 根据业务需要，对源对象集合和目标对象集合进行自定义处理<br/>
     *
     * @param sourceClass 源类
     * @param sourceList 源对象集合
     * @param targetClass 目标类
     * @param targetList 目标对象集合
     */
    void callback(Class<S> sourceClass, List<S> sourceList, Class<T> targetClass, List<T> targetList);
}
