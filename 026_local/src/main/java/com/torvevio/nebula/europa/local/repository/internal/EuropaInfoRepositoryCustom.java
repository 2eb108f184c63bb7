package com.torvevio.nebula.europa.local.repository.internal;

import com.torvevio.nebula.europa.local.entity.EuropaInfoEntity;
import com.torvevio.nebula.europa.sdk.dto.EuropaInfoDto;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 数据视图基本信息的分页查询
 */
public interface EuropaInfoRepositoryCustom {

	/**
	 * 按条件（租户、业务编号、中文名）分页查询数据视图
	 *
	 * @param pageable   分页信息
	 * @param europaInfo 查询条件
	 * @return 分页结果
	 */
	Page<EuropaInfoEntity> findByConditions(Pageable pageable, EuropaInfoDto europaInfo);

	/**
	 * 分页查询指定租户的数据视图
	 *
	 * @param tenantCode 租户编号
	 * @param pageable   分页信息
	 * @return 分页结果
	 */
	Page<EuropaInfoEntity> findByConditions(String tenantCode, Pageable pageable);
}
