/*
 * Stores and maintains per-tenant configurations for monitoring interface invocations: it creates
 * and updates them, deletes them in batches, enables or disables them in batches, and looks them
 * up. Create and update both call createOrUpdateValidate first. That check requires the key
 * fields, rejects Chinese characters in the source system, refuses request methods that overlap
 * another record the repository finds for the same URL path, source system and tenant, and finally
 * hands the path to UrlValidateUtils. Audit names come from the current Spring Security
 * authentication and the tenant code from TenantUtils. Creating a monitor also adds one default
 * log-save-cycle row for its local system when that system has none.
 */
package com.torvevio.nebula.monitor.local.service.internal;

import com.torvevio.nebula.common.entity.UuidEntity;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeLogCycle;
import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.monitor.local.repository.InterfaceInvokeLogCycleRepository;
import com.torvevio.nebula.monitor.local.repository.InterfaceInvokeMonitorRepository;
import com.torvevio.nebula.monitor.local.service.InterfaceInvokeMonitorService;
import com.torvevio.nebula.monitor.rest.utils.UrlValidateUtils;
import com.torvevio.nebula.monitor.sdk.constants.InterfaceInvokeMonitorConstant;
import com.torvevio.nebula.monitor.sdk.enums.EnableStatusEnum;
import com.torvevio.nebula.monitor.sdk.enums.LogSaveCycleUnitEnum;
import com.torvevio.nebula.monitor.sdk.vo.InterfaceInvokeMonitorVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Registered under this explicit bean name, so lookups by that name resolve to this
 * implementation.
 */
@Service("InterfaceInvokeMonitorService")
public class InterfaceInvokeMonitorServiceImpl implements InterfaceInvokeMonitorService {

    @Autowired
    private InterfaceInvokeMonitorRepository interfaceInvokeMonitorRepository;
    @Autowired
    private InterfaceInvokeLogCycleRepository interfaceInvokeLogCycleRepository;
    /**
     * Spring MVC handler mapping, used only as an argument to UrlValidateUtils when a URL path is
     * validated.
     */
    @Autowired
    private RequestMappingHandlerMapping requestMappingHandlerMapping;

    @Override
    @Transactional
    public void create(InterfaceInvokeMonitor interfaceInvokeMonitor) {
        // 校验配置是否是重复的
        createOrUpdateValidate(interfaceInvokeMonitor, null);
        // 设置默认属性
        interfaceInvokeMonitor.setTenantCode(TenantUtils.getTenantCode());
        interfaceInvokeMonitor.setEnableStatus(EnableStatusEnum.ENABLE.getDictCode());
        SecurityContext context = SecurityContextHolder.getContext();
        Authentication authentication = context.getAuthentication();
        // Needs an authenticated security context: if getAuthentication() returned null, this call
        // would throw before anything is saved.
        String name = authentication.getName();
        interfaceInvokeMonitor.setCreateAccount(name);
        interfaceInvokeMonitor.setCreateName(name);
        interfaceInvokeMonitor.setCreateTime(new Date());
        interfaceInvokeMonitor.setModifyAccount(name);
        interfaceInvokeMonitor.setModifyName(name);
        interfaceInvokeMonitor.setModifyTime(new Date());
        // 给interfaceInvokeLogCycles表添加默认的日志保存周期配置
        InterfaceInvokeLogCycle interfaceInvokeLogCycle = new InterfaceInvokeLogCycle();
        // The default cycle is keyed by the monitor's local system, with the length taken from
        // LOG_CYCLE_DEFAULT and counted in days.
        interfaceInvokeLogCycle.setTargetSystem(interfaceInvokeMonitor.getLocalSystem());
        interfaceInvokeLogCycle.setLogSaveCycle(InterfaceInvokeMonitorConstant.LOG_CYCLE_DEFAULT);
        interfaceInvokeLogCycle.setCycleUnit(LogSaveCycleUnitEnum.DAY.getCode());
        // 如果前面已经有相同的服务名称，说明已经有一条保存周期配置
        List<InterfaceInvokeLogCycle> interfaceInvokeLogCycles = interfaceInvokeLogCycleRepository.findByTargetSystem(interfaceInvokeMonitor.getLocalSystem());
        // Only one cycle row is seeded per local system: if any row already exists for it, the
        // prepared default is dropped and the existing rows are left unchanged.
        if (CollectionUtils.isEmpty(interfaceInvokeLogCycles)) {
            interfaceInvokeLogCycleRepository.save(interfaceInvokeLogCycle);
        }
        // saveAndFlush writes the row immediately inside the transaction, so database errors
        // surface here rather than at commit.
        interfaceInvokeMonitorRepository.saveAndFlush(interfaceInvokeMonitor);
    }

