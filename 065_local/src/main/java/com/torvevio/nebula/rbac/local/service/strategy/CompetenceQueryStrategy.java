package com.torvevio.nebula.rbac.local.service.strategy;

import com.torvevio.nebula.rbac.sdk.vo.ButtonVo;
import com.torvevio.nebula.rbac.sdk.vo.CompetenceVo;

public interface CompetenceQueryStrategy {
	
	/**
	 * 执行菜单/功能的筛选
	 * 
	 * @param competence
	 * @return
	 */
	CompetenceVo filterCompetence(CompetenceVo competence);

	/**
	 * 执行按钮的筛选
	 * 
	 * @param button
	 * @return
	 */
	ButtonVo filterButton(ButtonVo button);
}
