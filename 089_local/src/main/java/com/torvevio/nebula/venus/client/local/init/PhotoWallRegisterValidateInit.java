/*
 * Checks the registered photo wall types and turns each type's form class into a document
 * structure that is passed to PhotoWallRegisterService.saveIndex. initForAppCode first checks that
 * codes are non-blank and unique and that every formClass is non-null, all before any index is
 * saved. analysis then walks the form's class hierarchy through buildSuperForm and buildFields,
 * collecting one field description for each field annotated with PhotoWallField. A bad code, a
 * null form class or an unsupported field type stops the run with an exception, while a failed
 * save is only logged and the next type is still processed.
 */
package com.torvevio.nebula.venus.client.local.init;

import com.torvevio.nebula.init.service.InitProcessEnvironmentService;
import com.torvevio.nebula.venus.client.sdk.annotation.EsFieldType;
import com.torvevio.nebula.venus.client.sdk.annotation.PhotoWallField;
import com.torvevio.nebula.venus.client.sdk.register.PhotoWallRegister;
import com.torvevio.nebula.venus.client.sdk.vo.PhotoWallRegisterForm;
import com.torvevio.nebula.venus.sdk.service.PhotoWallRegisterService;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureFieldVo;
import com.torvevio.nebula.venus.sdk.vo.PhotoWallDocumentStructureVo;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 启动时校验已注册的照片墙类型，并分析其表单的文档结构后保存索引
 *
 */
@Component
public class PhotoWallRegisterValidateInit implements InitProcessEnvironmentService {

  @Autowired
  private PhotoWallRegisterService photoWallRegisterService;
  /**
   * 已注册的照片墙类型列表
   */
  @Autowired(required = false)
  private List<PhotoWallRegister<? extends PhotoWallRegisterForm>> photoWallRegisters;

  private static final Logger LOGGER = LoggerFactory.getLogger(PhotoWallRegisterValidateInit.class);

  @Override
  public void initForAppCode(String appCode) {
    // The register list is injected with required=false, so it is null when no PhotoWallRegister
    // beans exist; CollectionUtils.isEmpty covers both null and empty, and in that case nothing is
    // checked or saved.
    if (CollectionUtils.isEmpty(photoWallRegisters)) {
      return;
    }

    // Null or blank codes are dropped before distinct, so a blank code and a repeated code both
    // make the count smaller than the list size. Example: codes "a", "a", "b" give a count of 2
    // against a size of 3, and Validate.isTrue throws IllegalArgumentException.
    long distinctCount =
        photoWallRegisters.stream()
            .filter(item -> StringUtils.isNotBlank(item.code()))
            .map(item -> item.code())
            .distinct()
            .count();
    Validate.isTrue(
        distinctCount == photoWallRegisters.size(),
        "\u5728\u7cfb\u7edf\u542f\u52a8\u65f6\uff0c\u68c0\u6d4b\u5230\u81f3\u5c11\u6709\u4e00\u79cd\u5df2\u6ce8\u518c\u7684\u7167\u7247\u5899\u7c7b\u578b\u5b58\u5728code\u91cd\u590d\u6216\u8005\u9519\u8bef\u7684\u60c5\u51b5\uff0c\u8bf7\u68c0\u67e5!!");

    // All form classes are checked in their own pass before the saving loop, so a null one stops
    // the run before any index has been saved.
    for (PhotoWallRegister<? extends PhotoWallRegisterForm> photoWallRegister : photoWallRegisters) {
      Class<? extends PhotoWallRegisterForm> formClass = photoWallRegister.formClass();
      Validate.notNull(
          formClass, "\u5728\u7cfb\u7edf\u542f\u52a8\u65f6\uff0c\u68c0\u6d4b\u5230\u81f3\u5c11\u6709\u4e00\u79cd\u5df2\u6ce8\u518c\u7684\u7167\u7247\u5899\u7c7b\u578b\u5176formClass\u65b9\u6cd5\u8fd4\u56denull\uff0c\u8bf7\u68c0\u67e5!");
    }

    for (PhotoWallRegister<? extends PhotoWallRegisterForm> photoWallRegister : photoWallRegisters) {
      String code = photoWallRegister.code();
      String name = photoWallRegister.name();
      Class<? extends PhotoWallRegisterForm> formClass = photoWallRegister.formClass();
      // analysis sits outside the try block, so an invalid annotated field throws out of
      // initForAppCode instead of being logged.
      PhotoWallDocumentStructureVo photoWallDocumentStructureVo = analysis(code, name, formClass);
      // A failed save is logged with the register's code and name, and the loop moves on, so one
      // failing type does not block the others.
      try {
        photoWallRegisterService.saveIndex(photoWallDocumentStructureVo);
      } catch (RuntimeException e) {
        LOGGER.error(e.getMessage(), e);
        LOGGER.error(
            "code\u540d\u4e3a\uff1a{}\uff0cname\u540d\u4e3a\uff1a{} \u7684\u7167\u7247\u5899\u6ce8\u518c\u7c7b\u578b\uff0c\u5728\u8fdb\u884c\u6587\u6863\u7ed3\u6784\u5206\u6790\u65f6\u51fa\u73b0\u5f02\u5e38\uff1a{}\uff0c\u8bf7\u68c0\u67e5!",
            code,
            name,
            e.getMessage());
      }
    }
  }

