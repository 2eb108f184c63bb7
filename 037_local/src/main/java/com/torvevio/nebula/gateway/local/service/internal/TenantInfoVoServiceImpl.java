/*
 * Caches the tenants of the gateway named by gateway.code as TenantInfoVo objects keyed by tenant
 * code, plus a separate set of disabled tenant codes. refresh() reloads from both repositories and
 * rebuilds the map under LOCK_OBJECT while isRefreshing is set. The lookup methods wait on that
 * same lock until the flag drops, so they do not read a half-built map. Port and scheme on every
 * cached tenant come from the SSL setting: serverPort with https when SSL is on, httpPort with
 * http otherwise. setEnable and setDisable only touch the disabled set, which validateStatus and
 * findByState read.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.torvevio.nebula.gateway.local.entity.GatewayInfo;
import com.torvevio.nebula.gateway.local.entity.TenantDomain;
import com.torvevio.nebula.gateway.local.entity.TenantInfo;
import com.torvevio.nebula.gateway.local.repository.GatewayInfoRepository;
import com.torvevio.nebula.gateway.local.repository.TenantInfoRepository;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoVoService;
import com.torvevio.nebula.gateway.sdk.vo.TenantDomainVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;

public class TenantInfoVoServiceImpl implements TenantInfoVoService {

	private final static Logger log = LoggerFactory.getLogger(TenantInfoVoServiceImpl.class);

	/**
	 * Volatile so readers can check it without the lock. They wait on LOCK_OBJECT when it is
	 * set.
	 */
	private volatile boolean isRefreshing = false;

	/**
	 * Scopes every repository query in this class, so only this gateway's tenants are cached.
	 */
	@Value("${gateway.code}")
	private String gatewayCode;

	/**
	 * Port given to tenants when SSL is off (default 8081); serverPort below (default 80) is used
	 * when SSL is on.
	 */
	@Value("${server.http.port:8081}")
	private int httpPort;
	@Value("${server.port:80}")
	private int serverPort;
	@Value("${server.ssl.enabled:false}")
	private boolean sslEnable;

	@Autowired
	private TenantInfoRepository tenantInfoRepository;
	@Autowired
	private GatewayInfoRepository gatewayInfoRepository;

	/**
	 * Keyed by tenant code; cleared and rebuilt as a whole on each refresh.
	 */
	private Map<String, TenantInfoVo> tenantMapping = Maps.newConcurrentMap();

	/**
	 * refresh only adds to this set and never removes from it, so only setEnable takes a tenant
	 * out.
	 */
	private Set<String> tenantDisableSet = Sets.newConcurrentHashSet();

	/**
	 * Reloads the whole cache, not just this tenant, and only if the tenant exists for this
	 * gateway; an unknown code does nothing.
	 */
	public void refresh(String tenantCode) {
		TenantInfo tenantInfo = this.tenantInfoRepository.findByGatewayCodeAndTenantCode(gatewayCode, tenantCode);
		if (tenantInfo == null) {
			// 如果没有找到，则不做任何的刷新处理
			return;
		}
		this.refresh();
	}

	@Override
	public void refresh() {
		// Several rows may share one tenant code; the loop below merges them.
		Set<TenantInfo> tenantInfos = this.tenantInfoRepository.findDetailsByGatewayCode(this.gatewayCode);
		if (CollectionUtils.isEmpty(tenantInfos)) {
			this.tenantMapping.clear();
			return;
		}

		// Without a gateway record the current cache is kept unchanged.
		GatewayInfo gatewayInfo = this.gatewayInfoRepository.findByGatewayCode(this.gatewayCode);
		if (gatewayInfo == null) {
			return;
		}

		// The flag is set before the map is cleared and stays set for the whole rebuild, so a
		// reader that sees it blocks until the finally block notifies.
		synchronized (LOCK_OBJECT) {
			this.isRefreshing = true;
			this.tenantMapping.clear();
			try {

				log.info("tenant cache refreshing......");
				// 遍历租户，如果租户编号相同，则陆续进行租户信息的添加
				for (TenantInfo tenantInfoItem : tenantInfos) {
					String cTenantCode = tenantInfoItem.getTenantCode();
					// A later row with the same code only appends its domains, so name, state and
					// port come from the first row. E.g. rows A(d1) and A(d2) give one entry with
					// domains [d1, d2].
					TenantInfoVo cTenantInfo = this.tenantMapping.get(cTenantCode);
					List<TenantDomainVo> tenantDomainVos;
					if (cTenantInfo == null) {
						cTenantInfo = new TenantInfoVo();
						cTenantInfo.setTenantCode(tenantInfoItem.getTenantCode());
						cTenantInfo.setTenantName(tenantInfoItem.getTenantName());
						if (this.sslEnable) {
							cTenantInfo.setGatewayPort(this.serverPort);
							cTenantInfo.setScheme("https");
						} else {
							cTenantInfo.setGatewayPort(this.httpPort);
							cTenantInfo.setScheme("http");
						}

						tenantDomainVos = Lists.newArrayList();
						cTenantInfo.setTenantDomains(tenantDomainVos);
						// A disabled row marks the tenant; an enabled row does not clear an
						// earlier mark.
						if (!tenantInfoItem.getState()) {
							this.setDisable(tenantInfoItem.getTenantCode());
						}

						this.tenantMapping.put(tenantInfoItem.getTenantCode(), cTenantInfo);
					} else {
						tenantDomainVos = cTenantInfo.getTenantDomains();
					}

					// A null or empty domain list adds nothing to the entry.
					List<TenantDomain> tenantDomains = tenantInfoItem.getTenantDomains();
					if (!CollectionUtils.isEmpty(tenantDomains)) {
						for (TenantDomain tenantDomain : tenantDomains) {
							TenantDomainVo tenantDomainVo = new TenantDomainVo();
							tenantDomainVo.setAppType(tenantDomain.getAppType());
							tenantDomainVo.setDomain(tenantDomain.getDomain());
							tenantDomainVo.setExternal(tenantDomain.getExternal());
							tenantDomainVos.add(tenantDomainVo);
						}
					}
				}
			} finally {
				// In finally so a failing rebuild still wakes the waiting readers, which would
				// otherwise wait forever.
				this.isRefreshing = false;
				LOCK_OBJECT.notifyAll();
			}

		}
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	@Override
	public TenantInfoVo findByTenantCode(String tenantCode) {
		if (StringUtils.isBlank(tenantCode)) {
			return null;
		}
		// Cheap volatile read first; the caller only blocks while a refresh is in progress.
		if (isRefreshing()) {
			synchronized (LOCK_OBJECT) {
				// Re-checks the flag after each wakeup, which also covers spurious wakeups.
				while (isRefreshing()) {
					try {
						LOCK_OBJECT.wait();
					} catch (InterruptedException e) {
						// Keeps the interrupt status and returns null instead of reading the map.
						Thread.currentThread().interrupt();
						log.error(e.getMessage(), e);
						return null;
					}
				}
			}
		}

		// Reading under the lock means a refresh that starts after the check above still finishes
		// before this get.
		synchronized (LOCK_OBJECT) {
			return this.tenantMapping.get(tenantCode);
		}
	}

	/**
	 * Returns null for a null status; otherwise waits out a refresh the same way as
	 * findByTenantCode.
	 */
	public List<TenantInfoVo> findByState(Integer status) {
		if (status == null) {
			return null;
		}
		if (isRefreshing()) {
			synchronized (LOCK_OBJECT) {
				while (isRefreshing()) {
					try {
						LOCK_OBJECT.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						log.error(e.getMessage(), e);
						return null;
					}
				}
			}
		}

		List<TenantInfoVo> results = Lists.newArrayList();
		// The whole scan holds the lock, so a refresh cannot clear the map partway through.
		synchronized (LOCK_OBJECT) {
		for (Map.Entry<String, TenantInfoVo> tenentInfoMappings : this.tenantMapping.entrySet()) {
			String tenantCode = tenentInfoMappings.getKey();
			TenantInfoVo currentTenantInfo = tenentInfoMappings.getValue();
			if(this.validateStatus(tenantCode)) {
				results.add(currentTenantInfo);
			}
		}
		}
		return results;
	}

	/**
	 * Blank codes are ignored, so they are never put into or taken out of the set.
	 */
	public void setDisable(String tenantCode) {
		if (StringUtils.isBlank(tenantCode)) {
			return;
		}

		this.tenantDisableSet.add(tenantCode);
	}

	public void setEnable(String tenantCode) {
		if (StringUtils.isBlank(tenantCode)) {
			return;
		}

		this.tenantDisableSet.remove(tenantCode);
	}

	@Override
	public Boolean validateStatus(String tenantCode) {
		// Throws on a blank code; any other code not marked disabled, even one not in the cache,
		// counts as enabled.
		Validate.notBlank(tenantCode, "进行状态判断时，必须指定租户的业务编号!!");
		return !this.tenantDisableSet.contains(tenantCode);
	}

}
