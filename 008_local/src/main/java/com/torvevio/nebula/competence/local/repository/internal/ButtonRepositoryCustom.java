package com.torvevio.nebula.competence.local.repository.internal;

import com.torvevio.nebula.competence.local.dto.ButtonDto;
import com.torvevio.nebula.competence.local.entity.ButtonEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 按钮实体的自定义查询操作仓库定义
 * </p>
 * 
 */
@Repository
public interface ButtonRepositoryCustom {

	/**
	 * 通过 button 对象传递的不同条件，查询数据库中满足条件的按钮信息实体
	 * 
	 * @param pageable
	 *            分页信息
	 * @param button
	 *            按钮查询的条件对象
	 * @return 查询到的满足条件的按钮定义实体的分页数据
	 */
	Page<ButtonEntity> findByConditions(Pageable pageable, ButtonDto button);
}
