/*
 * Creates, updates, deletes and queries InterfaceMonitorMapping entities through the repository,
 * rejecting bad input with Validate before any write. create and update share validate, which
 * checks required fields and value ranges, then checks that the tenant exists and owns a domain of
 * the requested app type. create also requires the source domain to be unused, and update copies
 * the editable fields onto the stored entity. Validation failures surface as exceptions from
 * Validate, and the write methods run in a transaction.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.dto.InterfaceMonitorMappingDto;
import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;
import com.torvevio.nebula.gateway.local.repository.InterfaceMonitorMappingRepository;
import com.torvevio.nebula.gateway.local.service.InterfaceMonitorMappingService;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;
import com.torvevio.nebula.gateway.sdk.vo.TenantDomainVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 接口监控日志映射关系服务的实现子类
 * @classname InterfaceMonitorMappingServiceImpl
 *
 */
@Service
public class InterfaceMonitorMappingServiceImpl implements InterfaceMonitorMappingService {
    
    @Autowired
    private InterfaceMonitorMappingRepository interfaceMonitorMappingRepository;
    
    @Autowired
    private TenantInfoVoService tenantInfoVoService;
    
    @Override
    @Transactional
    public InterfaceMonitorMapping create(InterfaceMonitorMapping entity) {
        // Prefix for every validation message, so each error names the operation.
        String onTime = "创建接口映射关系时";
        Validate.notNull(entity, onTime + "，必须传递新的映射信息。");
        
        String sourceDomain = entity.getSourceDomain();
        Validate.notBlank(sourceDomain, onTime + "，请求源地址（域名/IP）信息必须传入");
        
        InterfaceMonitorMapping existInterfaceMonitorMapping = this.interfaceMonitorMappingRepository.findBySourceDomain(sourceDomain);
        // Source domains are unique: a second mapping for the same domain fails here, before the
        // other checks run.
        Validate.isTrue(existInterfaceMonitorMapping == null, onTime + "，使用的源地址信息已经存在，请确认");
        
        this.validate(onTime, entity);
        
        // The caller's entity is saved as given; validate does not change it.
        return this.interfaceMonitorMappingRepository.save(entity);
    }
    
    /**
     * Checks run in order and the first failure throws, so the message names only the first
     * problem; the tenant lookup runs last, after all local fields pass.
     */
    private void validate(
            String onTime, 
            InterfaceMonitorMapping entity
    ) {
        String monitorName = entity.getMonitorName();
        Validate.notBlank(monitorName, onTime + "，映射日志意义描述必须传入");
        
        Integer invokeType = entity.getInvokeType();
        Validate.notNull(invokeType, onTime + "，调用类型必须填写");
        // invokeType is widened to long and must be 1 or 2, so 0 or 3 fails.
        Validate.inclusiveBetween(1l, 2l, invokeType, onTime + "，调用类型只能为1或者2");
        
        String tenantCode = entity.getTenantCode();
        Validate.notBlank(tenantCode, onTime + "，租户信息必须传入");
        
        Integer appType = entity.getAppType();
        Validate.notNull(appType, onTime + "，系统类型信息必须传入");
        
        String groupCode = entity.getGroupCode();
        Validate.notBlank(groupCode, onTime + "，应用系统分组信息必须传入");
        
        String targetAgreement = entity.getTargetAgreement();
        // The protocol comparison is exact and case-sensitive: http and https pass, while HTTP or
        // null fail.
        Validate.isTrue(
            StringUtils.equalsAny(targetAgreement, "http", "https"), 
            onTime + "，请求目标协议信息（http/https）必须传入"
        );
        
        Integer targetPort = entity.getTargetPort();
        Validate.notNull(targetPort, onTime + "，请求目标端口信息必须传入");
        
        String remark = entity.getRemark();
        Validate.notBlank(remark, onTime + "，该日志监控映射设置的备注描述信息必须传入");
        
        String targetDomain = entity.getTargetDomain();
        Validate.notBlank(targetDomain, onTime + "，请求目标地址（域名/IP）信息必须传入");
        
        // Tenant data comes from TenantInfoVoService, so validation depends on that service
        // answering.
        TenantInfoVo tenantInfoVo = this.tenantInfoVoService.findByTenantCode(tenantCode);
        Validate.notNull(tenantInfoVo, onTime + "，租户信息不存在，请检查!!");
        
        List<TenantDomainVo> tenantDomains = tenantInfoVo.getTenantDomains();
        Validate.isTrue(!CollectionUtils.isEmpty(tenantDomains), onTime + "，未找到正确的域名信息，请检查");
        
        // The first tenant domain whose appType equals the entity's is accepted; e.g. appType 2
        // passes if any domain of the tenant has appType 2.
        TenantDomainVo currentTenantDomainVo =  tenantDomains.stream().filter(tenantDomain -> {
            return appType.intValue() == tenantDomain.getAppType().intValue();
        }).findFirst().orElse(null);
        Validate.notNull(currentTenantDomainVo, onTime + "，没有发现指定的租户有指定的系统类型appType");
        
    }

    @Override
    @Transactional
    public InterfaceMonitorMapping update(InterfaceMonitorMapping entity) {
        String onTime = "修改接口映射关系时";
        Validate.notNull(entity, onTime + "，必须传递新的映射信息。");
        
        String id = entity.getId();
        Validate.notBlank(id, onTime + "，必须传递修改信息的id编号。");
        // The stored row must exist, so update never creates a new one.
        InterfaceMonitorMapping current = this.interfaceMonitorMappingRepository.findById(id).orElse(null);
        Validate.notNull(current, onTime + "，未找到指定的信息，请检查!!");
        
        // validate checks the incoming values, not the stored ones.
        this.validate(onTime, entity);
        
        // sourceDomain and id are not copied and stay as stored, so update cannot change which
        // source domain a mapping belongs to.
        current.setAppType(entity.getAppType());
        current.setMonitorName(entity.getMonitorName());
        current.setGroupCode(entity.getGroupCode());
        current.setInvokeType(entity.getInvokeType());
        current.setRemark(entity.getRemark());
        current.setTargetAgreement(entity.getTargetAgreement());
        current.setTargetDomain(entity.getTargetDomain());
        current.setTargetPort(entity.getTargetPort());
        current.setTenantCode(entity.getTenantCode());
        
        return this.interfaceMonitorMappingRepository.save(current);
    }
    
    @Override
    @Transactional
    public void delete(String mappingId) {
        Validate.notBlank(mappingId, "删除映射信息时，必须传入要删除的条目id");
        // Deleting an unknown id fails instead of doing nothing.
        InterfaceMonitorMapping exsit = this.interfaceMonitorMappingRepository.findById(mappingId).orElse(null);
        Validate.notNull(exsit, "删除映射信息时，指定删除的信息不存在");
        this.interfaceMonitorMappingRepository.delete(exsit);
    }
    
    @Override
    public InterfaceMonitorMapping findById(String id) {
        // Blank ids return null without a repository call, and an unknown id also yields null.
        if(StringUtils.isBlank(id)) {
            return null;
        }
        InterfaceMonitorMapping interfaceMonitorMapping = this.interfaceMonitorMappingRepository.findById(id).orElse(null);
        return interfaceMonitorMapping;
    }

    @Override
    public Page<InterfaceMonitorMapping> findByConditions(Pageable pageable, InterfaceMonitorMappingDto conditions) {
        // A null pageable falls back to the first page of 20 rows.
        if(pageable == null) {
            pageable = PageRequest.of(0, 20);
        }
        return this.interfaceMonitorMappingRepository.findByConditions(pageable, conditions);
    }

}
