/*
 * Acts as a strategy for controller methods whose generic return type has a MyBatis-Plus Page as
 * its first type argument, listing the fields of the page's element class. match decides whether
 * the strategy applies. analyzeField then unwraps the same two generic levels to reach the element
 * class, gathers its declared and inherited fields, and turns each into an AnalysisFieldInfoVo.
 * Both methods catch any failing cast, log a warning and fall back to false or an empty list.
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
      // A non-generic return type fails this cast, and the catch below turns that into false.
      ParameterizedType parameterizedType = (ParameterizedType) genericReturnType;
      Type actualTypeArgument = parameterizedType.getActualTypeArguments()[0];
      // Matches a return type like X<Page<UserVo>>: the first argument must be a JDK
      // ParameterizedTypeImpl whose raw type is Page, so X<UserVo> and X<List<UserVo>> do not
      // match.
      return ParameterizedTypeImpl.class.equals(actualTypeArgument.getClass()) && Page.class
          .equals(((ParameterizedTypeImpl) actualTypeArgument).getRawType());
    } catch (Exception e) {
      LOGGER.warn("ControllerReturnFieldAnalysisPageRegisterImpl 匹配接口方法失败,跳过此策略的执行");
      return Boolean.FALSE;
    }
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
      // Takes the Page's own type argument; if that is itself generic, e.g. Page<List<Y>>, the
      // Class cast fails and the empty list is returned.
      Class<?> dataClass = (Class<?>)((ParameterizedTypeImpl) actualTypeArgument).getActualTypeArguments()[0];
      List<Field> dataFieldList = Lists.newArrayList();
      buildClassAllField(dataClass, dataFieldList);
      resultList = dataFieldList.stream()
          //过滤序列化字段
          .filter(field -> !"serialVersionUID".equals(field.getName()))
          .map(field -> {
            AnalysisFieldInfoVo fieldInfoVo = new AnalysisFieldInfoVo();
            fieldInfoVo.setFieldName(field.getName());
            fieldInfoVo.setJavaClassName(field.getType().getName());
            ApiModelProperty apiModelProperty = field.getDeclaredAnnotation(ApiModelProperty.class);
            if (Objects.nonNull(apiModelProperty)) {
              // Fields without ApiModelProperty are left with no comment.
              fieldInfoVo.setFieldComment(apiModelProperty.value());
            }
            return fieldInfoVo;
          }).collect(Collectors.toList());
    } catch (Exception e) {
      // Any failure leaves resultList as the empty list created at the start.
      LOGGER.warn("ControllerReturnFieldAnalysisPageRegisterImpl 接口解析返回值字段信息错误", e);
    }
    return resultList;
  }

  private void buildClassAllField(Class<?> dataClass, List<Field> fieldList) {
    Field[] declaredFields = dataClass.getDeclaredFields();
    if (declaredFields.length > 0) {
      // Inserting at index 0 before recursing places superclass fields ahead of subclass fields:
      // for B extends A the list holds A's fields, then B's.
      fieldList.addAll(0, Lists.newArrayList(declaredFields));
    }
    // Recursion ends after Object or an interface, whose superclass is null.
    if (Objects.nonNull(dataClass.getSuperclass())) {
      buildClassAllField(dataClass.getSuperclass(), fieldList);
    }
  }
}
