/*
 * Holds call arguments in three separate stores: a String-keyed map, a fastjson JSONObject and an
 * ordered variable list. Each non-empty constructor fills one store and leaves the other two empty
 * from their field initialisers. The map and JSON constructors copy entries, while the list
 * constructor keeps the caller's list itself. getInvokeParams and getJsonData return the live
 * objects, whereas getVariables returns a fresh array.
 */
package com.torvevio.nebula.common.vo;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * 通用调用参数对象,K-V类型,或JSON类型,或可直接传入到自定义SQL中的变量
 */
@Deprecated
public class InvokeParams implements Serializable {

    private static final long serialVersionUID = 6217415824929398935L;

    /**
     * K-V类型参数
     */
    private Map<String, Object> invokeParams = new HashMap<>();

    /**
     * JSON类型参数
     */
    private JSONObject jsonData = new JSONObject();

    /**
     * 可直接传入到自定义SQL中的变量(按参数的顺序存放)
     */
    private List<Object> variables = new ArrayList<>(16);

    /**
     * 通过K-V结构形式的入参初始化调用参数
     *
     * @param invokeParams K-V结构形式的调入参数
     */
    public InvokeParams(Map<String, Object> invokeParams) {
        Validate.notNull(invokeParams, "初始化调用参数时，K-V结构的入参信息不能为空");
        // Entries are copied, so later changes to the caller's map do not reach this object.
        this.invokeParams.putAll(invokeParams);
    }

    /**
     * 通过JSON结构形式的入参初始化调用参数
     *
     * @param jsonData JSON结构形式的调入参数
     */
    public InvokeParams(JSONObject jsonData) {
        Validate.notNull(jsonData, "初始化调用参数时，json结构的入参信息不能为空");
        this.jsonData.putAll(jsonData);
    }

    /**
     * 通过非序列化参数初始化调用参数,传入的列表直接作为变量列表使用
     *
     * @param variables 可直接传入到自定义SQL中的变量
     */
    public InvokeParams(List<Object> variables) {
        Validate.notNull(variables, "初始化调用参数时，非序列化参数variables结构的入参信息不能为空");
        // The caller's list becomes the store itself, so changes on either side show in both;
        // setVariables and addVariable call clear and addAll on it, so the list must support them.
        this.variables = variables;
    }

    /**
     * All three stores start empty, as set by the field initialisers.
     */
    public InvokeParams() {
    }

    /**
     * 添加一个调用参数到调用参数存储区域中
     *
     * @param key   key值
     * @param value 入参值
     */
    public void putInvokeParam(String key, Object value) {
        // A blank key such as "  " is rejected here, and a null value is rejected on the next
        // line, so the map never gets a null value through this method.
        Validate.notBlank(key, "添加调用链参数时，必须传入key值");
        Validate.notNull(value, "添加调用链参数时，必须传入value值");
        this.invokeParams.put(key, value);
    }

    /**
     * 添加一批调用参数到调用参数存储区域中
     *
     * @param source 调入参数结构,key-value类型的参数信息
     */
    public void putInvokeParams(Map<String, Object> source) {
        // A null batch is silently ignored here, unlike the constructor, which rejects null.
        if (source == null) {
            return;
        }
        invokeParams.putAll(source);
    }

    /**
     * 获取调用参数存储对象
     *
     * @return 调用参数存储对象
     */
    public Map<String, Object> getInvokeParams() {
        // This is the live map, so a caller's put or remove changes the stored parameters.
        return this.invokeParams;
    }

    /**
     * 从调用参数中获取一个具体调用参数值
     *
     * @param key key值
     * @return 调入参数值
     */
    public Object getInvokeParam(String key) {
        // A blank key returns null, the same result as a missing key.
        if (StringUtils.isBlank(key)) {
            return null;
        }
        return this.invokeParams.get(key);
    }

    /**
     * 清除全部调用参数
     */
    public void clearInvokeParam() {
        this.invokeParams.clear();
    }

    /**
     * 设置jsonData数据
     *
     * @param jsonData json格式的数据
     */
    public void setJsonData(JSONObject jsonData) {
        Validate.notNull(jsonData, "添加调用链json数据时，发现错误的json对象传入");
        // This replaces the reference rather than merging, unlike addJsonData, so the caller's
        // object is shared from here on.
        this.jsonData = jsonData;
    }

    /**
     * 添加jsonData数据
     *
     * @param jsonData json格式的数据
     */
    public void addJsonData(JSONObject jsonData) {
        Validate.notNull(jsonData, "添加调用链json数据时，发现错误的json对象传入");
        // Keys already present are overwritten by the incoming values.
        this.jsonData.putAll(jsonData);
    }

    /**
     * 清除全部jsonData数据
     */
    public void clearJsonData() {
        this.jsonData.clear();
    }

    /**
     * 获取jsonData数据
     *
     * @return json格式的数据
     */
    public JSONObject getJsonData() {
        return this.jsonData;
    }

    /**
     * 设置可直接传入到自定义SQL中的变量
     *
     * @param variables 变量列表
     */
    public void setVariables(Object... variables) {
        Validate.notNull(variables, "新设定的变量列表不能为null");
        // Clearing and then adding replaces the contents: after addVariable(0), calling
        // setVariables(1, 2) leaves [1, 2], and calling setVariables() with no arguments leaves
        // the list empty.
        this.variables.clear();
        this.variables.addAll(Arrays.asList(variables));
    }

    /**
     * 添加可直接传入到自定义SQL中的变量
     *
     * @param variables 变量列表
     */
    public void addVariable(Object... variables) {
        Validate.notNull(variables, "新设定的变量列表不能为null");
        // This appends in argument order: addVariable(3) followed by addVariable(4, 5) gives [3,
        // 4, 5].
        this.variables.addAll(Arrays.asList(variables));
    }

    /**
     * 获取可直接传入到自定义SQL中的变量
     */
    public Object[] getVariables() {
        // The array is a copy in insertion order, so changing it does not affect the stored list.
        return this.variables.toArray();
    }

}
