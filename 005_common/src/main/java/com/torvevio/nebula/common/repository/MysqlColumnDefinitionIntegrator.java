package com.torvevio.nebula.common.repository;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.hibernate.boot.Metadata;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;

/**
 * The entities declare some columns with the Oracle types VARCHAR2 and NUMBER. On a MySQL-family
 * database the schema tool gets the MySQL types VARCHAR and DECIMAL for them instead; other column
 * definitions (DATE included) are kept.
 */
public class MysqlColumnDefinitionIntegrator implements Integrator {

  private static final Pattern ORACLE_VARCHAR = Pattern.compile("(?i)\\bVARCHAR2\\b");

  private static final Pattern ORACLE_NUMBER = Pattern.compile("(?i)\\bNUMBER\\b");

  @Override
  public void integrate(Metadata metadata, SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
    if (!(sessionFactory.getJdbcServices().getDialect() instanceof MySQLDialect)) {
      return;
    }
    for (Table table : metadata.collectTableMappings()) {
      Iterator<?> columns = table.getColumnIterator();
      while (columns.hasNext()) {
        Column column = (Column) columns.next();
        if (column.getSqlType() != null) {
          String sqlType = ORACLE_VARCHAR.matcher(column.getSqlType()).replaceAll("VARCHAR");
          column.setSqlType(ORACLE_NUMBER.matcher(sqlType).replaceAll("DECIMAL"));
        }
      }
    }
  }

  @Override
  public void disintegrate(SessionFactoryImplementor sessionFactory, SessionFactoryServiceRegistry serviceRegistry) {
  }
}
