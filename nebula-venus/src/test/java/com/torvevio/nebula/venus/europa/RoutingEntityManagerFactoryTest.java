/*
 * Checks the primary JPA factory through Hibernate's own view of it: which entities it maps, which
 * statement inspector and dialect it uses, and, through information_schema of the current
 * database, the column type its schema update produced.
 */
package com.torvevio.nebula.venus.europa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.interceptor.JpaStatementInspector;
import com.torvevio.nebula.europa.database.local.entity.DataSourceEntity;
import com.torvevio.nebula.europa.local.entity.EuropaInfoEntity;
import com.torvevio.nebula.venus.VenusTestBase;

import javax.persistence.EntityManagerFactory;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The program's primary entity-manager factory (015 MultiDataSourceConfiguration): it maps the
 * entity packages that the areas register with @EntityScan, keeps spring.jpa.* (ddl-auto, dialect)
 * and runs the JpaStatementInspector.
 */
class RoutingEntityManagerFactoryTest extends VenusTestBase {

  @Autowired
  private EntityManagerFactory entityManagerFactory;
  @Autowired
  private JdbcTemplate jdbcTemplate;

  @Test
  void primaryFactoryMapsRegisteredPackagesAndKeepsJpaSettings() {
    // unwrap gives the Hibernate session factory behind the JPA factory, where the metamodel,
    // options and dialect can be read.
    SessionFactoryImplementor sessionFactory = entityManagerFactory.unwrap(SessionFactoryImplementor.class);
    for (Class<?> entity : new Class<?>[] {AppDataSource.class, EuropaInfoEntity.class, DataSourceEntity.class}) {
      // Metamodel.entity throws IllegalArgumentException for a class that is not a mapped entity,
      // so the loop fails if any of the three packages is not mapped.
      sessionFactory.getMetamodel().entity(entity);
    }
    // The inspector in the factory options must be a JpaStatementInspector or a subclass of it.
    assertTrue(sessionFactory.getSessionFactoryOptions().getStatementInspector() instanceof JpaStatementInspector);
    // The dialect is compared by exact class name, so a subclass would fail the check.
    assertEquals("org.hibernate.dialect.MySQL57Dialect", sessionFactory.getJdbcServices().getDialect().getClass().getName());
    // ddl-auto=update created the tables, the Oracle column types mapped for MariaDB
    assertEquals("varchar", jdbcTemplate.queryForObject("select data_type from information_schema.columns where table_schema = database()"
        + " and table_name = 'engine_europa_info' and column_name = 'code'", String.class));
  }
}
