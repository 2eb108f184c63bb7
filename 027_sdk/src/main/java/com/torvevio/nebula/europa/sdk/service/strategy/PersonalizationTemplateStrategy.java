package com.torvevio.nebula.europa.sdk.service.strategy;

import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.torvevio.nebula.europa.sdk.vo.PersonalizationTemplateVo;

import org.springframework.core.Ordered;

/**
 * 个性化模板插拔式策略
 */
public interface PersonalizationTemplateStrategy extends Ordered {

	/**
	 * 策略名称
	 * @return
	 */
	public String getName();

	/**
	 * 策略说明
	 * @return
	 */
	public String getDescription();

	/**
	 * 创建时，为该个性化模板提取策略信息
	 * 
	 * @param europaInfo
	 * @param current
	 */
	public void onMappingCreate(EuropaInfoVo europaInfo, PersonalizationTemplateVo current, String accountCode, String tenantCode);

	/**
	 * 更新时，为该个性化模板提取策略信息
	 * 
	 * @param current
	 */
	public void onMappingModify(EuropaInfoVo europaInfo, PersonalizationTemplateVo current, String accountCode, String tenantCode);

	/**
	 * 删除时，为该个性化模板提取策略信息
	 * 
	 * @param current
	 */
	public void onMappingDelete(EuropaInfoVo europaInfo, PersonalizationTemplateVo current, String accountCode, String tenantCode);
	
	/**
	 * 请求当前的用户之下的信息，不建议在这里进行复杂的处理操作
	 * 
	 * @param current
	 */
	public String onRequestByAccount(PersonalizationTemplateVo current, String accountCode, String tenantCode, String requestInfo);
	
	
	/**
	 * 请求当前的信息，不建议在这里进行复杂的处理操作
	 * 
	 * @param current
	 */
	public String onRequest(PersonalizationTemplateVo current, String tenantCode, String requestInfo);

}
