/*
 * Spring Data JPA repository for InterfaceMonitorMapping rows, combined with the
 * InterfaceMonitorMappingRepositoryCustom fragment so that custom methods and generated ones share
 * one bean.
 */
package com.torvevio.nebula.gateway.local.repository;

import com.torvevio.nebula.gateway.local.entity.InterfaceMonitorMapping;
import com.torvevio.nebula.gateway.local.repository.internal.InterfaceMonitorMappingRepositoryCustom;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 主要用于对interface_monitor_mapping表数据进行数据库基础操作
 */
@Repository(value = "_InterfaceMonitorMappingRepository")
public interface InterfaceMonitorMappingRepository extends InterfaceMonitorMappingRepositoryCustom,JpaRepository<InterfaceMonitorMapping, String>, JpaSpecificationExecutor<InterfaceMonitorMapping> {

	/**
	 * Returns null when no mapping has this source domain; because the return type is a single
	 * entity, several matches make the query fail instead of picking one.
	 */
	@Query("from InterfaceMonitorMapping i where i.sourceDomain = :sourceDomain")
	InterfaceMonitorMapping findBySourceDomain(@Param(value = "sourceDomain") String sourceDomain);
}
