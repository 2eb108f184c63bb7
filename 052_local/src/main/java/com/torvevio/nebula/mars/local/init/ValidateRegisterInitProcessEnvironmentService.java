/*
 * Checks that every registered select-scope, authority-mode-group and authority-mode bean declares
 * the identifying fields it needs. Each of the three optional bean lists is checked on its own:
 * non-blank fields are counted, keys are also de-duplicated, and any count below the list size
 * fails through Validate.isTrue. That call throws IllegalArgumentException with a message naming
 * the offending register type. doInitForAppCode separately answers true on its first call only,
 * and neither method uses the appCode argument.
 */
package com.torvevio.nebula.mars.local.init;

import com.torvevio.nebula.init.service.InitProcessEnvironmentService;
import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeGroupRegister;
import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeRegister;
import com.torvevio.nebula.mars.sdk.register.SelectScopeRegister;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 验证MARS的SelectScopeRegister、SelectAuthorityModeGroupRegister、SelectAuthorityModeRegsiter服务
 *
 * @ClassName: ValidateRegisterInitProcessEnvironmentService
 */
@Component("_ValidateRegisterInitProcessEnvironmentService")
public class ValidateRegisterInitProcessEnvironmentService implements InitProcessEnvironmentService {
    /**
     * Lazy, optional injection: with no beans of this type the list is null, which
     * CollectionUtils.isEmpty treats like an empty list, so its checks are skipped.
     */
    @Autowired(required = false)
    @Lazy
    private List<SelectAuthorityModeGroupRegister> selectAuthorityModeGroupRegisters;
    @Autowired(required = false)
    @Lazy
    private List<SelectAuthorityModeRegister> selectAuthorityModeRegisters;
    @Autowired(required = false)
    @Lazy
    private List<SelectScopeRegister> selectScopeRegisters;

    /**
     * Set once by doInitForAppCode; volatile so the unlocked first read sees a write made by
     * another thread.
     */
    private volatile boolean verified = false;

    @Override
    public void initForAppCode(String appCode) {
        // Scope keys must be non-blank and unique: for keys "a", "a", "b" the distinct non-blank
        // count is 2 against a size of 3, so the first check throws.
        if (!CollectionUtils.isEmpty(selectScopeRegisters)) {
            /*
             * 第一步，验证scopeKey是否有重复
             */
            long executeScopeKeyCount = selectScopeRegisters.stream().map(SelectScopeRegister::scopeKey)
                    .filter(scopeKey -> StringUtils.isNotBlank(scopeKey)).distinct().count();
            // Names only need to be non-blank; duplicate names pass because there is no distinct
            // step here.
            long executeSelectNameCount = selectScopeRegisters.stream().map(SelectScopeRegister::selectName)
                    .filter(selectName -> StringUtils.isNotBlank(selectName)).count();
            Validate.isTrue(executeScopeKeyCount == selectScopeRegisters.size(),
                    "至少有一个数据权限选择范围（SelectScopeRegister）没有正确设定scopeKey信息（不能为空，且不能重复）。");
            Validate.isTrue(executeSelectNameCount == selectScopeRegisters.size(),
                    "至少有一个数据权限选择范围（SelectScopeRegister）没有正确设定selectName信息（不能为空）。");
        }

        // Same rule as for scopes, applied to group codes (unique, non-blank) and group names
        // (non-blank).
        if (!CollectionUtils.isEmpty(selectAuthorityModeGroupRegisters)) {
            /*
             * 第一步，验证groupCode和groupName，且groupCode不能重复
             */
            long executeGroupCodeCount = selectAuthorityModeGroupRegisters.stream()
                    .map((item) -> item.groupCode())
                    .filter(groupCode -> StringUtils.isNotBlank(groupCode)).distinct().count();
            long executeGroupNameCount = selectAuthorityModeGroupRegisters.stream()
                    .map(SelectAuthorityModeGroupRegister::groupName)
                    .filter(groupName -> StringUtils.isNotBlank(groupName)).count();
            Validate.isTrue(executeGroupCodeCount == selectAuthorityModeGroupRegisters.size(),
                    "至少有一个数据权限选项分组（SelectAuthorityModeGroupRegister）没有正确设定groupCode信息（不能为空，且不能重复）。");
            Validate.isTrue(executeGroupNameCount == selectAuthorityModeGroupRegisters.size(),
                    "至少有一个数据权限选项分组（SelectAuthorityModeGroupRegister）没有正确设定groupName信息（不能为空）。");
        }
        if (!CollectionUtils.isEmpty(selectAuthorityModeRegisters)) {
            long executeModeKeyCount = selectAuthorityModeRegisters.stream()
                    .map((item) -> item.modeKey())
                    .filter(modeKey -> StringUtils.isNotBlank(modeKey)).distinct().count();
            long executeModeNameCount = selectAuthorityModeRegisters.stream()
                    .map(SelectAuthorityModeRegister::modeName)
                    .filter(modeName -> StringUtils.isNotBlank(modeName)).count();
            // A mode's groupCode only has to be non-blank; it is not compared with the group
            // registers' codes, and several modes may share one.
            long executeModeGroupCodeCount = selectAuthorityModeRegisters.stream()
                    .map(SelectAuthorityModeRegister::groupCode)
                    .filter(groupCode -> StringUtils.isNotBlank(groupCode)).count();
            // Counts modes whose value class is non-null; a single null makes the last check fail.
            long executeModeValueClassCount = selectAuthorityModeRegisters.stream()
                    .map(SelectAuthorityModeRegister::modeValueClass)
                    .filter(item -> item != null).count();
            // Checks run in order, so only the first failing rule is reported, e.g. a blank
            // modeKey is reported even if modeName is blank too.
            Validate.isTrue(executeModeKeyCount == selectAuthorityModeRegisters.size(),
                    "至少有一个数据权限选项（SelectAuthorityModeRegister）没有正确设定modeKey信息（不能为空，且不能重复）。");
            Validate.isTrue(executeModeNameCount == selectAuthorityModeRegisters.size(),
                    "至少有一个数据权限选项（SelectAuthorityModeRegister）没有正确设定modeName信息（不能为空）。");
            Validate.isTrue(executeModeGroupCodeCount == selectAuthorityModeRegisters.size(),
                    "至少有一个数据权限选项（SelectAuthorityModeRegister）没有正确设定groupCode信息（不能为空）。");
            Validate.isTrue(executeModeValueClassCount == selectAuthorityModeRegisters.size(),
                    "至少有一个数据权限选项（SelectAuthorityModeRegister）没有正确设定modeValueClass信息（不能为空）。");
        }
    }

    /**
     * Double-checked lock: threads that read false race for the monitor. The winner flips the flag
     * and gets true, and any thread that enters after it sees the flag set and gets false, so this
     * instance returns true at most once.
     */
    @Override
    public boolean doInitForAppCode(String appCode) {
        if (!verified) {
            synchronized (this) {
                if (verified) {
                    return false;
                }
                verified = true;
                return true;
            }
        }
        return false;
    }
}
