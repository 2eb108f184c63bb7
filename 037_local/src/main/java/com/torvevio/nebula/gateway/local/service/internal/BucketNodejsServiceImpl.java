/*
 * Spring service for Node.js nodes that belong to a resource bucket. It creates and updates nodes
 * after a shared validate step, links sets of nodes to a bucket, deletes nodes and lists a
 * bucket's nodes. validate checks the protocol, app type, IP format and port range, and that the
 * referenced bucket exists in BucketInfoRepository. It also turns a blank group code into null
 * before any save.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.entity.BucketNodejs;
import com.torvevio.nebula.gateway.local.repository.BucketInfoRepository;
import com.torvevio.nebula.gateway.local.repository.BucketNodejsRepository;
import com.torvevio.nebula.gateway.local.service.BucketNodejsService;
import com.torvevio.nebula.gateway.local.utils.IpUtils;

import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BucketNodejsServiceImpl implements BucketNodejsService {

  @Autowired
  private BucketNodejsRepository bucketNodejsRepository;
  @Autowired
  private BucketInfoRepository bucketInfoRepository;

  @Override
  public BucketNodejs create(BucketNodejs bucketNodejs) {
    Validate.notNull(bucketNodejs, "错误的node节点信息，请检查!!");
    // Clearing the id makes save insert a new node even if the caller sent one.
    bucketNodejs.setId(null);

    validate(bucketNodejs);

    this.bucketNodejsRepository.save(bucketNodejs);
    return bucketNodejs;
  }

  private void validate(BucketNodejs bucketNode) {
    String agreement = bucketNode.getAgreement();
    // The match is case-sensitive, so "HTTP" or a null protocol is rejected.
    Validate.isTrue(StringUtils.equalsAny(agreement, "http", "https"), "协议信息只能是http或者https");

    Integer appType = bucketNode.getAppType();
    Validate.notNull(appType, "必须选择spring boot节点的应用程序类型");

    String groupCode = bucketNode.getGroupCode();
    if (StringUtils.isBlank(groupCode)) {
      // Blank group codes are stored as null, so update later copies null rather than whitespace.
      bucketNode.setGroupCode(null);
    }

    String ip = bucketNode.getIp();
    Validate.isTrue(IpUtils.validIPAddress(ip), "节点的IP格式并不符合正确的要求，请检查!!");

    Integer port = bucketNode.getPort();
    Validate.notNull(port, "错误的端口信息，请检查");
    // Accepts 1 to 65535 inclusive; 0 or 65536 fails.
    Validate.isTrue(port >= 1 && port <= 65535, "错误的端口值[最大65534]，请检查");

    BucketInfo bucketInfo = bucketNode.getBucketInfo();
    Validate.notNull(bucketInfo, "未找到指定的资源桶信息，请检查!!");
    String bucketInfoId = bucketInfo.getId();
    Validate.notBlank(bucketInfoId, "未找到指定的资源桶编号信息，请检查!!");

    // The bucket must exist in the database, not just carry an id in the request.
    BucketInfo currentBucketInfo = this.bucketInfoRepository.findById(bucketInfoId).orElse(null);
    Validate.notNull(currentBucketInfo, "未在数据库中找到指定的资源桶编号信息，请检查!!");
  }

  @Override
  public BucketNodejs update(BucketNodejs bucketNodejs) {
    Validate.notNull(bucketNodejs, "错误的node节点信息，请检查!!");
    String id = bucketNodejs.getId();
    BucketNodejs currentBucketNodejs = this.bucketNodejsRepository.findById(id).orElse(null);
    Validate.notNull(currentBucketNodejs, "未找到指定的node节点信息，请检查!!");

    // validate runs after the stored node is found, and its group-code normalization changes the
    // incoming object before the copy below.
    validate(bucketNodejs);

    // The bucket link is not copied here; it changes only through bind.
    currentBucketNodejs.setAgreement(bucketNodejs.getAgreement());
    currentBucketNodejs.setAppType(bucketNodejs.getAppType());
    currentBucketNodejs.setGroupCode(bucketNodejs.getGroupCode());
    currentBucketNodejs.setIp(bucketNodejs.getIp());
    currentBucketNodejs.setPort(bucketNodejs.getPort());

    this.bucketNodejsRepository.save(currentBucketNodejs);
    return currentBucketNodejs;
  }

  @Override
  @Transactional
  public void bind(String bucketInfoId, Set<String> bucketNodeIds) {
    Validate.notBlank(bucketInfoId, "错误的资源桶编号信息");
    BucketInfo currentBucketInfo = this.bucketInfoRepository.findById(bucketInfoId).orElse(null);
    Validate.notNull(currentBucketInfo, "未发现指定的资源桶信息，请检查!!");

    BucketNodejs bucketNodejs;
    // Each id is loaded and saved in turn. An unknown id throws inside the transaction, so earlier
    // saves in the same call roll back.
    for (String bucketNodeId : bucketNodeIds) {
      bucketNodejs = this.bucketNodejsRepository.findById(bucketNodeId).orElse(null);
      Validate.notNull(bucketNodejs, "未找到指定的node节点信息，请检查!!");

      bucketNodejs.setBucketInfo(currentBucketInfo);
      this.bucketNodejsRepository.save(bucketNodejs);
    }
  }

  @Override
  @Transactional
  public void deleteByBucketNodeId(String bucketNodeId) {
    Validate.notBlank(bucketNodeId, "必须指定node节点的编号");

    this.bucketNodejsRepository.deleteById(bucketNodeId);
  }

  @Override
  public List<BucketNodejs> findByBucketInfo(String bucketInfoId) {
    // A blank bucket id returns null rather than an empty list.
    if (StringUtils.isBlank(bucketInfoId)) {
      return null;
    }
    List<BucketNodejs> results = this.bucketNodejsRepository.findDetailsByBucketInfo(bucketInfoId);
    return results;
  }
}
