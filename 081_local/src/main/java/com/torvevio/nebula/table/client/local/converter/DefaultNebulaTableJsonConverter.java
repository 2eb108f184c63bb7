/*
 * Checks a TableModelDto by loading the class named in original, binding data to it with fastjson,
 * and running the registered check beans on the result. Class-level checks come from
 * NebulaTableModelCheck and field-level checks from NebulaTableFieldCheck, each matched to a
 * TableCheckRegister or TableFieldCheckRegister by code. Fields of non-simple types are not
 * checked in place: their JSON text and element type go into a new TableModelDto that is fed back
 * through converter, so nested objects, lists and map values are checked recursively. Exceptions
 * thrown by registers pass out of converter to the caller, and types that cannot be loaded are
 * skipped.
 */
package com.torvevio.nebula.table.client.local.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.table.client.sdk.annotations.NebulaTableFieldCheck;
import com.torvevio.nebula.table.client.sdk.annotations.NebulaTableModelCheck;
import com.torvevio.nebula.table.client.sdk.dto.TableModelDto;
import com.torvevio.nebula.table.client.sdk.register.NebulaTableJsonConverter;
import com.torvevio.nebula.table.client.sdk.register.TableCheckRegister;
import com.torvevio.nebula.table.client.sdk.register.TableFieldCheckRegister;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: 默认的页面引擎JSON参数转换器，将数据转换为对应模型并依据注解进行校验
 */
@Component("DefaultNebulaTableJsonConverter")
public class DefaultNebulaTableJsonConverter implements NebulaTableJsonConverter {

    private static final Logger log = LoggerFactory.getLogger(DefaultNebulaTableJsonConverter.class);

    /**
     * With required=false and no beans of the type, the field keeps its empty list, so matching
     * simply finds nothing.
     */
    @Autowired(required = false)
    private List<TableCheckRegister> modelCheckRegisters = new ArrayList<>();
    @Autowired(required = false)
    private List<TableFieldCheckRegister> tableFieldCheckRegisters = new ArrayList<>();

    @Override
    public void converter(TableModelDto tableModelDto) {
        String data = tableModelDto.getData();
        String original = tableModelDto.getOriginal();
        Class<?> aClass = null;
        try {
            aClass = Class.forName(original);
        } catch (ClassNotFoundException e) {
            log.error("\u65e0\u6cd5\u67e5\u8be2\u5230\u5168\u7c7b\u540d:+" + original + "+\u7684\u5b9e\u4f8b");
            // 无法加载的类型不做解析和校验，与泛型字段中无法加载的类型一致
            return;
        }
        // 判断是JSONArray还是Json
        if (isJsonArray(data)) {
            // Each array element is bound to the loaded class and checked on its own; an empty
            // array checks nothing.
            List<?> list = JSON.parseArray(data, aClass);
            for (Object o : list) {
                // 解析Object里面的字段，并进行校验
                validate(o);
            }
        }else {
            converterMap(data, aClass);
        }
    }

    /**
     * 对map进行处理
     * @param data
     * @param aClass
     */
    private void converterMap(String data, Class<?> aClass) {
        Object source = JSON.parseObject(data, aClass);
        // An object with no non-blank field is read as a map whose values are of the class, as
        // happens for a Map<String,X> field. For {"a":{...},"b":{...}} where X has no fields a or
        // b, each value is checked again as X, and null values are skipped.
        if (checkObjAllFieldsIsNull(source)){
            HashMap hashMap = JSON.parseObject(data, HashMap.class);
            if(hashMap == null || hashMap.isEmpty()){
                return;
            }
            hashMap.forEach((k, v)->{
                if (v == null) {
                    return;
                }
                TableModelDto dto = new TableModelDto();
                dto.setOriginal(aClass.getName());
                dto.setData(v.toString());
                converter(dto);
            });
            return;
        }
        // 解析Object里面的字段，并进行校验
        validate(source);
    }

