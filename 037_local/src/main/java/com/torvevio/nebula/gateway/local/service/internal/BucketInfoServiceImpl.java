/*
 * Spring service that creates, edits, enables, disables and links resource buckets to gateways,
 * and reads bucket details and node app types. create and update both run the shared validate step
 * before saving. That step checks required fields, that the referenced gateway exists, and the
 * single-default-bucket rule across all stored buckets. Audit fields are stamped with a fixed
 * admin account. Writes go through BucketInfoRepository inside transactions, while findAppTypeById
 * delegates to the boot or Node.js node repository.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.entity.GatewayInfo;
import com.torvevio.nebula.gateway.local.repository.BucketBootRepository;
import com.torvevio.nebula.gateway.local.repository.BucketInfoRepository;
import com.torvevio.nebula.gateway.local.repository.BucketNodejsRepository;
import com.torvevio.nebula.gateway.local.repository.GatewayInfoRepository;
import com.torvevio.nebula.gateway.local.service.BucketInfoService;

import java.util.Date;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BucketInfoServiceImpl implements BucketInfoService {

  @Autowired
  private BucketInfoRepository bucketInfoRepository;
  @Autowired
  private GatewayInfoRepository gatewayInfoRepository;
  @Autowired
  private BucketBootRepository bucketBootRepository;
  @Autowired
  private BucketNodejsRepository bucketNodejsRepository;

  @Override
  @Transactional
  public BucketInfo create(BucketInfo bucketInfo) {
    Validate.notNull(bucketInfo, "资源桶信息不能为空");
    // Clearing the id forces an insert, and it makes validate count every stored default bucket,
    // since no stored id equals null.
    bucketInfo.setId(null);

    String bucketCode = bucketInfo.getBucketCode();
    Validate.notBlank(bucketCode, "资源桶编号(bucketCode)必须填写，请检查!!");
    // The business code must be unique: a count of 1 or more rejects the create before validate
    // runs.
    long existCount = bucketInfoRepository.countByBucketCode(bucketCode);
    Validate.isTrue(existCount == 0, "错误的资源桶业务编码（有重复），请检查!!");

    validate(bucketInfo);

    Date now = new Date();
    // Creator and modifier get the same fixed administrator and the same timestamp, and new
    // buckets start enabled (expire false).
    bucketInfo.setCreateAccount("admin");
    bucketInfo.setCreateName("超级管理员");
    bucketInfo.setCreateTime(now);
    bucketInfo.setExpire(false);
    bucketInfo.setModifyAccount("admin");
    bucketInfo.setModifyName("超级管理员");
    bucketInfo.setModifyTime(now);

    this.bucketInfoRepository.save(bucketInfo);
    return bucketInfo;
  }

  /**
   * Shared by create and update; Validate throws on the first failed rule, so nothing is saved
   * when any check fails.
   */
  private void validate(BucketInfo bucketInfo) {
    Boolean monopoly = bucketInfo.getMonopoly();
    Validate.notNull(monopoly, "必须设定这个资源桶是否为单租户独占的资源桶");

    // Loads every bucket so the default flag can be checked across the whole table.
    List<BucketInfo> bucketInfos = this.bucketInfoRepository.findAll();
    Boolean approve = bucketInfo.getApprove();
    Validate.notNull(approve, "必须设定资源桶是否是默认资源桶，只有一个资源桶能够设置为默认资源桶");
    // Only one default bucket may exist, and it cannot be tenant-exclusive
    if (!CollectionUtils.isEmpty(bucketInfos) && approve) {
      // Counts other default buckets and skips the one with the same id, so updating the current
      // default is not blocked by itself. Example: with A as default, updating A counts 0, while
      // making B default counts 1 and fails.
      long approveCount = bucketInfos.stream()
          .filter(item -> item.getApprove() && !StringUtils.equals(item.getId(), bucketInfo.getId())).count();
      Validate.isTrue(approveCount == 0, "在系统中，已经发现了工作中的默认资源桶（无论它是否有效），不能设置第二个默认资源桶，请检查!!");

      // Runs only when at least one bucket is already stored, because the enclosing condition
      // skips an empty table.
      Validate.isTrue(!monopoly, "如果当前资源桶设置为默认资源桶，则该资源桶不能设置为“租户独占”模式，请检查!!");
    }

    GatewayInfo gatewayInfo = bucketInfo.getGatewayInfo();
    Validate.notNull(gatewayInfo, "资源桶选定的网关信息必须携带，请检查!!");
    String gatewayInfoId = gatewayInfo.getId();
    Validate.notBlank(gatewayInfoId, "资源桶选定的网关编号信息必须携带，请检查!!");
    // Only the existence of the gateway id is checked here.
    Validate.notNull(this.gatewayInfoRepository.findById(gatewayInfoId).orElse(null), "未找到指定的网关信息请检查!");

    String remark = bucketInfo.getRemark();
    Validate.notBlank(remark, "资源桶的说明信息，必须填写，请检查!!");

    String versionCode = bucketInfo.getVersionCode();
    Validate.notBlank(versionCode, "资源桶版本编号必须填写，请检查!!");
    String versionValue = bucketInfo.getVersionValue();
    Validate.notBlank(versionValue, "资源桶版本值必须填写，请检查!!");
  }

  @Override
  @Transactional
  public BucketInfo update(BucketInfo bucketInfo) {
    Validate.notNull(bucketInfo, "资源桶信息不能为空");
    String id = bucketInfo.getId();
    Validate.notBlank(id, "错误的技术编号信息，请检查!!");
    BucketInfo currentBucketInfo = this.bucketInfoRepository.findById(id).orElse(null);
    Validate.notNull(currentBucketInfo, "未发现指定的资源桶信息，请检查!!");

    // The incoming object carries its id, so the default-bucket count excludes this bucket.
    validate(bucketInfo);

    // Only these fields are copied onto the stored entity; bucketCode, creator fields and the
    // gateway link keep their stored values, and bind is the method that changes the gateway.
    currentBucketInfo.setApprove(bucketInfo.getApprove());
    currentBucketInfo.setExpire(bucketInfo.getExpire());
    Date now = new Date();
    currentBucketInfo.setModifyAccount("admin");
    currentBucketInfo.setModifyTime(now);
    currentBucketInfo.setMonopoly(bucketInfo.getMonopoly());
    currentBucketInfo.setRemark(bucketInfo.getRemark());
    currentBucketInfo.setVersionCode(bucketInfo.getVersionCode());
    currentBucketInfo.setVersionValue(bucketInfo.getVersionValue());

    this.bucketInfoRepository.save(currentBucketInfo);
    return currentBucketInfo;
  }

  @Override
  @Transactional
  public void bind(String bucketInfoId, String gatewayInfoId) {
    Validate.notBlank(bucketInfoId, "请传入指定的资源桶编号信息");
    BucketInfo currentBucketInfo = this.bucketInfoRepository.findById(bucketInfoId).orElse(null);
    Validate.notNull(currentBucketInfo, "未找到指定的资源桶信息，请检查!!");

    Validate.notBlank(gatewayInfoId, "请传入指定的网关编号信息");
    GatewayInfo currentGatewayInfo = this.gatewayInfoRepository.findById(gatewayInfoId).orElse(null);
    Validate.notNull(currentGatewayInfo, "未找到指定的网关信息，请检查!!");

    // Both ids must resolve to stored rows before the bucket's gateway reference is replaced with
    // the loaded gateway.
    currentBucketInfo.setGatewayInfo(currentGatewayInfo);
    this.bucketInfoRepository.save(currentBucketInfo);
  }

  @Override
  @Transactional
  public void enable(String bucketInfoId) {
    Validate.notBlank(bucketInfoId, "必须传入指定的资源桶技术编号");

    BucketInfo currentBucketInfo = this.bucketInfoRepository.findById(bucketInfoId).orElse(null);
    Validate.notNull(currentBucketInfo, "未找到指定的资源桶信息，请检查!!");

    // expire false marks the bucket enabled and disable sets it to true; neither path runs
    // validate.
    currentBucketInfo.setExpire(false);
    this.bucketInfoRepository.save(currentBucketInfo);
  }

  @Override
  @Transactional
  public void disable(String bucketInfoId) {
    Validate.notBlank(bucketInfoId, "必须传入指定的资源桶技术编号");

    BucketInfo currentBucketInfo = this.bucketInfoRepository.findById(bucketInfoId).orElse(null);
    Validate.notNull(currentBucketInfo, "未找到指定的资源桶信息，请检查!!");

    currentBucketInfo.setExpire(true);
    this.bucketInfoRepository.save(currentBucketInfo);
  }

  @Override
  public List<BucketInfo> findAll() {
    List<BucketInfo> bucketInfos = this.bucketInfoRepository.findAll();
    return bucketInfos;
  }

  @Override
  public BucketInfo findDetailsById(String bucketInfoId) {
    // A blank id returns null rather than an empty result, so callers must handle null.
    if (StringUtils.isBlank(bucketInfoId)) {
      return null;
    }
    return this.bucketInfoRepository.findDetailsById(bucketInfoId);
  }

  @Override
  public List<BucketInfo> findByGatewayInfo(String gatewayInfoId) {
    if (StringUtils.isBlank(gatewayInfoId)) {
      return null;
    }
    return this.bucketInfoRepository.findDetailsByGatewayInfo(gatewayInfoId);
  }

  @Override
  public List<Integer> findAppTypeById(String bucketInfoId, boolean external) {
    if (StringUtils.isBlank(bucketInfoId)) {
      return null;
    }
    // external selects the Node.js node repository; otherwise the Spring Boot node repository is
    // queried.
    if (external) {
      return this.bucketNodejsRepository.findAppTypeById(bucketInfoId);
    }
    return this.bucketBootRepository.findAppTypeById(bucketInfoId);
  }
}
