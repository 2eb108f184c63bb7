/*
 * Account-based personalization strategy. It keeps each template's comma-separated account list in
 * one Redisson map named by MAPPING_KEY, under the key "tenantCode|templateCode". The create and
 * modify hooks both overwrite the entry with mappingValue, and delete removes it. The request
 * hooks read it back: onRequestByAccount returns the list only when the given account is in it,
 * while onRequest returns it whatever the account. Because entries live in Redis, they persist
 * beyond this object.
 */
package com.torvevio.nebula.europa.local.service.strategy;

import com.torvevio.nebula.europa.sdk.service.strategy.PersonalizationTemplateStrategy;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.torvevio.nebula.europa.sdk.vo.PersonalizationTemplateVo;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RMap;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按账号匹配的个性化模板维度（维度名“account”）：维度值是以逗号分隔的账号，当前用户的账号在其中时该个性化模板生效。
 * 各个性化模板的维度值按“租户编号|模板业务编号”保存在Redis中
 */
@Component("AccountPersonalizationTemplateStrategy")
public class AccountPersonalizationTemplateStrategy implements PersonalizationTemplateStrategy {

	public static final String NAME = "account";

	private static final String MAPPING_KEY = "_EUROPA_PERSONALIZATION_TEMPLATE_ACCOUNTS";

	@Autowired
	private RedissonClient redissonClient;

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "按账号匹配（多个账号以逗号分隔）";
	}

	@Override
	public void onMappingCreate(EuropaInfoVo europaInfo, PersonalizationTemplateVo current, String mappingKey, String mappingValue) {
		// The write hooks build the key from current.getTenantCode(), while the request hooks take
		// tenantCode as a parameter. The two must agree for a lookup to find the entry. mappingKey
		// is not used.
		this.mapping().put(this.key(current.getTenantCode(), current), mappingValue);
	}

	@Override
	public void onMappingModify(EuropaInfoVo europaInfo, PersonalizationTemplateVo current, String mappingKey, String mappingValue) {
		this.mapping().put(this.key(current.getTenantCode(), current), mappingValue);
	}

	@Override
	public void onMappingDelete(EuropaInfoVo europaInfo, PersonalizationTemplateVo current, String mappingKey, String mappingValue) {
		this.mapping().remove(this.key(current.getTenantCode(), current));
	}

	@Override
	public String onRequestByAccount(PersonalizationTemplateVo current, String accountCode, String tenantCode, String requestInfo) {
		String accounts = this.mapping().get(this.key(tenantCode, current));
		// A missing entry or a blank account returns null before any splitting happens.
		if (StringUtils.isAnyBlank(accounts, accountCode)) {
			return null;
		}
		// Example: the stored list "a1, a2 ,a3" splits on commas and is trimmed to a1, a2 and a3.
		// For accountCode "a2" the whole stored string is returned. "A2" does not match, because
		// the comparison is case-sensitive. Empty pieces such as those in "a1,,a2" are dropped by
		// split.
		boolean matched = Arrays.stream(StringUtils.split(accounts, ",")).map(StringUtils::trim).anyMatch(item -> StringUtils.equals(item, accountCode));
		return matched ? accounts : null;
	}

	@Override
	public String onRequest(PersonalizationTemplateVo current, String tenantCode, String requestInfo) {
		return this.mapping().get(this.key(tenantCode, current));
	}

	private RMap<String, String> mapping() {
		// Looks the map handle up by name on each call; the data itself stays in Redis.
		return this.redissonClient.getMap(MAPPING_KEY);
	}

	private String key(String tenantCode, PersonalizationTemplateVo current) {
		// Example: tenant "t1" and code "c9" give "t1|c9". StringUtils.join turns null parts into
		// empty text, so a null tenant gives "|c9".
		return StringUtils.join(tenantCode, "|", current.getCode());
	}
}