  @Override
  public boolean doInitForAppCode(String appCode) {
    // StringUtils.equals is null-safe: a null appCode gives false, and only the exact string
    // "default" gives true.
    if (StringUtils.equals(appCode, "default")) {
      return true;
    }
    return false;
  }

  /**
   * Returns null for a null form class; otherwise the structure carries the given code and name
   * and the fields collected from formClass and all of its superclasses. Being public and static,
   * it can be called without this bean.
   */
  public static PhotoWallDocumentStructureVo analysis(
      String code, String name, Class<? extends PhotoWallRegisterForm> formClass) {
    if (formClass == null) {
      return null;
    }

    List<PhotoWallDocumentStructureFieldVo> fields = Lists.newArrayList();
    buildSuperForm(formClass, fields);
    PhotoWallDocumentStructureVo formVo = new PhotoWallDocumentStructureVo();
    formVo.setCode(code);
    formVo.setName(name);
    formVo.setPhotoWallDocumentStructureFields(fields);
    return formVo;
  }

  /**
   * 处理父类的form
   */
  private static void buildSuperForm(
      Class<?> formClass, List<PhotoWallDocumentStructureFieldVo> formFields) {
    // Recursing into the superclass before adding this class's own fields puts inherited fields
    // first. Example: if Base declares a and Form extends Base and declares b, the list becomes
    // [a, b]. The recursion ends at Object, whose superclass is null.
    Class<?> superClass = formClass.getSuperclass();
    if (superClass != null) {
      buildSuperForm(superClass, formFields);
    }
    Field[] declaredFields = formClass.getDeclaredFields();
    List<PhotoWallDocumentStructureFieldVo> currentFields = Lists.newArrayList();
    if (declaredFields != null && declaredFields.length > 0) {
      currentFields = buildFields(declaredFields);
    }
    formFields.addAll(currentFields);
  }

  /**
   * 处理每一个定义的字段
   */
  private static List<PhotoWallDocumentStructureFieldVo> buildFields(Field[] declaredFields) {
    List<PhotoWallDocumentStructureFieldVo> dynamicFields = Lists.newArrayList();
    for (Field declaredField : declaredFields) {
      // Fields without PhotoWallField are skipped, so a form with no annotated fields yields an
      // empty list.
      PhotoWallField fieldAnnotation = declaredField.getAnnotation(PhotoWallField.class);
      if (fieldAnnotation != null) {
        String fieldName = fieldAnnotation.fieldName();
        boolean analyzer = fieldAnnotation.analyzer();
        EsFieldType esFieldType = fieldAnnotation.esFieldType();
        Validate.notBlank(fieldName, "\u5728\u7cfb\u7edf\u542f\u52a8\u65f6\uff0c\u68c0\u6d4b\u5230\u81f3\u5c11\u6709\u4e00\u79cd\u5df2\u6ce8\u518c\u7684\u7167\u7247\u5899\u5b57\u6bb5\u8bbe\u5b9a\u7684\u4e2d\u6587\u540d\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5!");
        Validate.notNull(esFieldType, "\u5728\u7cfb\u7edf\u542f\u52a8\u65f6\uff0c\u68c0\u6d4b\u5230\u81f3\u5c11\u6709\u4e00\u79cd\u5df2\u6ce8\u518c\u7684\u7167\u7247\u5899\u5b57\u6bb5\u8bbe\u5b9a\u7684\u7c7b\u578b\u4e3anull\uff0c\u8bf7\u68c0\u67e5!");
        // fieldCode is the Java field name, while fieldName comes from the annotation; both go
        // into the field description.
        String fieldCode = declaredField.getName();
        Class<?> valueClass = null;
        try {
          // A generic declaration such as List<String> is a ParameterizedType, not a Class, so the
          // cast throws ClassCastException. That exception and the Validate failures for
          // primitive, array and enum types are all rewrapped by the catch below as one
          // IllegalArgumentException, whose cause keeps the specific reason.
          Type genericType = declaredField.getGenericType();
          valueClass = (Class<?>) genericType;
          Validate.isTrue(!valueClass.isPrimitive(), "\u4e0d\u80fd\u662f8\u5927\u57fa\u7840\u7c7b\u578b(int\u3001boolean\u7b49\u7b49)");
          Validate.isTrue(!valueClass.isArray(), "\u4e0d\u80fd\u662f\u6570\u7ec4");
          Validate.isTrue(!valueClass.isEnum(), "\u4e0d\u80fd\u662f\u679a\u4e3e");
        } catch (RuntimeException e) {
          throw new IllegalArgumentException("\u76ee\u524d\u7167\u7247\u5899\u7279\u5b9a\u7c7b\u578b\u4e0b\u7684\u63cf\u8ff0\u8868\u5355\uff0c\u53ea\u652f\u6301\u57fa\u672c\u7c7b\uff0c\u8bf7\u68c0\u67e5!", e);
        }
        PhotoWallDocumentStructureFieldVo fieldVo = new PhotoWallDocumentStructureFieldVo();
        fieldVo.setAnalyzer(analyzer);
        // The type is stored as the enum's mapped name, and the class by its fully qualified name,
        // for example java.lang.String.
        fieldVo.setEsFieldType(esFieldType.getMappedName());
        fieldVo.setFieldClass(valueClass.getName());
        fieldVo.setFieldCode(fieldCode);
        fieldVo.setFieldName(fieldName);
        dynamicFields.add(fieldVo);
      }
    }
    return dynamicFields;
  }
}
