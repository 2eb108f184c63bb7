package com.torvevio.nebula.common.util.transfer;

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
 * 集合转换工具
 */
public class CollectionTransferUtils {

    /**
     * 字段日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CollectionTransferUtils.class);

    /**
     * <p>
     * <strong>transfer</strong>
     * </p>
     * 
     * <pre><b>描述</b>：
     *    进行数据的转换操作，但是该操作不会指定T1的泛型类信息，如果有需要可以自行重写Transfer类，指定T1的泛型类类型即可
     * </pre>
     * 
     * <pre><b>参数</b>：
     *    参数一：源数据
     *    参数二：转换器
     *    参数三：集合类
     *    参数四：列表类
     * </pre>
     * 
     * <pre><b>返回</b>：
     *    转换后的结果集合
     * </pre>
     * 
     * <pre>
     * <b>示例</b>：
     *    transfer(Collection&lt;T&gt;, Transfer&lt;T, T1&gt;, Class&lt;Set&gt;, Class&lt;List&gt;)
     * </pre>
     * 
     * @param <T>
     *            参数，可以理解为被转换源，原始数据
     * @param <T1>
     *            返回的数据，可以理解为转换完后的目标数据
     * @param coll
     *            被转换的集合，为Null时返回Null。该类型为Set时返回Set，否则返回List
     * @param transfer
     *            转换器，不允许为空，否则后续操作无意义
     * @param setClass
     *            集合类类型，当参数一为Set或Set子类时使用，为空时默认为HashSet
     * @param listClass
     *            列表类类型，当参数一不为Set时使用，为空时默认为ArrayList
     * @return 结果集
     */
    public static <T, T1> Collection<T1> transfer(Collection<T> coll, Transfer<T, T1> transfer, Class<? extends Set> setClass, Class<? extends List> listClass) {
        // validate also picks the result type from coll, so a Set input yields a Set result and
        // any other input yields a List. A null coll returns null without calling the converter.
        Collection<T1> result = validate(coll, transfer, setClass, listClass);
        if (result == null) {
            return result;
        }

        // Elements pass through the converter in coll's iteration order, nulls included. With a
        // Set result, converted values that are equal merge, so the result can hold fewer items
        // than coll.
        for (T t : coll) {
            T1 t1 = transfer.transfer(t);
            result.add(t1);
        }
        return result;
    }

    /**
     * <p>
     * <strong>transfer</strong>
     * </p>
     * 
     * <pre><b>描述</b>：
     *    进行数据的转换操作，指定了参数二时按参数二的类型调用Transfer的两参数方法进行转换，否则使用单参数方法
     * </pre>
     * 
     * <pre><b>参数</b>：
     *    参数一：源数据
     *    参数二：当参数三的Transfer接口没有自行实现情况下，需要指定该参数值才会工作
     *    参数三：转换器
     *    参数四：集合类
     *    参数五：列表类
     * </pre>
     * 
     * <pre><b>返回</b>：
     *    转换后的结果集合
     * </pre>
     * 
     * <pre>
     * <b>示例</b>：
     *    transfer(Collection&lt;T&gt;, Class&lt;? extends T1&gt;, Transfer&lt;T, T1&gt;, Class&lt;Set&gt;, Class&lt;List&gt;)
     * </pre>
     * 
     * @param <T>
     *            参数，可以理解为被转换源，原始数据
     * @param <T1>
     *            返回的数据，可以理解为转换完后的目标数据
     * @param coll
     *            被转换的集合，为Null时返回Null。该类型为Set时返回Set，否则返回List
     * @param specifyClass
     *            当不能确定参数三如何指定T1的具体泛型实际类型的时候，可以使用该参数指定。可以参考{@link Transfer}中的一个default方法的说明
     * @param transfer
     *            转换器，不允许为空，否则后续操作无意义
     * @param setClass
     *            集合类类型，当参数一为Set或Set子类时使用，为空时默认为HashSet
     * @param listClass
     *            列表类类型，当参数一不为Set时使用，为空时默认为ArrayList
     * @return 结果集
     */
    public static <T, T1> Collection<T1> transfer(Collection<T> coll, Class<? extends T1> specifyClass, Transfer<T, T1> transfer, Class<? extends Set> setClass, Class<? extends List> listClass) {
        Collection<T1> result = validate(coll, transfer, setClass, listClass);
        if (result == null) {
            return result;
        }
        // The branch is chosen once for the whole collection. When specifyClass is set, the
        // converter must override the two-argument method, or the default throws
        // IllegalArgumentException on the first element. An empty coll never reaches that call.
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
     * 校验参数，并且输出结果集
     * 
     * <p>
     * <strong>validate</strong>
     * </p>
     *
     * <pre><b>描述</b>：
     *    校验参数
     * </pre>
     *
     * <pre><b>参数</b>：
     *    参数一： 输入数据集
     *    参数二：转换器
     *    参数三：集合类
     *    参数四：列表类
     * </pre>
     *
     * <pre><b>返回</b>：
     *    输入数据集不为null时返回新建的空集合，否则返回null
     * </pre>
     *
     * <pre>
     * <b>示例</b>：
     *    validate(Collection&lt;T&gt;, Transfer&lt;T, T1&gt;, Class&lt;Set&gt;, Class&lt;List&gt;)
     * </pre>
     *
     * @param coll 输入Collection集合
     * @param transfer 转换器
     * @param setClass 集合类类型，不指定为{@link HashSet}
     * @param listClass 列表类类型，不指定为{@link ArrayList}
     * @return Collection
     */
    private static <T, T1> Collection<T1> validate(Collection<T> coll, Transfer<T, T1> transfer, Class<? extends Set> setClass, Class<? extends List> listClass) {
        // This check runs before the null test on coll, so a missing converter fails even when
        // there is nothing to convert.
        Validate.notNull(transfer, "转换器不能为空");
        if (coll == null) {
            return null;
        }
        // The raw Class types make these casts unchecked. A defaulted HashSet or ArrayList always
        // satisfies them.
        setClass = (Class<? extends Set>) ObjectUtils.defaultIfNull(setClass, HashSet.class);
        listClass = (Class<? extends List>) ObjectUtils.defaultIfNull(listClass, ArrayList.class);

        try {
            Collection<T1> result;
            // List is tested before Set, so a collection that implements both gets listClass.
            // Queues and other plain Collections also fall through to listClass.
            if (List.class.isAssignableFrom(coll.getClass())) {
                // newInstance needs a public no-argument constructor. Passing an interface or
                // abstract class such as Set.class ends in the catch below.
                result = listClass.newInstance();
            } else if (Set.class.isAssignableFrom(coll.getClass())) {
                result = setClass.newInstance();
            } else {
                result = listClass.newInstance();
            }
            return result;
        } catch (InstantiationException | IllegalAccessException e) {
            LOGGER.error(e.getMessage(), e);
            // Reflection failures surface as IllegalArgumentException, because a bad setClass or
            // listClass is an error by the caller.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

}
