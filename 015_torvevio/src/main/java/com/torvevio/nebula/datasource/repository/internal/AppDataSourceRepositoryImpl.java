/*
 * Hands out the raw JDBC connection behind the JPA persistence context by unwrapping the
 * EntityManager to Hibernate's session implementation.
 */
package com.torvevio.nebula.datasource.repository.internal;

import java.sql.Connection;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.internal.SessionImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 数据源自定义Repository实现类
 * 
 */
@Repository
public class AppDataSourceRepositoryImpl implements AppDataSourceRepositoryCustom {

	@Autowired
	@PersistenceContext
	private EntityManager entityManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torvevio.nebula.datasource.repository.internal.
	 * AppDataSourceRepositoryCustom#findCurrentConnection()
	 */
	@Override
	public Connection findCurrentConnection() {
		// getDelegate yields the Hibernate Session beneath the injected EntityManager, and the
		// further cast to the internal SessionImpl is what exposes connection().
		Session session = (Session) this.entityManager.getDelegate();
		SessionImpl sessionImpl = (SessionImpl) session;
		Connection conn = sessionImpl.connection();
		return conn;
	}

}
