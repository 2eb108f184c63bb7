package com.torvevio.nebula.europa.database.local.repository;

import com.torvevio.nebula.europa.database.local.entity.DatabaseViewParameterEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 数据库视图对应的参数对象持久化接口
 */
@Repository("databaseViewParameterRepository")
public interface DatabaseViewParameterRepository extends JpaRepository<DatabaseViewParameterEntity, String>, JpaSpecificationExecutor<DatabaseViewParameterEntity> {
	/**
	 * 删除指定数据库视图下的所有参数
	 *
	 * @param dataView
	 *            父级视图业务编号
	 */
	@Modifying
	@Query(value = "delete from europa_databaseview_parameter where data_view = :dataView", nativeQuery = true)
	void deleteByDataView(@Param("dataView") String dataView);
}
