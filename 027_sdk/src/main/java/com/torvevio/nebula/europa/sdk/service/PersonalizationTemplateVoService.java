package com.torvevio.nebula.europa.sdk.service;

import com.torvevio.nebula.europa.sdk.vo.PersonalizationTemplateVo;

import java.util.Set;

/**
 * 个性化模板服务接口
 */
public interface PersonalizationTemplateVoService {
	/**
	 * Compile-time constant, so its value is inlined into code that reads it and dependents must
	 * be recompiled after a change. The cache methods below are keyed by tenant code plus Europa
	 * code, and the current user is never passed in.
	 */
	public static final String EUROPAINFO_CODE_NOTIFY = "_EUROPAINFO_CODE_NOTIFY";

	/**
	 * 保存个性化模板
	 * 
	 * @param personalizationTemplateVo
	 */
	public void create(PersonalizationTemplateVo personalizationTemplateVo);

	/**
	 * 更新个性化模板
	 * 
	 * @param personalizationTemplateVo
	 */
	public void update(PersonalizationTemplateVo personalizationTemplateVo);

	/**
	 * 获取当前用户有效的个性化模板
	 * 
	 * @param europaInfoCode
	 * @return
	 */
	public PersonalizationTemplateVo findEffectiveByCurrentUser(String europaInfoCode);

	/**
	 * 获取个性化模板列表
	 * 
	 * @param europaInfoCode
	 * @return
	 */
	public Set<PersonalizationTemplateVo> findDetailsByEuropaInfoCode(String europaInfoCode);

	/**
	 * 根据个性化模板编码获取模板
	 * 
	 * @param code
	 * @return
	 */
	public PersonalizationTemplateVo findDetailsByCode(String code);

	/**
	 * 通知EuropaInfo对应的用户个性化模板缓存刷新
	 * 
	 * @param tenantCode
	 * @param europaInfoCode
	 */
	public void notifyCacheRefresh(String tenantCode, String europaInfoCode);

	/**
	 * 清除个性化模板缓存
	 * 
	 * @param tenantCode
	 * @param europaInfoCode
	 */
	public void clearCache(String tenantCode, String europaInfoCode);
}