    @Override
    @Transactional
    public void update(InterfaceInvokeMonitor interfaceInvokeMonitor) {
        String id = interfaceInvokeMonitor.getId();
        // The stored row must exist. Its creator fields and enable status are copied onto the
        // incoming object, so an update keeps the original creator and cannot toggle the status;
        // only enableBatch and disableBatch change it.
        InterfaceInvokeMonitor interfaceInvokeMonitorOld = interfaceInvokeMonitorRepository.findDetailById(id);
        // Validate.notNull throws NullPointerException with this message when no row matches the
        // id.
        Validate.notNull(interfaceInvokeMonitorOld, "未查询到对应得数据");
        // 校验配置是否是重复的
        createOrUpdateValidate(interfaceInvokeMonitor, id);
        // 设置默认属性
        SecurityContext context = SecurityContextHolder.getContext();
        Authentication authentication = context.getAuthentication();
        String name = authentication.getName();
        interfaceInvokeMonitor.setTenantCode(TenantUtils.getTenantCode());
        interfaceInvokeMonitor.setCreateAccount(interfaceInvokeMonitorOld.getCreateAccount());
        interfaceInvokeMonitor.setCreateName(interfaceInvokeMonitorOld.getCreateName());
        interfaceInvokeMonitor.setCreateTime(interfaceInvokeMonitorOld.getCreateTime());
        interfaceInvokeMonitor.setModifyAccount(name);
        interfaceInvokeMonitor.setModifyName(name);
        interfaceInvokeMonitor.setModifyTime(new Date());
        interfaceInvokeMonitor.setEnableStatus(interfaceInvokeMonitorOld.getEnableStatus());
        // The incoming object replaces the stored row under the same id, so any field the caller
        // leaves out is lost.
        interfaceInvokeMonitorRepository.saveAndFlush(interfaceInvokeMonitor);
    }

    @Override
    @Transactional
    public void deleteBatchByIds(List<String> ids) {
        Validate.notNull(ids, "执行删除操作时，id不能为空");
        // Duplicate ids collapse in the set. Only ids that findAllById actually resolves are
        // passed to deleteAllById, so unknown ids are skipped.
        Set<String> idSet = ids.stream().collect(Collectors.toSet());
        List<InterfaceInvokeMonitor> interfaceInvokeMonitors = interfaceInvokeMonitorRepository.findAllById(idSet);
        Validate.notNull(interfaceInvokeMonitors, "未匹配到对应的数据");
        Set<String> realIds = interfaceInvokeMonitors.stream().map(UuidEntity::getId).collect(Collectors.toSet());
        interfaceInvokeMonitorRepository.deleteAllById(realIds);
    }

    @Override
    public InterfaceInvokeMonitor findDetailById(String id) {
        Validate.notNull(id, "查询详情时id不能为空");
        // Returns null rather than throwing when no row has this id.
        InterfaceInvokeMonitor interfaceInvokeMonitor = interfaceInvokeMonitorRepository.findById(id).orElse(null);
        return interfaceInvokeMonitor;
    }

