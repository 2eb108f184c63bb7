/*
 * Stores and edits the spring boot node records of resource buckets through BucketBootRepository
 * and checks the owning bucket through BucketInfoRepository. create and update both run the shared
 * validate step. It checks protocol, app type, IP, port and the owning bucket, and normalizes a
 * blank group code. update then copies only the editable fields onto the stored record, and bind
 * is what moves existing nodes to a bucket. delete and find pass straight through to the
 * repository.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.entity.BucketBoot;
import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.repository.BucketBootRepository;
import com.torvevio.nebula.gateway.local.repository.BucketInfoRepository;
import com.torvevio.nebula.gateway.local.service.BucketBootService;
import com.torvevio.nebula.gateway.local.utils.IpUtils;

import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * spring boot节点信息管理实现类
 *
 */
@Service
public class BucketBootServiceImpl implements BucketBootService {
    @Autowired
    private BucketBootRepository bucketBootRepository;
    @Autowired
    private BucketInfoRepository bucketInfoRepository;

    @Override
    @Transactional
    public BucketBoot create(BucketBoot bucketBoot) {
        Validate.notNull(bucketBoot, "错误的boot节点信息，请检查!!");
        // Clearing the id makes save insert a new row even when the caller sent an id.
        bucketBoot.setId(null);
        // validate may rewrite groupCode, so it must run before save.
        validate(bucketBoot);
        this.bucketBootRepository.save(bucketBoot);
        return bucketBoot;
    }

    /**
     * Throws at the first failed check; its only change to the object is turning a blank groupCode
     * into null.
     */
    private void validate(BucketBoot bucketBoot) {
        String agreement = bucketBoot.getAgreement();
        // The match is exact and case-sensitive, so "HTTP" or null fails.
        Validate.isTrue(StringUtils.equalsAny(agreement, "http", "https"), "协议信息只能是http或者https");
        Integer appType = bucketBoot.getAppType();
        Validate.notNull(appType, "必须选择spring boot节点的应用程序类型");
        String groupCode = bucketBoot.getGroupCode();
        // An empty or whitespace group code is stored as null; for example, "  " becomes null.
        if(StringUtils.isBlank(groupCode)) {
            bucketBoot.setGroupCode(null);
        }
        String ip = bucketBoot.getIp();
        Validate.isTrue(IpUtils.validIPAddress(ip), "节点的IP格式并不符合正确的要求，请检查!!");
        Integer port = bucketBoot.getPort();
        Validate.notNull(port, "错误的端口信息，请检查");
        // The accepted range is 1 to 65535 inclusive.
        Validate.isTrue(port >= 1 && port <= 65535, "错误的端口值[最大65534]，请检查");
        BucketInfo bucketInfo = bucketBoot.getBucketInfo();
        Validate.notNull(bucketInfo, "未找到指定的资源桶信息，请检查!!");
        String bucketInfoId = bucketInfo.getId();
        Validate.notBlank(bucketInfoId, "未找到指定的资源桶编号信息，请检查!!");
        // The bucket must already exist in the database; only its id is read from the given
        // object.
        BucketInfo currentBucketInfo = this.bucketInfoRepository.findById(bucketInfoId).orElse(null);
        Validate.notNull(currentBucketInfo, "未在数据库中找到指定的资源桶编号信息，请检查!!");
    }

    @Override
    @Transactional
    public BucketBoot update(BucketBoot bucketBoot) {
        Validate.notNull(bucketBoot, "错误的boot节点信息，请检查!!");
        String id = bucketBoot.getId();
        // The stored record is loaded and edited; the incoming object only supplies values.
        BucketBoot currentBucketBoot = this.bucketBootRepository.findById(id).orElse(null);
        Validate.notNull(currentBucketBoot, "未找到指定的boot节点信息，请检查!!");
        // Validation runs on the incoming object, so its bucket must exist even though update
        // never copies the bucket onto the stored record.
        validate(bucketBoot);
        // Only these five fields are copied; the stored bucketInfo stays as it was, so bind is the
        // way to move a node to another bucket.
        currentBucketBoot.setAgreement(bucketBoot.getAgreement());
        currentBucketBoot.setAppType(bucketBoot.getAppType());
        currentBucketBoot.setGroupCode(bucketBoot.getGroupCode());
        currentBucketBoot.setIp(bucketBoot.getIp());
        currentBucketBoot.setPort(bucketBoot.getPort());
        this.bucketBootRepository.save(currentBucketBoot);
        return currentBucketBoot;
    }

    @Override
    @Transactional
    public void bind(String bucketInfoId, Set<String> bucketBootIds) {
        Validate.notBlank(bucketInfoId, "错误的资源桶编号信息");
        BucketInfo currentBucketInfo = this.bucketInfoRepository.findById(bucketInfoId).orElse(null);
        Validate.notNull(currentBucketInfo, "未发现指定的资源桶信息，请检查!!");
        // Each id is looked up and rebound in turn. An empty set changes nothing, and a missing id
        // throws mid-loop, which rolls back the earlier rebinds with the transaction.
        for(String bucketBootId: bucketBootIds) {
            BucketBoot bucketBoot = this.bucketBootRepository.findById(bucketBootId).orElse(null);
            Validate.notNull(bucketBoot, "未找到指定的boot节点信息，请检查!!");
            bucketBoot.setBucketInfo(currentBucketInfo);
            this.bucketBootRepository.save(bucketBoot);
        }
    }

    @Override
    @Transactional
    public void deleteByBucketBootId(String bucketBootId) {
        Validate.notBlank(bucketBootId, "必须指定boot节点的编号");
        // Delegates directly, so an unknown id behaves as the repository's deleteById does.
        this.bucketBootRepository.deleteById(bucketBootId);
    }

    @Override
    public List<BucketBoot> findByBucketInfo(String bucketInfoId) {
        // A blank id returns null rather than an empty list, so callers must check for null.
        if(StringUtils.isBlank(bucketInfoId)) {
            return null;
        }
        List<BucketBoot> results = this.bucketBootRepository.findDetailsByBucketInfo(bucketInfoId);
        return results;
    }

}
