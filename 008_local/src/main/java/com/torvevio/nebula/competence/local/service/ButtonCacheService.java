package com.torvevio.nebula.competence.local.service;

import com.torvevio.nebula.competence.sdk.vo.ButtonVo;

import java.util.List;

/**
 * Buttons are cached per application code. notifyCacheClear only publishes the code on a Redisson
 * topic, while clearCache empties this node's own map.
 */
public interface ButtonCacheService {
	
	/**
	 * 通知指定应用编号的按钮信息，重新刷新缓存
	 * 
	 * @param appCode
	 */
	public void notifyCacheClear(String appCode);
	
	/**
	 * 清空指定应用编号中有关于按钮的缓存信息
	 * 
	 * @param appCode
	 */
	public void clearCache(String appCode);
	
	/**
	 * 查询分配了指定权限编号的按钮信息集合
	 * 
	 * @param competenceCode
	 * @return
	 */
	public List<ButtonVo> findByCompetenceCode(String competenceCode);
	
}