    @Override
    public Page<InterfaceInvokeMonitorVo> findByConditions(Pageable pageable, InterfaceInvokeMonitor interfaceInvokeMonitor) {
        // Replacing a null filter guarantees the repository always receives a condition object.
        if (interfaceInvokeMonitor == null) {
            interfaceInvokeMonitor = new InterfaceInvokeMonitor();
        }
        Page<InterfaceInvokeMonitorVo> page = interfaceInvokeMonitorRepository.findByConditions(pageable, interfaceInvokeMonitor);
        if (Objects.isNull(page)) {
            // A null page from the repository becomes an empty unpaged result, so callers never
            // receive null.
            return new PageImpl<>(new ArrayList<>());
        }
        return page;
    }

    @Override
    @Transactional
    public void enableBatch(Set<String> ids) {
        Validate.notNull(ids, "批量启用时主键值不能为空");
        // Only rows whose status currently equals the DISABLE code are changed; rows with any
        // other status are left alone. If none remain after filtering, the method returns without
        // writing.
        List<InterfaceInvokeMonitor> interfaceInvokeMonitors = interfaceInvokeMonitorRepository.findAllById(ids);
        Validate.notNull(interfaceInvokeMonitors, "未查询到所选主键对应得配置信息");
        interfaceInvokeMonitors = interfaceInvokeMonitors.stream().filter(
                interfaceInvokeMonitor -> EnableStatusEnum.DISABLE.getDictCode().equals(interfaceInvokeMonitor.getEnableStatus())
        ).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(interfaceInvokeMonitors)) {
            return;
        }
        interfaceInvokeMonitors.forEach(interfaceInvokeMonitor -> interfaceInvokeMonitor.setEnableStatus(EnableStatusEnum.ENABLE.getDictCode()));
        interfaceInvokeMonitorRepository.saveAllAndFlush(interfaceInvokeMonitors);
    }

    @Override
    @Transactional
    public void disableBatch(Set<String> ids) {
        Validate.notNull(ids, "批量禁用时主键值不能为空");
        // Mirror of enableBatch: only rows currently marked ENABLE are switched to DISABLE, and
        // nothing is written when no row qualifies.
        List<InterfaceInvokeMonitor> interfaceInvokeMonitors = interfaceInvokeMonitorRepository.findAllById(ids);
        Validate.notNull(interfaceInvokeMonitors, "未查询到所选主键对应得配置信息");
        interfaceInvokeMonitors = interfaceInvokeMonitors.stream().filter(
                interfaceInvokeMonitor -> EnableStatusEnum.ENABLE.getDictCode().equals(interfaceInvokeMonitor.getEnableStatus())
        ).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(interfaceInvokeMonitors)) {
            return;
        }
        interfaceInvokeMonitors.forEach(interfaceInvokeMonitor -> interfaceInvokeMonitor.setEnableStatus(EnableStatusEnum.DISABLE.getDictCode()));
        interfaceInvokeMonitorRepository.saveAllAndFlush(interfaceInvokeMonitors);
    }

    @Override
    public List<InterfaceInvokeMonitor> findByTargetAndSourceNameAndUrl(String targetSysName, String sourceSysName, String url, String requestMethod) {
        // Any blank argument returns an empty list without querying; otherwise the lookup is
        // limited to the current tenant.
        if (StringUtils.isBlank(targetSysName) || StringUtils.isBlank(sourceSysName) || StringUtils.isBlank(url) || StringUtils.isBlank(requestMethod)) {
            return new ArrayList<>(0);
        }
        String tenantCode = TenantUtils.getTenantCode();
        List<InterfaceInvokeMonitor> interfaceInvokeMonitors = interfaceInvokeMonitorRepository.findByTargetAndSourceNameAndUrl(targetSysName, sourceSysName, url, requestMethod, tenantCode);
        return interfaceInvokeMonitors;
    }

    /**
     * Failures throw from commons-lang3 Validate: NullPointerException for notNull and
     * IllegalArgumentException for isTrue. The cheap field checks run before the repository query,
     * and URL validity is checked last.
     */
    private void createOrUpdateValidate(InterfaceInvokeMonitor interfaceInvokeMonitor, String id) {
        String tenantCode = TenantUtils.getTenantCode();
        Validate.notNull(interfaceInvokeMonitor, "新增或编辑时，对象不能为空！");
        String urlPath = interfaceInvokeMonitor.getUrlPath();
        Validate.isTrue(StringUtils.isNotBlank(urlPath), "新增或编辑时，url地址不能为空");

        String remark = interfaceInvokeMonitor.getRemark();
        Validate.isTrue(StringUtils.isNotBlank(remark), "新增或编辑时，接口描述不能为空");

        String fromSystem = interfaceInvokeMonitor.getFromSystem();
        Validate.isTrue(StringUtils.isNotBlank(fromSystem), "新增或编辑时，来源系统不能为空");

        // 请求头标识不能包含中文字符或中文标点
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5，。！？；：“”‘’（）《》【】]+");
        Matcher matcher = pattern.matcher(fromSystem);
        if (matcher.find()) {
            Validate.isTrue(false, "请求头标识不支持中文字符或中文逗号");
        }
        // Unlike the blank checks above, this only rejects null, so blank text passes.
        Validate.notNull(interfaceInvokeMonitor.getFromSystemDesc(), "新增或编辑时，来源系统描述不能为空");
        String methods = interfaceInvokeMonitor.getMethods();

        Validate.isTrue(StringUtils.isNotBlank(methods), "新增或编辑时，请求方法不能为空");

        List<InterfaceInvokeMonitor> interfaceInvokeMonitorByUrl = interfaceInvokeMonitorRepository.findByUrl(urlPath, fromSystem, tenantCode);
        if (StringUtils.isNotBlank(id)) {
            // On update the record's own id is filtered out, so saving it again with unchanged
            // methods does not conflict with itself.
            interfaceInvokeMonitorByUrl = interfaceInvokeMonitorByUrl.stream().filter(monitor -> !Objects.equals(monitor.getId(), id)).collect(Collectors.toList());
        }
        if (!CollectionUtils.isEmpty(interfaceInvokeMonitorByUrl)) {
            // Methods are compared as case-insensitive, comma-separated sets. New "get,post"
            // becomes {GET, POST}: an existing "POST" shares POST and fails, while an existing
            // "PUT,DELETE" is disjoint and passes. Tokens are not trimmed, so "GET, POST" yields "
            // POST", which is a different token from "POST".
            methods = StringUtils.upperCase(methods);
            String[] methodArray = methods.split(",");
            Set<String> methodSet = Arrays.stream(methodArray).collect(Collectors.toSet());
            for (InterfaceInvokeMonitor interfaceInvoke : interfaceInvokeMonitorByUrl) {
                String method = interfaceInvoke.getMethods();
                // An existing record with blank methods can never overlap, so it is skipped.
                if (StringUtils.isBlank(method)) {
                    continue;
                }
                method = StringUtils.upperCase(method);
                String[] methodArrayOld = method.split(",");
                Set<String> methodSetOld = Arrays.stream(methodArrayOld).collect(Collectors.toSet());
                Validate.isTrue(Collections.disjoint(methodSet, methodSetOld), "url地址同等维度下有重叠:" + urlPath);
            }
        }
        // 校验url地址是否有效
        String localSystem = interfaceInvokeMonitor.getLocalSystem();
        validateUrl(urlPath, localSystem);
    }

    private void validateUrl(String urlPath, String localSystem) {
        // A false result rejects the save with IllegalArgumentException; the lookup itself runs in
        // UrlValidateUtils, using this service's handler mapping.
        Boolean result = UrlValidateUtils.buildUrlValidate(urlPath, localSystem, requestMappingHandlerMapping);
        Validate.isTrue(result, "url地址不是有效的路径请检查");
    }
}
