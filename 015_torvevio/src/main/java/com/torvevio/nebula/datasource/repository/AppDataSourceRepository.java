/*
 * Spring Data JPA access to AppDataSource records keyed by a String id, with JPQL lookups by
 * application code and by the tstatus flag. Inherited methods such as save, delete and findAll
 * cover the writes, and the specification executor allows criteria queries.
 */
package com.torvevio.nebula.datasource.repository;

import com.torvevio.nebula.datasource.entity.AppDataSource;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The explicit bean name lets other beans pick this repository by qualifier. findByCode returns a
 * single entity, so an application code is expected to match at most one row.
 */
@Repository("_AppDataSourceRepository")
public interface AppDataSourceRepository extends JpaRepository<AppDataSource, String>, JpaSpecificationExecutor<AppDataSource> {

	/**
	 * 根据租户编码查询数据源信息
	 * 
	 * @param appCode
	 *            租户编码
	 * @return 如果数据源存在，则返回该数据源信息，否则返回 null
	 */
	@Query("select distinct appDataSource from AppDataSource appDataSource where appDataSource.appCode=:code ")
	public AppDataSource findByCode(@Param("code") String appCode);

	/**
	 * 根据是否启用获取数据源信息
	 * 
	 * @param tstatus
	 *            是否启用标识
	 * @return 符合条件的数据源信息集合
	 */
	@Query("select appDataSource from AppDataSource appDataSource  where appDataSource.tstatus=:tstatus ")
	public List<AppDataSource> findByTstatus(@Param("tstatus") Integer tstatus);

	/**
	 * 根据是否启用获取应用编码
	 * 
	 * @param tstatus
	 *            是否启用标识
	 * @return 符合条件的应用编码集合
	 */
	@Query("select appDataSource.appCode from AppDataSource appDataSource  where appDataSource.tstatus=:tstatus ")
	public List<String> findAppCodeByTstatus(@Param("tstatus") Integer tstatus);
}
