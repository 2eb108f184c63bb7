/*
 * Stores and removes the secrets that belong to an InterfaceInvokeMonitor, and derives a secret
 * string from an appKey. create checks a secret against its parent's expiry, saves it, then saves
 * each of its items pointing back to it. deleteByInterfaceInvokeMonitor removes items before their
 * secrets. createSecret takes the private key from the saved monitor, or else from Redis under the
 * same REDIS_KEY prefix that InterfaceInvokeMonitorServiceImpl reads when it creates a monitor.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitor;
import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitorSecret;
import com.torvevio.nebula.gateway.local.entity.InterfaceInvokeMonitorSecretItem;
import com.torvevio.nebula.gateway.local.repository.InterfaceInvokeMonitorRepository;
import com.torvevio.nebula.gateway.local.repository.InterfaceInvokeMonitorSecretItemRepository;
import com.torvevio.nebula.gateway.local.repository.InterfaceInvokeMonitorSecretRepository;
import com.torvevio.nebula.gateway.local.service.InterfaceInvokeMonitorSecretService;
import com.torvevio.nebula.common.util.RSAUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;

@Service
public class InterfaceInvokeMonitorSecretServiceImpl implements InterfaceInvokeMonitorSecretService {

    @Autowired
    private InterfaceInvokeMonitorRepository interfaceInvokeMonitorRepository;

    @Autowired
    private InterfaceInvokeMonitorSecretRepository interfaceInvokeMonitorSecretRepository;

    @Autowired
    private InterfaceInvokeMonitorSecretItemRepository interfaceInvokeMonitorSecretItemRepository;

    @Autowired
    private RedisMutexService redisMutexService;
    /**
     * 用于redis存储key的统一前缀
     */
    private static final String REDIS_KEY = "_gateway_privateKey";

    /**
     * 创建子数据
     *
     * @param interfaceInvokeMonitorSecret
     */
    @Override
    @Transactional
    public void create(InterfaceInvokeMonitorSecret interfaceInvokeMonitorSecret) {
        //主数据
        InterfaceInvokeMonitor interfaceInvokeMonitor = interfaceInvokeMonitorSecret.getInterfaceInvokeMonitor();
        // The caller must set the parent; InterfaceInvokeMonitorServiceImpl does so before each
        // call.
        Validate.notNull(interfaceInvokeMonitor, "错误的主配置信息关联");
        Date expireTime = interfaceInvokeMonitor.getExpireTime();
        // The parent config must have an expiry, since the check below compares against it.
        Validate.notNull(expireTime, "主信息上的有效期截止信息必须传入!");
        // Clearing the id makes save insert a new row, so secrets passed back in during an update,
        // after the old rows are deleted, are not merged onto deleted ids.
        interfaceInvokeMonitorSecret.setId(null);

        //secret信息
        String secret = interfaceInvokeMonitorSecret.getSecret();
        Validate.notBlank(secret, "secret生成号必须传入!");

        //secret-提取上级
        Date expireTimeSecret = interfaceInvokeMonitorSecret.getExpireTime();
        // A secret without its own expiry takes the parent's, which then passes the check below.
        if (expireTimeSecret == null) {
            expireTimeSecret = expireTime;
            interfaceInvokeMonitorSecret.setExpireTime(expireTimeSecret);
        }
        // Equal instants pass because only a strictly later expiry is rejected; a secret ending
        // one second after its parent fails.
        Validate.isTrue(!expireTimeSecret.after(expireTime), "配置的一个secret配置项，不能在主有效期之后，请检查!!");

        //保存
        interfaceInvokeMonitorSecretRepository.save(interfaceInvokeMonitorSecret);
        // The secret is flushed before its items are saved so that its row exists for the items
        // that reference it.
        interfaceInvokeMonitorSecretRepository.flush();

        //items信息
        Set<InterfaceInvokeMonitorSecretItem> items = interfaceInvokeMonitorSecret.getItems();
        // Items are checked only after the secret is saved. A failure here throws an unchecked
        // exception, which rolls back the transaction, including the saved secret.
        Validate.isTrue(!CollectionUtils.isEmpty(items), "创建时，至少有一个路径配置信息，请检查!!");

        for (InterfaceInvokeMonitorSecretItem interfaceInvokeMonitorSecretItem : items) {
            interfaceInvokeMonitorSecretItem.setSecret(interfaceInvokeMonitorSecret);
            String methods = interfaceInvokeMonitorSecretItem.getMethods();
            Validate.notBlank(methods, "创建时，至少设定一个方法类型信息");

            String remarkItem = interfaceInvokeMonitorSecretItem.getRemark();
            Validate.notBlank(remarkItem, "创建时，路径说明信息必须填写，请检查!!");

            String secretExpression = interfaceInvokeMonitorSecretItem.getSecretExpression();
            Validate.notBlank(secretExpression, "创建时，访问路径配置信息必须填写，请检查!!");
            interfaceInvokeMonitorSecretItemRepository.save(interfaceInvokeMonitorSecretItem);
            interfaceInvokeMonitorSecretItemRepository.flush();
        }
    }

    /**
     * 生成secret密钥
     *
     * @param appKey
     * @return
     */
    @Override
    public String createSecret(String appKey) {
        Validate.notBlank(appKey, "错误的appKey信息");
        InterfaceInvokeMonitor interfaceInvokeMonitor = interfaceInvokeMonitorRepository.findByAppKey(appKey);

        String privateKeyContent = null;
        // A monitor that is already saved carries its private key; otherwise the key is looked up
        // in Redis under REDIS_KEY and the appKey. A blank result from either source fails the
        // check below.
        if (interfaceInvokeMonitor == null) {
            privateKeyContent = redisMutexService.getMCode(REDIS_KEY, appKey);
        } else {
            privateKeyContent = interfaceInvokeMonitor.getAppKeyPrivate();
        }
        Validate.notBlank(privateKeyContent, "未找到指定的appKey信息，请检查");

        //加密的原文信息
        String sourceContext = new SimpleDateFormat("SyyyyMMddHHmmss").format(new Date());
        // The appKey arrives as URL-safe Base64; decoding it and re-encoding it with the standard
        // alphabet gives the public key text passed to RSAUtils.encrypt.
        byte[] publicEncodedBytes = Base64Utils.decodeFromUrlSafeString(appKey);
        String publicKeyContent = Base64Utils.encodeToString(publicEncodedBytes);

        // The plaintext is the current time in the pattern above, where S is milliseconds, so
        // calls a millisecond apart encrypt different text.
        String targetContext = RSAUtils.encrypt(sourceContext, publicKeyContent);
        // Only the first 20 characters of the ciphertext are kept (a shorter one is kept whole);
        // they are turned into bytes with the platform charset and returned as URL-safe Base64.
        return Base64Utils.encodeToUrlSafeString(StringUtils.substring(targetContext, 0, 20).getBytes());
    }

    /**
     * 删除接口上的，调用控制信息
     *
     * @param interfaceInvokeMonitorId
     */
    @Override
    @Transactional
    public void deleteByInterfaceInvokeMonitor(String interfaceInvokeMonitorId) {
        Validate.notBlank(interfaceInvokeMonitorId, "错误的主配置信息关联");

        List<InterfaceInvokeMonitorSecret> secrets = interfaceInvokeMonitorSecretRepository.findByInterfaceInvokeMonitorId(interfaceInvokeMonitorId);
        // When no secret rows are found, there are no items to clear, so only the secret delete
        // runs.
        if (CollectionUtils.isEmpty(secrets)) {
            interfaceInvokeMonitorSecretRepository.deleteByInterfaceInvokeMonitorId(interfaceInvokeMonitorId);
            interfaceInvokeMonitorSecretRepository.flush();
        } else {
            // Items reference their secret, so each secret's items are deleted and flushed before
            // the secrets themselves.
            for (InterfaceInvokeMonitorSecret interfaceInvokeMonitorSecret : secrets) {
                interfaceInvokeMonitorSecretItemRepository.deleteByInterfaceInvokeMonitorSecretId(interfaceInvokeMonitorSecret.getId());
                interfaceInvokeMonitorSecretItemRepository.flush();
            }
            interfaceInvokeMonitorSecretRepository.deleteByInterfaceInvokeMonitorId(interfaceInvokeMonitorId);
            interfaceInvokeMonitorSecretRepository.flush();
        }


    }
}
