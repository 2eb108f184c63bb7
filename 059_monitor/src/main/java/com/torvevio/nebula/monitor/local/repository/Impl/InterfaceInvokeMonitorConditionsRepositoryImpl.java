/*
 * Builds and runs a paged native SQL search of interface invoke monitors joined to their log save
 * cycles. findByConditions builds one WHERE fragment from the current tenant and from the filter
 * entity's enable status, URL path and remark. It appends that fragment to both a row query and a
 * count query, so the total agrees with the rows returned. Values are bound through a parameter
 * map rather than written into the SQL text. The incoming page number is treated as one-based
 * before the inherited queryByConditions runs both queries.
 */
package com.torvevio.nebula.monitor.local.repository.Impl;

import com.torvevio.nebula.common.repository.PageRepositoryImpl;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.monitor.local.repository.InterfaceInvokeMonitorConditionsRepository;
import com.torvevio.nebula.monitor.sdk.vo.InterfaceInvokeMonitorVo;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository("_InterfaceInvokeMonitorConditionsRepositoryImpl")
public class InterfaceInvokeMonitorConditionsRepositoryImpl implements InterfaceInvokeMonitorConditionsRepository, PageRepositoryImpl {

    @Autowired
    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<InterfaceInvokeMonitorVo> findByConditions(Pageable pageable, InterfaceInvokeMonitor interfaceInvokeMonitor) {

        // A null filter becomes a fresh entity, so the getter calls below need no null check.
        if (interfaceInvokeMonitor == null) {
            interfaceInvokeMonitor = new InterfaceInvokeMonitor();
        }

        // The left join keeps monitors that have no cycle row for their local system, leaving
        // logSaveCycle and cycleUnit null. The aliases are the camelCase names passed along with
        // InterfaceInvokeMonitorVo.class, and "where 1 = 1" lets every condition begin with AND.
        StringBuilder hql = new StringBuilder(" select  imm.tenant_code as tenantCode, imm.enable_status as enableStatus, imm.remark as remark, " +
                "imm.from_system as fromSystem, imm.from_system_desc as fromSystemDesc, imm.local_system as localSystem, imm.methods as methods, " +
                "imm.url_path as urlPath, imm.create_account as createAccount, imm.create_time as createTime, imm.modify_account as modifyAccount, " +
                "imm.modify_time as modifyTime, imm.id as id, imc.log_save_cycle as logSaveCycle, imc.cycle_unit as cycleUnit " +
                "from interface_invoke_monitor imm  " +
                "left join interface_invoke_log_cycle imc on imc.target_system = imm.local_system " +
                "where 1 = 1");

        StringBuilder countHql = new StringBuilder("select count(*) from interface_invoke_monitor imm " +
                "left join interface_invoke_log_cycle imc on imc.target_system = imm.local_system " +
                " where 1 = 1");

        StringBuilder conditions = new StringBuilder();

        Map<String, Object> parameters = new HashMap<>();

        // A blank tenant code adds no tenant condition, so rows of every tenant match.
        String tenantCode = TenantUtils.getTenantCode();
        //租户
        if (StringUtils.isNotBlank(tenantCode)) {
            conditions.append(" AND imm.tenant_code = :tenantCode");
            parameters.put("tenantCode", tenantCode);
        }

        String enableStatus = interfaceInvokeMonitor.getEnableStatus();
        if (StringUtils.isNotBlank(enableStatus)) {
            conditions.append(" AND imm.enable_status = :enableStatus");
            parameters.put("enableStatus", enableStatus);
        }

        String urlPath = interfaceInvokeMonitor.getUrlPath();
        if (StringUtils.isNotBlank(urlPath)) {
            // The nested two-argument CONCAT wraps the value for a contains match: for example,
            // urlPath "user" becomes '%user%'.
            conditions.append(" AND imm.url_path like CONCAT('%',CONCAT(:urlPath,'%'))");
            parameters.put("urlPath", urlPath);
        }

        String remark = interfaceInvokeMonitor.getRemark();
        if (StringUtils.isNotBlank(remark)) {
            conditions.append(" AND imm.remark like CONCAT('%',CONCAT(:remark,'%'))");
            parameters.put("remark", remark);
        }

        // Only the row query gets the ordering; the count query gets the same conditions without
        // it.
        hql.append(conditions).append(" order by imm.create_time desc");
        countHql.append(conditions);

        int pageNumber = pageable.getPageNumber();
        int pageSize = pageable.getPageSize();
        // Page numbers above zero are read as one-based, so page 3 with size 20 becomes
        // PageRequest.of(2, 20), offset 40. Page 0 also maps to the first page.
        if (pageNumber > 0) {
            pageable = PageRequest.of(pageNumber - 1, pageSize);
        } else {
            pageable = PageRequest.of(0, pageSize);
        }

        return queryByConditions(entityManager, hql.toString(), countHql.toString(), parameters, pageable, true, InterfaceInvokeMonitorVo.class);
    }

}
