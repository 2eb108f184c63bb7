/*
 * Maps every element of a collection through a Transfer into a new collection of the matching
 * kind. Both transfer overloads first call validate, which checks the converter and creates an
 * empty List or Set from the supplied or default implementation class. They then add one converted
 * element per source element in iteration order.
 */
package com.torvevio.platform.common.util.transfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 集合转换工具方法
 *
 */
public class CollectionTransferUtils {

    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CollectionTransferUtils.class);

    /**
     * 对集合进行转型
     *
     * @param coll
     * 待转型的集合
     * @param transfer
     * 集合的元素转型器
     * @param setClass
     * set 集合的实现class，默认 HashSet.class
     * @param listClass
     * list 集合实现class，默认 ArrayList.class
     * @return 转型后的集合
     */
    public static <T, T1> Collection<T1> transfer(Collection<T> coll, Transfer<T, T1> transfer, Class<? extends Set> setClass, Class<? extends List> listClass) {
        // A null source makes validate return null, and that null is passed straight back to the
        // caller.
        Collection<T1> result = validate(coll, transfer, setClass, listClass);
        if (result == null) {
            return result;
        }

        for (T t : coll) {
            T1 t1 = transfer.transfer(t);
            // If the result is a Set, elements that convert to equal values collapse into one, so
            // it can be smaller than the source.
            result.add(t1);
        }
        return result;
    }

    /**
     * 对集合进行转型
     *
     * @param coll
     * 待转型的集合
     * @param specifyClass
     * 如果非空尝试指定这个类
     * @param transfer
     * 集合的元素转型器
     * @param setClass
     * set 集合的实现class，默认 HashSet.class
     * @param listClass
     * list 集合实现class，默认 ArrayList.class
     * @return 转型后的集合
     */
    public static <T, T1> Collection<T1> transfer(Collection<T> coll, Class<? extends T1> specifyClass, Transfer<T, T1> transfer, Class<? extends Set> setClass, Class<? extends List> listClass) {
        Collection<T1> result = validate(coll, transfer, setClass, listClass);
        if (result == null) {
            return result;
        }

        // With a null specifyClass this behaves like the other overload, and with a non-null one
        // the converter must override the two-argument method, because the default Transfer
        // version throws IllegalArgumentException.
        if (specifyClass != null) {
            for (T t : coll) {
                T1 t1 = transfer.transfer(t, specifyClass);
                result.add(t1);
            }
        } else {
            for (T t : coll) {
                T1 t1 = transfer.transfer(t);
                result.add(t1);
            }
        }

        return result;
    }

    /**
     * 校验转换器，返回转换器后的集合对象
     *
     * @param coll
     * 原始集合对象
     * @param transfer
     * 转换器
     * @param setClass
     * set 集合的实现class，默认 HashSet.class
     * @param listClass
     * list 集合实现class，默认 ArrayList.class
     * @return List或者Set集合对象
     */
    private static <T, T1> Collection<T1> validate(Collection<T> coll, Transfer<T, T1> transfer, Class<? extends Set> setClass, Class<? extends List> listClass) {
        // The converter is checked before the null collection check, so a null converter fails
        // even when the source is null.
        Validate.notNull(transfer, "转换器不能为空");
        if (coll == null) {
            return null;
        }

        setClass = ObjectUtils.defaultIfNull(setClass, HashSet.class);
        listClass = ObjectUtils.defaultIfNull(listClass, ArrayList.class);

        try {
            Collection<T1> result;
            // A LinkedList source gives an ArrayList by default and a TreeSet gives a HashSet,
            // while a source that is neither, such as an ArrayDeque, also gets a list.
            if (List.class.isAssignableFrom(coll.getClass())) {
                // newInstance needs an accessible no-argument constructor, so passing an interface
                // or abstract class fails with InstantiationException, which is rethrown as
                // IllegalArgumentException.
                result = listClass.newInstance();
            } else if (Set.class.isAssignableFrom(coll.getClass())) {
                result = setClass.newInstance();
            } else {
                result = listClass.newInstance();
            }
            return result;
        } catch (InstantiationException | IllegalAccessException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
