/*
 * Turns each ApiModel class into a TableModelVo, keyed by the class name and named by the
 * annotation description. Each declared field becomes a TableModelFieldVo holding its
 * ApiModelProperty label, field name, class name, optional container type and a hasObj flag
 * marking values that are not simple. saveModel appends results to a static list that getModel
 * hands out directly, so that list is shared by all instances and grows with each save.
 * findGenerics and isBaseType drive how each field is classified.
 */
package com.torvevio.nebula.table.client.local.register;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.table.client.sdk.register.ModelAnalysisRegister;
import com.torvevio.nebula.table.sdk.vo.model.TableModelFieldVo;
import com.torvevio.nebula.table.sdk.vo.model.TableModelVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.ibatis.javassist.Modifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 默认的模型解析器：解析模型类及其属性，并保存在本地缓存中
 */

@Component("DefaultModelAnalysisRegister")
public class DefaultModelAnalysisRegister implements ModelAnalysisRegister<TableModelVo> {
    //记录从对应组件获取的实体属性，注解描述，类名，属性名，属性类型等
    private static final List<TableModelVo> GLOBAL_MODEL_LIST = new ArrayList<>();
    private static final Logger log = LoggerFactory.getLogger(DefaultModelAnalysisRegister.class);

    @Override
    public List<TableModelVo> analysisModel(Set<Class<?>> classSet) {
        // A null or empty class set gives a new empty list rather than null.
        if(CollectionUtils.isEmpty(classSet)){
            return new ArrayList<>(0);
        }
        List<TableModelVo> res = new ArrayList<>();
        for (Class<?> aClass : classSet) {
            // getDeclaredFields covers private fields but not inherited ones, so superclass
            // properties never appear in the model.
            Field[] declaredFields = aClass.getDeclaredFields();
            String name = aClass.getName();
            // Every incoming class must carry ApiModel, which the startup scan ensures; without it
            // getAnnotation returns null and the next line throws NullPointerException.
            ApiModel annotation = aClass.getAnnotation(ApiModel.class);
            String value = annotation.description();
            TableModelVo tableModelVo = new TableModelVo();
            tableModelVo.setKey(name);
            tableModelVo.setName(value);

            //判断类是否为抽象类
            Object res1 = Modifier.isAbstract(boolToInt(Modifier.isAbstract(aClass.getModifiers())));
            List<TableModelFieldVo> list = new ArrayList<>();
            for (Field declaredField : declaredFields) {
                TableModelFieldVo tableModelFieldVo = new TableModelFieldVo();
                ApiModelProperty fieldAnnotation = declaredField.getAnnotation(ApiModelProperty.class);
                // Fields without ApiModelProperty keep an unset display name but are still listed.
                if(fieldAnnotation!=null){
                    tableModelFieldVo.setName(fieldAnnotation.value());
                }
                //实体属性名
                String fieldCode = declaredField.getName();

                //实体属性类型
                Class<?> type = declaredField.getType();
                //实体属性类型类名带范型
                String generic=declaredField.getGenericType().toString();
                //实体属性类型名
                String typeName = declaredField.getType().getName();
                // hasObj starts as true and is cleared only when the field, or its innermost
                // generic argument, is a base type.
                tableModelFieldVo.setHasObj(true);
                // For a simple field, className is the field's own type and type stays null; for
                // example, a Long field gives className "java.lang.Long" and hasObj false.
                if(isBaseType(type)){
                    tableModelFieldVo.setHasObj(false);
                    tableModelFieldVo.setClassName(typeName);
                    tableModelFieldVo.setType(null);
                }else{
                    // For a parameterised field, type holds the raw container and className the
                    // resolved argument. For example, "java.util.List<java.lang.String>" gives
                    // type "java.util.List", className "java.lang.String" and hasObj false.
                    if(generic.contains("<") && generic.contains(">")){
                        tableModelFieldVo.setType(typeName);
                        //List<>叫做范型类，List<String>的解析逻辑
                        String substring = findGenerics(generic);
                        Class<?> substringClass=null;
                        // If the argument class cannot be loaded, the error is only logged;
                        // className still gets the text and hasObj stays true.
                        try {
                            substringClass = Class.forName(substring);
                        }catch (ClassNotFoundException e){
                            log.error("模型初始化时，类名：{}，没有找到对应的Class",substring);
                        }
                        if(substringClass != null && isBaseType(substringClass)){
                            tableModelFieldVo.setHasObj(false);
                        }
                        tableModelFieldVo.setClassName(substring);
                    }else{
                        // A non-generic, non-base field such as a nested entity keeps hasObj true,
                        // with its class name recorded.
                        tableModelFieldVo.setClassName(typeName);
                        tableModelFieldVo.setType(null);
                    }
                }
                tableModelFieldVo.setCode(fieldCode);
                list.add(tableModelFieldVo);
            }
            tableModelVo.setFieldList(list);
            res.add(tableModelVo);
        }
        return res;
    }

    private int boolToInt(Boolean flag){
        return flag ? 1 : 0;
    }

    @Override
    public void saveModel(List<TableModelVo> list) {
        if(CollectionUtils.isEmpty(list)){
            return;
        }
        // Entries are appended without a duplicate check, so saving the same models twice lists
        // them twice.
        GLOBAL_MODEL_LIST.addAll(list);
    }

    @Override
    public List<TableModelVo> getModel() {
        // Callers receive the live static list, so changes they make affect what later callers
        // see.
        return GLOBAL_MODEL_LIST;
    }

    /**
     * Takes the text between the first "<" and the last ">" and repeats on it while it still holds
     * brackets. For Map<String, List<A>>, the first pass gives "String, List<A>" and the second
     * gives "A". If the result contains a comma, the second argument is returned: Map<String,
     * Long> gives "Long".
     */
    private String findGenerics(String typeName){
        int start = typeName.indexOf("<");
        int end = typeName.lastIndexOf(">");
        //获取最外层范型
        String substring = typeName.substring(start + 1, end);
        if(substring.contains("<") && substring.contains(">")){
            //说明还要进行递归拿出真实类型
            substring = findGenerics(substring);//递归最后得到的是最里层的范型
        }
        if(substring.contains(",")){
            //范型类型如HashMap<Key,Object>，取第二个类型
            String[] split = substring.split(",");
            return split[1].trim();
        }
        return substring;
    }

    /**
     * Matches exact classes only, so subclasses do not count. Among primitives only long and
     * boolean are listed; the fastjson JSON, JSONArray and JSONObject types also count as base
     * types.
     */
    private Boolean isBaseType(Object type){
        if(type.equals(java.lang.Integer.class) ||
                type.equals(java.lang.String.class)
                ||type.equals(java.lang.Byte.class)
                ||type.equals(java.lang.Long.class)
                ||type.equals(java.lang.Long.TYPE)
                ||type.equals(java.lang.Double.class)
                ||type.equals(java.lang.Float.class)
                ||type.equals(java.lang.Character.class)
                ||type.equals(java.lang.Short.class)
                ||type.equals(java.lang.Boolean.class)
                ||type.equals(java.lang.Boolean.TYPE)
                ||type.equals(java.util.Date.class)
                ||type.equals(java.math.BigDecimal.class)
                ||type.equals(JSON.class)
                ||type.equals(JSONArray.class)
                ||type.equals(JSONObject.class)){
            return true;
        }else{
            return false;
        }
    }
}
