package com.torvevio.nebula.mars.sdk.converter;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * 描述:  权限操作符号监听器
 *
 *
 */
public interface MarsMongoAuthorityAstConverter {

  /**
   * 获取监听器转换key
   *
   * @return key
   */
  String converterKey();

  /**
   * 判断当前操作符监听器是否支持添加操作
   *
   * @param ast    操作符的抽象树类型
   * @param isMainAsArray 判断标识
   * @return true or false
   */
  boolean support(Class<?> ast, boolean isMainAsArray);

  /**
   * 右排序编写的抽象树的代码片段的属性中，该属性的值，本身可能仍然需要继续转换，因此，该方法会在递归调用中被调用，每接触到一个代表权限的表达式，通过该方法找到对应的权限编码，然后，用权限编码来获得真正的权限值并进行替换
   *
   * @param ast    操作符的抽象树类型
   * @param isMainAsArray 判断标识
   * @param value 初始化本身对象
   * @return Object对象
   */
  Object converter(Class<?> ast, boolean isMainAsArray, Object value);

  /**
   * 构建查询条件
   *
   * @param key   字段
   * @param value 值
   * @return Criteria
   */
  Criteria op(String key, Object value);
}
