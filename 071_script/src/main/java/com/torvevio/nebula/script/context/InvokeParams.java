/*
 * Holds the arguments for one script call in three separate containers: a key-value map, a JSON
 * object and an ordered list of values. Each constructor fills one container and leaves the other
 * two empty, and the put, add, set and clear methods then change them one at a time. The map and
 * JSON getters return the live containers, so a caller's edits change this object.
 */
package com.torvevio.nebula.script.context;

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
 * 脚本调用时的参数封装，支持k-v结构、json结构和顺序结构三种调用方式的数据。
 */
public class InvokeParams implements Serializable {

    private static final long serialVersionUID = 6217415824929398935L;

    /**
     * 安装k-v结构的调用方式的数据
     */
    private Map<String, Object> invokeParams = new HashMap<>();

    /**
     * 安装json类型结构的调用方式的数据
     */
    private JSONObject jsonData = new JSONObject();

    /**
     * 安装顺序结构的调用方式的数据
     */
    private List<Object> variables = new ArrayList<>(16);

    public InvokeParams(Map<String, Object> invokeParams) {
        Validate.notNull(invokeParams, "初始化调用参数时，K-V结构的入参信息不能为空");
        // Entries are copied, so later changes to the caller's map are not seen here.
        this.invokeParams.putAll(invokeParams);
    }

    public InvokeParams(JSONObject jsonData) {
        Validate.notNull(jsonData, "初始化调用参数时，json结构的入参信息不能为空");
        this.jsonData.putAll(jsonData);
    }

    public InvokeParams(List<Object> variables) {
        Validate.notNull(variables, "初始化调用参数时，非序列化参数variables结构的入参信息不能为空");
        // The caller's list itself is kept, so setVariables and addVariable change it; it must
        // allow clear and addAll.
        this.variables = variables;
    }

    public InvokeParams() {

    }

    /**
     * Null values are rejected here, but putInvokeParams copies whatever entries the source map
     * holds.
     */
    public void putInvokeParam(String key, Object value) {
        Validate.notBlank(key, "添加调用链参数时，必须传入key值");
        Validate.notNull(value, "添加调用链参数时，必须传入value值");
        this.invokeParams.put(key, value);
    }

    public void putInvokeParams(Map<String, Object> source) {
        if (source == null) {
            return;
        }
        invokeParams.putAll(source);
    }

    public Map<String, Object> getInvokeParams() {
        return invokeParams;
    }

    public Object getInvokeParam(String key) {
        // A blank key gives null, the same result as a key that is not present.
        if (StringUtils.isBlank(key)) {
            return null;
        }
        return invokeParams.get(key);
    }

    public void clearInvokeParam() {
        invokeParams.clear();
    }

    public void setJsonData(JSONObject jsonData) {
        Validate.notNull(jsonData, "添加调用链json数据时，发现错误的json对象传入");
        // Replaces the held object, where addJsonData merges keys into it.
        this.jsonData = jsonData;
    }

    public void addJsonData(JSONObject jsonData) {
        Validate.notNull(jsonData, "添加调用链json数据时，发现错误的json对象传入");
        this.jsonData.putAll(jsonData);
    }

    public void clearJsonData() {
        jsonData.clear();
    }


    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setVariables(Object... variables) {
        Validate.notNull(variables, "新设定的变量列表不能为null");
        // Clearing first makes the call replace the list: setVariables("a", 1) after
        // addVariable("x") leaves ["a", 1].
        this.variables.clear();
        this.variables.addAll(Arrays.asList(variables));
    }

    public void addVariable(Object... variables) {
        Validate.notNull(variables, "新设定的变量列表不能为null");
        this.variables.addAll(Arrays.asList(variables));
    }

    public Object[] getVariables() {
        // A new array each time, so writes to it do not reach the list.
        return variables.toArray();
    }
}