    /**
     * 检查传递进来的对象的属性值是否全为空、对对象所有的字段进行检查,如果都为空则返回true，如果有任意一个字段不为空则返回false
     * @param object
     * @return
     */
    private boolean checkObjAllFieldsIsNull(Object object) {
        if(null == object){
            return true;
        }
        try {
            // Only fields declared on the object's own class are looked at, not inherited ones,
            // and serialVersionUID is ignored. A primitive field boxes to a non-null value (an int
            // 0 becomes "0"), so a class with any primitive field never counts as all empty.
            for (Field f : object.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (!f.getName().equals("serialVersionUID") && f.get(object) != null && StringUtils.isNotBlank(f.get(object).toString())) {
                    // 对字段进行不为空的判断，随后判断对象是否为空。
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A reflection failure is printed and the object is treated as all empty.
        return true;
    }

    /**
     * 校验转换后的对象
     *
     * @param converterObject
     */
    private void validate(Object converterObject) {
        if (converterObject == null) {
            // 校验结束返回
            return;
        }
        try {
            Class<?> converterClass = converterObject.getClass();
            // Field values are later looked up in this JSON view by field name, not read from the
            // fields themselves.
            JSONObject objectJson = (JSONObject) JSON.toJSON(converterObject);
            // 首先进行外侧校验
            modelCheck(converterClass, converterObject);
            // 再进行字段校验
            Field[] declaredFields = converterClass.getDeclaredFields();
            // Each declared field takes one of three paths: a simple type gets its annotation
            // check, a generic type is reduced to its last type argument, and any other type is
            // recursed into under its own type name.
            for (Field declaredField : declaredFields) {
                String fieldName = declaredField.getName();
                Class<?> type = declaredField.getType();
                String typeName = declaredField.getGenericType().getTypeName();
                if (isBaseType(type)) {
                    // 是基本类型，直接进行验证
                    fieldCheck(declaredField, objectJson);
                } else if (typeName.contains("<") && typeName.contains(">")) {
                    // 此对象是由泛型包裹(集合或者自定义类)。取出泛型类名称(java.lang.String,java.util.List<java.lang.String>,java.util.Map<java.lang.String,java.lang.String>),并获取此class类型，并判断是否为基本类型
                    String substring = findGenerics(typeName);
                    // A type argument that cannot be loaded, such as a type variable like T, makes
                    // the field be skipped.
                    if (!isLoadable(substring)) {
                        continue;
                    }
                    Class<?> aClass = Class.forName(substring);
                    // A List<String> field is checked as a whole by its annotation, while a
                    // List<Address> field has its array text checked again with Address as the
                    // element class.
                    if (isBaseType(aClass)) {
                        // 是基本类型
                        fieldCheck(declaredField, objectJson);
                    } else {
                        // 不是基本类型
                        TableModelDto dto = new TableModelDto();
                        dto.setOriginal(substring);
                        Object o = objectJson.get(fieldName);
                        if (o == null) {
                            continue;
                        }
                        dto.setData(o.toString());
                        // 递归调用
                        converter(dto);
                    }
                } else {
                    // 非泛型包裹的对象，或者Map类型.
                    TableModelDto dto = new TableModelDto();
                    // An array type such as java.lang.String[] cannot be loaded by Class.forName,
                    // so it ends in converter's not-found branch, which logs and returns without
                    // checking.
                    dto.setOriginal(typeName);
                    Object o = objectJson.get(fieldName);
                    if (o == null) {
                        continue;
                    }
                    dto.setData(o.toString());
                    // 递归调用
                    converter(dto);
                }
            }
        } catch (ClassNotFoundException e) {
            // Logging here also stops the checks on the rest of this object's fields.
            log.error("\u81ea\u5b9a\u4e49DispatcherServlet\u51fa\u9519", e);
            return;
        }
    }

    /**
     * 对对象的外侧校验
     *
     * @param converterClass
     * @param converterObject
     */
    private void modelCheck(Class<?> converterClass, Object converterObject) {
        NebulaTableModelCheck classAnnotation = converterClass.getAnnotation(NebulaTableModelCheck.class);
        if (classAnnotation != null) {
            String value = classAnnotation.value();
            // Every register whose code equals the annotation value runs, so several may check one
            // class; an annotation with no matching register passes silently.
            for (TableCheckRegister modelCheckRegister : modelCheckRegisters) {
                if (modelCheckRegister.getCode().equals(value)) {
                    modelCheckRegister.check(converterObject);
                }
            }
        }
    }

    /**
     * 依据字段注解去具体的注入处理器中寻找到相对应的class注册器并执行check方法 进行校验
     *
     * @param declaredField
     * @param objectJson
     */
    private void fieldCheck(Field declaredField, JSONObject objectJson) {
        String fieldName = declaredField.getName();
        NebulaTableFieldCheck annotation = declaredField.getAnnotation(NebulaTableFieldCheck.class);
        if (annotation != null) {
            for (TableFieldCheckRegister tableFieldCheckRegister : tableFieldCheckRegisters) {
                if (tableFieldCheckRegister.getCode().equals(annotation.value())) {
                    // The value comes from the JSON view and is null when the field is absent
                    // there.
                    tableFieldCheckRegister.check(declaredField, objectJson.get(fieldName));
                }
            }
        }
    }

    /**
     * 找到泛型字符串，并返回,只获取到最后一个,form.ttt<String,form.ttt<String,String>>
     *
     * @param typeName
     * @return
     */
    private String findGenerics(String typeName) {
        // Takes the text between the first '<' and the last '>', recursing while it still holds
        // brackets, then keeps the second comma-separated part. For
        // java.util.Map<java.lang.String,java.util.List<x.Address>> the recursion yields
        // x.Address; for java.util.Map<java.lang.String,x.Address> the split yields x.Address.
        int a = typeName.indexOf("<");
        int b = typeName.lastIndexOf(">");
        String substring = typeName.substring(a + 1, b);
        if (substring.contains("<") && substring.contains(">")) {
            // 说明还是个泛型
            substring = findGenerics(substring);
        }
        if (substring.contains(",")) {
            // 说明是Map
            String[] split = substring.split(",");
            return split[1].trim();
        }
        return substring;
    }

    private Boolean isMap(Object source) {
        if (source instanceof Map)
            return true;
        else
            return false;
    }

    private boolean isJsonArray(String content) {
        try {
            // True only when fastjson parses the whole text as an array; any parse failure sends
            // the data to object handling.
            JSON.parseArray(content);
            return true;
        } catch (Exception e) {
            // 无法解析为JSONArray
        }
        return false;
    }

    private boolean isLoadable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            log.error("Unable to load class: " + className, e);
            return false;
        }
    }

    private Boolean isBaseType(Object type) {
        // Types listed here are leaves, including fastjson's JSON, JSONArray and JSONObject: they
        // get field annotation checks but are never recursed into.
        if (type.equals(Integer.class) || type.equals(String.class) || type.equals(Byte.class)
                || type.equals(int.class) || type.equals(double.class) || type.equals(float.class)
                || type.equals(short.class) || type.equals(byte.class) || type.equals(char.class)
                || type.equals(Long.class) || type.equals(long.class) || type.equals(Double.class)
                || type.equals(Float.class) || type.equals(Character.class) || type.equals(Short.class)
                || type.equals(Boolean.class) || type.equals(boolean.class)
                || type.equals(Date.class) || type.equals(BigDecimal.class)
                || type.equals(JSON.class) || type.equals(JSONArray.class) || type.equals(JSONObject.class)) {
            return true;
        } else {
            return false;
        }
    }
}
