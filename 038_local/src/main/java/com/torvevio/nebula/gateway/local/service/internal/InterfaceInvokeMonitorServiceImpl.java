/*
 * Creates, updates, deletes and reads InterfaceInvokeMonitor configs, one per tenant, and each
 * config owns one or more secrets that InterfaceInvokeMonitorSecretService stores. create and
 * update both run validate first, which fills in the default effective and expiry times that the
 * secret service later checks each secret against. update replaces secrets wholesale, deleting the
 * existing ones for the id and recreating those passed in, all in one transaction.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitorSecret;
import com.torvevio.nebula.gateway.local.repository.InterfaceInvokeMonitorRepository;
import com.torvevio.nebula.gateway.local.service.InterfaceInvokeMonitorSecretService;
import com.torvevio.nebula.gateway.local.service.InterfaceInvokeMonitorService;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class InterfaceInvokeMonitorServiceImpl implements InterfaceInvokeMonitorService {

    @Autowired
    private InterfaceInvokeMonitorRepository interfaceInvokeMonitorRepository;

    @Autowired
    private InterfaceInvokeMonitorSecretService interfaceInvokeMonitorSecretService;
    @Autowired
    private RedisMutexService redisMutexService;

    /**
     * 用于redis存储key的统一前缀
     */
    private static final String REDIS_KEY = "_gateway_privateKey";

    private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceInvokeMonitorServiceImpl.class);

    /**
     * 创建子数据
     *
     * @param interfaceInvokeMonitor
     */
    @Override
    @Transactional
    public void create(InterfaceInvokeMonitor interfaceInvokeMonitor) {
        Validate.notNull(interfaceInvokeMonitor, "创建时，错误的接口配置信息");

        String tenantCode = interfaceInvokeMonitor.getTenantCode();
        Validate.notBlank(tenantCode, "创建时，错误的租户编号信息");
        // Each tenant may have only one config, so a second create for the same tenant code fails
        // here.
        InterfaceInvokeMonitor existInterfaceInvokeMonitor = interfaceInvokeMonitorRepository.findByTenantCode(tenantCode);
        Validate.isTrue(existInterfaceInvokeMonitor == null, "创建时，当前指定的租户信息已经配置了调用接口");

        String appKey = interfaceInvokeMonitor.getAppKey();
        Validate.notBlank(appKey, "创建时，需要传入appKey信息(公钥)，请检查!");
        //以appKey从Redis中获取生成的私钥
        String appKeyPrivate = redisMutexService.getMCode(REDIS_KEY, appKey);
        // The private key comes from Redis under REDIS_KEY and the appKey, not from the caller, so
        // it must be present there before create is called.
        Validate.notBlank(appKeyPrivate, "创建时，需要传入appKey信息(私钥)，请检查!");
        interfaceInvokeMonitor.setAppKeyPrivate(appKeyPrivate);
        // validate runs before save, so its default effective and expiry times are written onto
        // the entity that gets saved.
        validate(interfaceInvokeMonitor);

        interfaceInvokeMonitorRepository.save(interfaceInvokeMonitor);
        interfaceInvokeMonitorRepository.flush();

        Set<InterfaceInvokeMonitorSecret> secrets = interfaceInvokeMonitor.getSecrets();
        // Secrets are checked only after the monitor is saved; an empty set throws, and the
        // transaction rolls the monitor back.
        Validate.isTrue(!CollectionUtils.isEmpty(secrets), "创建时，至少有一个secret配置项，请检查!!");

        for (InterfaceInvokeMonitorSecret interfaceInvokeMonitorSecret : secrets) {
            // Each secret is tied to the saved monitor before the secret service reads the
            // monitor's expiry.
            interfaceInvokeMonitorSecret.setInterfaceInvokeMonitor(interfaceInvokeMonitor);
            interfaceInvokeMonitorSecretService.create(interfaceInvokeMonitorSecret);
        }
    }

    /**
     * Checks the tenant name and remark, then normalises the validity window in place on the
     * entity passed in.
     */
    private void validate(InterfaceInvokeMonitor interfaceInvokeMonitor) {
        String tenantName = interfaceInvokeMonitor.getTenantName();
        Validate.notBlank(tenantName, "创建时，需要传入租户名称");
        String remark = interfaceInvokeMonitor.getRemark();
        Validate.notBlank(remark, "创建时，需要传入配置描述信息，请检查!");

        Date effectiveTime = interfaceInvokeMonitor.getEffectiveTime();
        Date now = new Date();
        // A missing start becomes the current instant, which passes the not-before-now check
        // below.
        if (effectiveTime == null) {
            effectiveTime = now;
        }
        // Only a new config (no id yet) is held to this; an update may keep a start already passed.
        Validate.isTrue(interfaceInvokeMonitor.getId() != null || !effectiveTime.before(now), "创建时，有效期始不能在当前时间之前!");
        interfaceInvokeMonitor.setEffectiveTime(effectiveTime);

        Date expireTime = interfaceInvokeMonitor.getExpireTime();
        // A missing end becomes a fixed far-future default; a parse error is rethrown as an
        // unchecked IllegalArgumentException.
        if (expireTime == null) {
            try {
                expireTime = DateUtils.parseDate("2099-12-30 23:59:59", new String[]{"yyyy-MM-dd HH:mm:ss"});
            } catch (ParseException | RuntimeException e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        // The start must be strictly earlier than the end. With no times given, the start is now
        // and the end is the default, which passes; equal start and end fail.
        Validate.isTrue(effectiveTime.before(expireTime), "创建时，有效期止不能在有效期始之前，请检查!!");
        interfaceInvokeMonitor.setExpireTime(expireTime);
    }

    /**
     * 修改子数据(联合数据)
     *
     * @param interfaceInvokeMonitor
     */
    @Override
    @Transactional
    public void update(InterfaceInvokeMonitor interfaceInvokeMonitor) {
        Validate.notNull(interfaceInvokeMonitor, "创建时，错误的接口配置信息");
        String id = interfaceInvokeMonitor.getId();
        // The stored row must exist; the incoming object only carries the new values.
        InterfaceInvokeMonitor current = interfaceInvokeMonitorRepository.findDetailsById(id);
        Validate.notNull(current, "未找到指定租户的appkey配置信息，请检查!!");

        // With an id present, validate accepts a start time that has already passed.
        validate(interfaceInvokeMonitor);

        // Only the remark and the validity window are copied onto the stored row; the tenant code,
        // tenant name and keys stored there stay as they were.
        current.setRemark(interfaceInvokeMonitor.getRemark());
        current.setEffectiveTime(interfaceInvokeMonitor.getEffectiveTime());
        current.setExpireTime(interfaceInvokeMonitor.getExpireTime());

        // All old secrets and items are deleted before the new ones are created, so the set passed
        // in becomes the complete new set.
        interfaceInvokeMonitorSecretService.deleteByInterfaceInvokeMonitor(id);

        Set<InterfaceInvokeMonitorSecret> secrets = interfaceInvokeMonitor.getSecrets();
        Validate.isTrue(!CollectionUtils.isEmpty(secrets), "创建时，至少有一个secret配置项，请检查!!");

        for (InterfaceInvokeMonitorSecret interfaceInvokeMonitorSecret : secrets) {
            // Secrets are tied to the incoming object, whose expiry validate has just filled in,
            // and create checks each secret against that expiry.
            interfaceInvokeMonitorSecret.setInterfaceInvokeMonitor(interfaceInvokeMonitor);
            interfaceInvokeMonitorSecretService.create(interfaceInvokeMonitorSecret);
        }
    }

    /**
     * 删除
     *
     * @param id
     */
    @Override
    @Transactional
    public void deleteById(String id) {
        Validate.notBlank(id, "错误的数据编号，请检查!");
        InterfaceInvokeMonitor currentInterfaceInvokeMonitor = interfaceInvokeMonitorRepository.findById(id).orElse(null);
        Validate.notNull(currentInterfaceInvokeMonitor, "未找到指定的监控设置信息，请检查!");
        // Secrets and their items are deleted first, then the monitor row.
        interfaceInvokeMonitorSecretService.deleteByInterfaceInvokeMonitor(currentInterfaceInvokeMonitor.getId());
        interfaceInvokeMonitorRepository.delete(currentInterfaceInvokeMonitor);
    }

    @Override
    public InterfaceInvokeMonitor findDetailsById(String id) {
        // A blank id returns null without running a query.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return interfaceInvokeMonitorRepository.findDetailsById(id);
    }

    @Override
    public List<InterfaceInvokeMonitor> findAll() {
        return interfaceInvokeMonitorRepository.findAll();
    }

}
