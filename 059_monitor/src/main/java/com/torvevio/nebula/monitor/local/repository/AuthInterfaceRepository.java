/*
 * Spring Data JPA repository for AuthInterface entities keyed by String id; it has only the
 * inherited CRUD, paging and Specification queries.
 */
package com.torvevio.nebula.monitor.local.repository;

import com.torvevio.nebula.monitor.local.entity.AuthInterface;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface AuthInterfaceRepository extends JpaRepository<AuthInterface, String>, JpaSpecificationExecutor<AuthInterface> {

}
