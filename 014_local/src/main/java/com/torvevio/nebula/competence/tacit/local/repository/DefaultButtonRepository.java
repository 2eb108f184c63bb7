package com.torvevio.nebula.competence.tacit.local.repository;

import com.torvevio.nebula.competence.tacit.local.entity.DefaultButtonEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 菜单按钮统一 Repository 类
 * 
 */
@Repository
public interface DefaultButtonRepository extends JpaRepository<DefaultButtonEntity,String>, JpaSpecificationExecutor<DefaultButtonEntity> {
	/**
	 * 根据按钮的业务编码，找到对应的按钮的详细数据
	 */
	public DefaultButtonEntity findByButtonCode(String buttonCode);
}
