/*
 * Decides whether a Spring handler method's declared return type has a MyBatis-Plus Page as its
 * first generic argument, and if so lists the fields of the Page's element type for Swagger
 * return-value docs. Both match and analyzeField read the generic return type the same way: cast
 * it to ParameterizedType and take argument 0. analyzeField then takes that Page's own first
 * argument as a Class and gathers its fields, walking up through every superclass. Each field
 * becomes an AnalysisFieldInfoVo holding its name, its type name and its ApiModelProperty text.
 * Any reflection failure is logged, and the methods return false or an empty list instead of
 * throwing.
 */
package com.torvevio.nebula.common.service.register;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.torvevio.nebula.common.register.ControllerReturnFieldAnalysisRegister;
import com.torvevio.nebula.common.vo.AnalysisFieldInfoVo;
import com.google.common.collect.Lists;

import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;

import sun.reflect.generics.reflectiveObjects.ParameterizedTypeImpl;

/**
 *  swagger 接口返回值字段解析策略实现,返回值泛型参数类型为 com.baomidou.mybatisplus.extension.plugins.pagination.Page
 */
@Component
public class ControllerReturnFieldAnalysisPageRegisterImpl implements ControllerReturnFieldAnalysisRegister {

    private static final Logger LOGGER = LoggerFactory.getLogger(ControllerReturnFieldAnalysisPageRegisterImpl.class);

    @Override
    public Boolean match(HandlerMethod handlerMethod) {
        if (Objects.isNull(handlerMethod)) {
            return Boolean.FALSE;
        }
        try {
            Type genericReturnType = handlerMethod.getMethod().getGenericReturnType();
            // A return type with no generic arguments is a plain Class, so this cast throws and
            // the catch below returns false; for ResponseModel<Page<UserVo>>, argument 0 is
            // Page<UserVo>.
            ParameterizedType parameterizedType = (ParameterizedType) genericReturnType;
            Type actualTypeArgument = parameterizedType.getActualTypeArguments()[0];

            // This compares the Type's runtime class to the JDK's internal ParameterizedTypeImpl,
            // so a wildcard or type variable in position 0 fails before the raw type is checked.
            return ParameterizedTypeImpl.class.equals(actualTypeArgument.getClass()) &&
                    Page.class.equals(((ParameterizedTypeImpl) actualTypeArgument).getRawType());

        } catch (Exception e) {
            LOGGER.warn("ControllerReturnFieldAnalysisPageRegisterImpl 匹配接口方法失败,跳过此策略的执行");
        }
        return Boolean.FALSE;
    }

    @Override
    public List<AnalysisFieldInfoVo> analyzeField(HandlerMethod handlerMethod) {
        List<AnalysisFieldInfoVo> resultList = Lists.newArrayList();
        if (Objects.isNull(handlerMethod)) {
            return resultList;
        }
        try {

            Type genericReturnType = handlerMethod.getMethod().getGenericReturnType();
            ParameterizedType parameterizedType = (ParameterizedType) genericReturnType;
            Type actualTypeArgument = parameterizedType.getActualTypeArguments()[0];
            // The element type must be a concrete class: Page<T> or Page<List<X>> makes this cast
            // throw, and the method logs the error and returns an empty list.
            Class<?> dataClass = (Class<?>) ((ParameterizedTypeImpl) actualTypeArgument).getActualTypeArguments()[0];

            // 获取所有字段
            List<Field> dataFieldList = Lists.newArrayList();

            buildClassAllField(dataClass, dataFieldList);

            resultList = dataFieldList.stream()
                    .filter(field -> !field.getName().equals("serialVersionUID"))  // 去除序列化UID
                    .map(field -> {
                        AnalysisFieldInfoVo fieldInfoVo = new AnalysisFieldInfoVo();
                        fieldInfoVo.setFieldName(field.getName());
                        fieldInfoVo.setJavaClassName(field.getType().getName());

                        // Only an annotation placed directly on the field is read; fields without
                        // one keep fieldComment unset.
                        ApiModelProperty apiModelProperty = field.getDeclaredAnnotation(ApiModelProperty.class);
                        if (Objects.nonNull(apiModelProperty)) {
                            fieldInfoVo.setFieldComment(apiModelProperty.value());
                        }
                        return fieldInfoVo;
                    }).collect(Collectors.toList());

        } catch (Exception e) {
            LOGGER.warn("ControllerReturnFieldAnalysisPageRegisterImpl 接口解析返回值字段信息错误", e);
        }
        return resultList;
    }

    /**
     * Each level's declared fields are inserted at index 0, so superclass fields come before
     * subclass fields. For B extends A, B's fields go in first, then A's are placed in front of
     * them, giving [A..., B...]. Order within one class follows getDeclaredFields. Recursion stops
     * at Object, whose superclass is null. Static fields are included too.
     */
    private void buildClassAllField(Class<?> dataClass, List<Field> fieldList) {

        Field[] declaredFields = dataClass.getDeclaredFields();
        if (declaredFields.length > 0) {
            // 添加在第一位
            fieldList.addAll(0, Lists.newArrayList(declaredFields));
        }
        if (Objects.nonNull(dataClass.getSuperclass())) {
            buildClassAllField(dataClass.getSuperclass(), fieldList);
        }
    }

}
