/*
 * Registers, edits, enables and looks up gateway tenants, storing each tenant together with its
 * domain mappings and a chosen resource bucket. create and update run the same two checks, first
 * on the tenant fields and then on the domain list. The domain check uses the Node.js and Spring
 * Boot node sets of the stored bucket. Both methods then save the tenant, write its domains, and
 * return a small result built from the server's SSL flag and port. Each write method runs in one
 * transaction, so a failed check rolls back the rows already saved in that call.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.entity.BucketBoot;
import com.torvevio.nebula.gateway.local.entity.BucketInfo;
import com.torvevio.nebula.gateway.local.entity.BucketNodejs;
import com.torvevio.nebula.gateway.local.entity.TenantDomain;
import com.torvevio.nebula.gateway.local.entity.TenantInfo;
import com.torvevio.nebula.gateway.local.repository.BucketInfoRepository;
import com.torvevio.nebula.gateway.local.repository.TenantDomainRepository;
import com.torvevio.nebula.gateway.local.repository.TenantInfoRepository;
import com.torvevio.nebula.gateway.local.service.TenantInfoService;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class TenantInfoServiceImpl implements TenantInfoService {

	@Autowired
	private TenantInfoRepository tenantInfoRepository;
	@Autowired
	private BucketInfoRepository bucketInfoRepository;
	@Autowired
	private TenantDomainRepository tenantDomainRepository;
	/**
	 * Reported back to callers as the gateway port; it is 80 when server.port is not set.
	 */
	@Value("${server.port:80}")
	private int serverPort;
	/**
	 * Picks the scheme written into results: "https" when true, otherwise "http".
	 */
	@Value("${server.ssl.enabled:false}")
	private boolean sslEnable;

	private static final Logger LOGGER = LoggerFactory.getLogger(TenantInfoVoServiceImpl.class);

	@Transactional
	@Override
	public TenantInfoVo create(TenantInfo tenantInfo) {
		Validate.notNull(tenantInfo, "错误的租户信息，请检查!!");
		// Clearing the id makes the later save insert a new tenant rather than overwrite an
		// existing row.
		tenantInfo.setId(null);
		String tenantCode = tenantInfo.getTenantCode();
		Validate.notBlank(tenantCode, "错误的租户业务编号信息，请检查!!");
		// The tenant code must be unused; a count of 1 or more rejects the request before anything
		// is written.
		long exsitCount = tenantInfoRepository.countByTenantCode(tenantCode);
		Validate.isTrue(exsitCount == 0L, "当前的租户编码已经存在，请检查!");
		this.validate(tenantInfo);

		BucketInfo bucketInfo = tenantInfo.getBucketInfo();
		String bucketInfoId = bucketInfo.getId();
		// Reloads the bucket so its node sets come from storage; validate has already rejected an
		// id with no stored bucket, so this result is not null.
		bucketInfo = bucketInfoRepository.findById(bucketInfoId).orElse(null);
		Set<BucketNodejs> bucketNodes = bucketInfo.getBucketNodejss();
		Set<BucketBoot> bucketBoots = bucketInfo.getBucketBoots();

		String tenantName = tenantInfo.getTenantName();

		Date now = new Date();
		tenantInfo.setCreateAccount("admin");
		tenantInfo.setCreateName("超级管理员");
		tenantInfo.setCreateTime(now);
		tenantInfo.setModifyAccount("admin");
		tenantInfo.setModifyName("超级管理员");
		tenantInfo.setModifyTime(now);
		tenantInfo.setPreviousBucketInfo(null);

		// The tenant is saved before its domains are checked; if a later check throws, the
		// transaction rolls this insert back.
		tenantInfoRepository.save(tenantInfo);

		List<TenantDomain> tenantDomains = tenantInfo.getTenantDomains();

		// An empty or null domain list is rejected, so every tenant ends up with at least one
		// domain.
		Validate.isTrue(!CollectionUtils.isEmpty(tenantDomains), "错误的租户域名关联信息，请检查!!");

		this.validate(tenantDomains, bucketNodes, bucketBoots);

		for (TenantDomain tenantDomain : tenantDomains) {
			tenantDomain.setTenantInfo(tenantInfo);
			tenantDomainRepository.save(tenantDomain);
		}

		TenantInfoVo tenantInfoVo = new TenantInfoVo();
		tenantInfoVo.setTenantCode(tenantCode);
		tenantInfoVo.setTenantName(tenantName);
		if (sslEnable) {
			tenantInfoVo.setScheme("https");
		} else {
			tenantInfoVo.setScheme("http");
		}
		tenantInfoVo.setGatewayPort(serverPort);
		return tenantInfoVo;
	}

	/**
	 * Checks required tenant fields and fills defaults in place. expireTime becomes 2099-01-01
	 * when missing, and virtual is always reset to false. Every failure is a runtime exception
	 * from Validate.
	 */
	private void validate(TenantInfo tenantInfo) {

		String channel = tenantInfo.getChannel();
		Validate.notBlank(channel, "租户来源信息必须填写，请检查!!");
		Date expireTime = tenantInfo.getExpireTime();
		if (expireTime == null) {
			try {
				tenantInfo.setExpireTime(DateUtils.parseDate("2099-01-01", "yyyy-MM-dd"));
			} catch (ParseException e) {
				LOGGER.debug(e.getMessage(), e);
				throw new IllegalArgumentException(e);
			}
		}
		BucketInfo bucketInfo = tenantInfo.getBucketInfo();
		Validate.notNull(bucketInfo, "错误的资源桶信息，请选择");
		String bucketInfoId = bucketInfo.getId();
		Validate.notBlank(bucketInfoId, "资源桶信息(bucketInfoId)必须填写，请检查!!");
		// Confirms the referenced bucket exists in storage, not just that an id was supplied.
		bucketInfo = bucketInfoRepository.findById(bucketInfoId).orElse(null);

		Validate.notNull(bucketInfo, "没有找到设定的资源桶信息，请检查!!");

		String remark = tenantInfo.getRemark();
		Validate.notBlank(remark, "错误的租户说明信息，请填写");

		tenantInfo.setVirtual(false);

		Integer weight = tenantInfo.getWeight();
		// Weight must lie in 1..5 inclusive: 1 and 5 pass, while 0 and 6 fail.
		Validate.inclusiveBetween(1L, 5L, weight, "租户权重必须设定，其中5最高，1最低");
		String webKey = tenantInfo.getWebKey();
		Validate.notBlank(webKey, "租户站点信息信息需要填写（一个字符就行），请检查!!");
		String tenantName = tenantInfo.getTenantName();
		Validate.notBlank(tenantName, "当前租户的中文名必须填写，请检查!!");
	}

	/**
	 * Checks each domain entry against the bucket's node sets and against domains already stored.
	 * It also checks for repeats within the same list, so a request cannot pass with two identical
	 * domains.
	 */
	private void validate(List<TenantDomain> tenantDomains, Set<BucketNodejs> bucketNodes,
			Set<BucketBoot> bucketBoots) {

		Set<String> seenDomains = new HashSet<>();
		for (TenantDomain tenantDomain : tenantDomains) {
			Boolean external = tenantDomain.getExternal();
			Validate.notNull(external, "租户关联的服务域名信息中，必须设定其对应的是外部节点（node boot）还是内部节点（spring boot）");

			Integer appType = tenantDomain.getAppType();
			Validate.notNull(appType, "租户服务域名涉及的应用程序类型，必须填写!!");
			// An external entry must match a Node.js node of the bucket, and any other entry must
			// match a Spring Boot node. A match means equal appType: appType 2 passes only if some
			// node in the chosen set also has appType 2.
			if (external) {
				Validate.isTrue(!CollectionUtils.isEmpty(bucketNodes), "当前资源桶没有任何node节点信息，请检查!!");
				long matchedCount = bucketNodes.stream().filter(item -> item.getAppType().intValue() == appType.intValue()).count();
				Validate.isTrue(matchedCount != 0L, "当前资源桶中，并没有指定的应用程序类型（%d）,请检查!!", appType.intValue());
			} else {
				Validate.isTrue(!CollectionUtils.isEmpty(bucketBoots), "当前资源桶没有任何spring boot节点信息，请检查!!");
				long matchedCount = bucketBoots.stream().filter(item -> item.getAppType().intValue() == appType.intValue()).count();
				Validate.isTrue(matchedCount != 0L, "当前资源桶中，并没有指定的应用程序类型（%d）,请检查!!", appType.intValue());
			}

			String domain = tenantDomain.getDomain();
			Validate.notBlank(domain, "必须为指定顶级租户服务的应用程序，设定一个唯一的域名");
			TenantDomain exsitTenantDomain = tenantDomainRepository.findByDomain(domain);
			Validate.isTrue(exsitTenantDomain == null, "必须为指定顶级租户服务的应用程序，设定一个唯一的域名（目前域名：%s 不唯一）", domain);
			// HashSet.add returns false for a repeat. Given ["a.test", "a.test"], the second entry
			// fails even though neither is stored yet.
			Validate.isTrue(seenDomains.add(domain), "必须为指定顶级租户服务的应用程序，设定一个唯一的域名（目前域名：%s 不唯一）", domain);
		}
	}

	@Transactional
	@Override
	public TenantInfoVo update(TenantInfo tenantInfo) {
		Validate.notNull(tenantInfo, "错误的租户信息，请检查!!");
		String id = tenantInfo.getId();
		Validate.notNull(id, "未发现指定修改租户信息的id信息，请检查!!");
		TenantInfo currentTenantInfo = tenantInfoRepository.findById(id).orElse(null);
		Validate.notNull(currentTenantInfo, "未发现指定修改租户信息的信息，请检查!!");

		String tenantCode = tenantInfo.getTenantCode();
		Validate.notBlank(tenantCode, "错误的租户业务编号信息，请检查!!");

		// Runs the same field checks as create, including the expireTime default and virtual reset
		// on the incoming object. The tenant code is not checked for uniqueness here; it is only
		// required to be non-blank.
		this.validate(tenantInfo);

		BucketInfo bucketInfo = tenantInfo.getBucketInfo();
		String bucketInfoId = bucketInfo.getId();
		BucketInfo currentBucketInfo = bucketInfoRepository.findById(bucketInfoId).orElse(null);
		Set<BucketNodejs> bucketNodes = currentBucketInfo.getBucketNodejss();
		Set<BucketBoot> bucketBoots = currentBucketInfo.getBucketBoots();

		String tenantName = tenantInfo.getTenantName();

		// Only these fields are copied onto the stored tenant, and the tenant code is not among
		// them. The code appears only in the returned result.
		currentTenantInfo.setBucketInfo(bucketInfo);
		currentTenantInfo.setChannel(tenantInfo.getChannel());
		currentTenantInfo.setExpireTime(tenantInfo.getExpireTime());
		currentTenantInfo.setRemark(tenantInfo.getRemark());
		currentTenantInfo.setTenantName(tenantName);
		currentTenantInfo.setWebKey(tenantInfo.getWebKey());
		currentTenantInfo.setWeight(tenantInfo.getWeight());
		Date now = new Date();
		currentTenantInfo.setModifyAccount("admin");
		currentTenantInfo.setModifyTime(now);
		
		tenantInfoRepository.save(currentTenantInfo);
		
		// The tenant's stored domains are deleted and flushed before validation, so the uniqueness
		// lookup in validate runs after that delete has reached the database.
		tenantDomainRepository.deleteByTenantInfo(id);
		tenantDomainRepository.flush();

		List<TenantDomain> tenantDomains = tenantInfo.getTenantDomains();
		// If this check or the domain validation fails, the transaction rolls back both the tenant
		// save and the domain delete above.
		Validate.isTrue(!CollectionUtils.isEmpty(tenantDomains), "错误的租户域名关联信息，请检查!!");
		this.validate(tenantDomains, bucketNodes, bucketBoots);
		for (TenantDomain tenantDomain : tenantDomains) {
			// Each domain is linked to the incoming tenant object, which carries the same id that
			// was looked up.
			tenantDomain.setTenantInfo(tenantInfo);
			tenantDomainRepository.save(tenantDomain);
		}

		TenantInfoVo tenantInfoVo = new TenantInfoVo();
		tenantInfoVo.setTenantCode(tenantCode);
		tenantInfoVo.setTenantName(tenantName);
		if (sslEnable) {
			tenantInfoVo.setScheme("https");
		} else {
			tenantInfoVo.setScheme("http");
		}
		tenantInfoVo.setGatewayPort(serverPort);
		return tenantInfoVo;
	}

	@Transactional
	@Override
	public void enable(String id) {
		Validate.notBlank(id, "必须传入指定的租户技术编号id");
		TenantInfo currentTenantInfo = tenantInfoRepository.findById(id).orElse(null);
		Validate.notNull(currentTenantInfo, "未找到指定的租户信息，请检查!!");
		// Sets the state flag to true on the stored tenant; disable below does the same with
		// false. An unknown id fails before any write.
		currentTenantInfo.setState(true);
		tenantInfoRepository.save(currentTenantInfo);
	}

	@Transactional
	@Override
	public void disable(String id) {
		Validate.notBlank(id, "必须传入指定的租户技术编号id");
		TenantInfo currentTenantInfo = tenantInfoRepository.findById(id).orElse(null);
		Validate.notNull(currentTenantInfo, "未找到指定的租户信息，请检查!!");
		currentTenantInfo.setState(false);
		tenantInfoRepository.save(currentTenantInfo);
	}

	@Override
	public List<TenantInfo> findAll() {
		return tenantInfoRepository.findAll();
	}

	@Override
	public TenantInfo findDetailsByTenantCode(String tenantCode) {
		// A null or blank code returns null without querying; an unknown code returns whatever the
		// repository query gives.
		if (StringUtils.isBlank(tenantCode)) {
			return null;
		}
		TenantInfo tenantInfo = tenantInfoRepository.findDetailsByTenantCode(tenantCode);
		return tenantInfo;
	}
}
