/*
 * Gives static access to the NebulaToolkitService bean. Spring creates this component and calls
 * setApplicationContext, which stores the context in a static field. Every static method then
 * looks up the service from that context and delegates to it, so none of them may be called before
 * Spring has injected the context, or the field is still null. The shorter overloads of the copy
 * methods pass HashSet and ArrayList as the set and list classes.
 */
package com.torvevio.nebula.common.util;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.service.async.AsyncTaskRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Nebula工具包服务的静态访问工具类
 */
@Component
public class NebulaToolkitUtil implements ApplicationContextAware {

    /**
     * This field is shared by all static methods. It is written on each context injection, and a
     * later context replaces an earlier one.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        NebulaToolkitUtil.applicationContext = applicationContext;
    }

    public static NebulaToolkitService getNebulaToolkitService() {
        // The lookup runs on every call and is not cached; getBean by type throws when no single
        // bean of this type exists.
        NebulaToolkitService nebulaToolkitService = applicationContext.getBean(NebulaToolkitService.class);
        Validate.notNull(nebulaToolkitService, "未获取到nebula工具包服务实例!");
        return nebulaToolkitService;
    }

    /**
     * Arguments, including the mapping function, pass through unchanged; the service alone decides
     * how the result set is built.
     */
    public static <T, R> Set<R> collectionDiffent(Collection<T> targetCollections, Collection<T> resouceCollections, Function<T, R> function) {
        return getNebulaToolkitService().collectionDiffent(targetCollections, resouceCollections, function);
    }

    public static <T, R> Set<R> collectionIntersection(Collection<T> targetCollections, Collection<T> resouceCollections, Function<T, R> function) {
        return getNebulaToolkitService().collectionIntersection(targetCollections, resouceCollections, function);
    }

    /**
     * This method returns nothing, so any result reaches the caller only through the three
     * collections it passes in.
     */
    public static <T, E> void collectionDiscrepancy(Collection<E> currentCollections, Collection<E> referenceCollections, Function<E, T> function,
                                                    Collection<E> deleteCollections, Collection<E> updateCollections, Collection<E> createCollections) {
        getNebulaToolkitService().collectionDiscrepancy(currentCollections, referenceCollections, function,
                deleteCollections, updateCollections, createCollections);
    }

    /**
     * The set and list classes and the property names pass through unchanged; propertiesFilter may
     * be empty.
     */
    public static <T> T copyObjectByWhiteList(Object sourceObject, Class<T> targetClass, Class<? extends Set> setCollectionClass,
                                              Class<? extends List> listCollectionClass, String... propertiesFilter) {
        return getNebulaToolkitService().copyObjectByWhiteList(sourceObject, targetClass, setCollectionClass, listCollectionClass, propertiesFilter);
    }

    /**
     * Same as the full overload, with HashSet and ArrayList fixed as the set and list classes.
     */
    public static <T> T copyObjectByWhiteList(Object sourceObject, Class<T> targetClass, String... propertiesFilter) {
        return getNebulaToolkitService().copyObjectByWhiteList(sourceObject, targetClass, HashSet.class, ArrayList.class, propertiesFilter);
    }

    public static <S, T> Collection<T> copyCollectionByWhiteList(Iterable<S> sourceCollections, Class<S> sourceClass, Class<T> targetClass,
                                                                 Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
                                                                 String... propertiesFilter) {
        return getNebulaToolkitService().copyCollectionByWhiteList(sourceCollections, sourceClass, targetClass, setCollectionClass, listCollectionClass, propertiesFilter);
    }

    /**
     * Same as the full overload, with HashSet and ArrayList fixed as the set and list classes.
     */
    public static <S, T> Collection<T> copyCollectionByWhiteList(Iterable<S> sourceCollections, Class<S> sourceClass, Class<T> targetClass,
                                                                 String... propertiesFilter) {
        return getNebulaToolkitService().copyCollectionByWhiteList(sourceCollections, sourceClass, targetClass, HashSet.class, ArrayList.class, propertiesFilter);
    }

    public static <T> T copyObjectByBlankList(Object sourceObject, Class<T> targetClass, Class<? extends Set> setCollectionClass,
                                              Class<? extends List> listCollectionClass, String... propertiesFilter) {
        return getNebulaToolkitService().copyObjectByBlankList(sourceObject, targetClass, setCollectionClass, listCollectionClass, propertiesFilter);
    }

    /**
     * Same as the full overload, with HashSet and ArrayList fixed as the set and list classes.
     */
    public static <T> T copyObjectByBlankList(Object sourceObject, Class<T> targetClass, String... propertiesFilter) {
        return getNebulaToolkitService().copyObjectByBlankList(sourceObject, targetClass, HashSet.class, ArrayList.class, propertiesFilter);
    }

    public static <S, T> Collection<T> copyCollectionByBlankList(Iterable<S> sourceCollections, Class<S> sourceClass, Class<T> targetClass,
                                                                 Class<? extends Set> setCollectionClass, Class<? extends List> listCollectionClass,
                                                                 String... propertiesFilter) {
        return getNebulaToolkitService().copyCollectionByBlankList(sourceCollections, sourceClass, targetClass, setCollectionClass, listCollectionClass, propertiesFilter);
    }

    /**
     * Same as the full overload, with HashSet and ArrayList fixed as the set and list classes.
     */
    public static <S, T> Collection<T> copyCollectionByBlankList(Iterable<S> sourceCollections, Class<S> sourceClass, Class<T> targetClass,
                                                                 String... propertiesFilter) {
        return getNebulaToolkitService().copyCollectionByBlankList(sourceCollections, sourceClass, targetClass, HashSet.class, ArrayList.class, propertiesFilter);
    }

    /**
     * The service decides when and where the task runs; this method only hands it over.
     */
    public static void async(AsyncTaskRunnable asyncTaskRunnable) {
        getNebulaToolkitService().async(asyncTaskRunnable);
    }

}
