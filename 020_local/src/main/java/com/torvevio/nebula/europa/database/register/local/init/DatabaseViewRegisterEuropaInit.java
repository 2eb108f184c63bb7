/*
 * Checks at startup that the injected DataviewRegister beans can be told apart by code: it
 * initializes only for the "default" app code, and it fails when any register has a blank code or
 * shares a code with another.
 */
package com.torvevio.nebula.europa.database.register.local.init;

import com.torvevio.nebula.europa.database.register.sdk.service.DataviewRegister;
import com.torvevio.nebula.init.service.InitProcessEnvironmentService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @description 规范系统启动值，在启动时，需要对dataviewRegisters的值进行校验
 */
@Component
public class DatabaseViewRegisterEuropaInit implements InitProcessEnvironmentService {

  /**
   * Optional injection: this stays null when no DataviewRegister bean exists, and the empty check
   * below then skips validation.
   */
  @Autowired(required = false)
  private List<DataviewRegister> dataviewRegisters;

  /**
   * 根据环境标识启动初始化
   * 
   * @param appCode
   */
  @Override
  public void initForAppCode(String appCode) {
    if (CollectionUtils.isEmpty(dataviewRegisters)) {
      return;
    }
    // Counts the distinct non-blank codes, e.g. codes "a", "a", " " give 1 against a size of 3, so
    // Validate throws.
    long count =
        dataviewRegisters.stream().map(v -> v.code()).filter(code -> StringUtils.isNotBlank(code)).distinct().count();
    Validate.isTrue(count == dataviewRegisters.size(),
        "已注册形式设定的数据视图中，发现至少一个数据视图注册信息（DataviewRegister）存在重复的code或者code没有设定");
  }

  /**
   * 根据给定标识判断是否还需要初始化的判断
   * 
   * @param appCode
   * @return boolean 如果返回值true，则会执行初始化init方法
   */
  @Override
  public boolean doInitForAppCode(String appCode) {
    return StringUtils.equals(appCode, "default");
  }

}
