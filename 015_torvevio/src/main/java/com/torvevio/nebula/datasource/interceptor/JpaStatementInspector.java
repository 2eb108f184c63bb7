/*
 * Lets registered repository interceptor strategies rewrite each SQL string Hibernate is about to
 * prepare. inspect finds all NebulaRepositoryInterceptorStrategy beans through the statically
 * stored Spring context and gets the current connection from the AppDataSourceRepositoryCustom
 * bean. It then hands off to doInspect, which works out the database type from the connection
 * metadata, parses the SQL once, and passes it through the strategies in ascending sort() order.
 * Each step that cannot complete returns the SQL unchanged.
 */
package com.torvevio.nebula.datasource.interceptor;

import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.statement.SQLDeleteStatement;
import com.alibaba.druid.sql.ast.statement.SQLInsertStatement;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;
import com.alibaba.druid.sql.ast.statement.SQLUpdateStatement;
import com.torvevio.nebula.common.enums.DatabaseType;
import com.torvevio.nebula.common.repository.interceptor.NebulaRepositoryInterceptorStrategy;
import com.torvevio.nebula.common.repository.interceptor.SqlCommandType;
import com.torvevio.nebula.common.util.SqlUtils;
import com.torvevio.nebula.datasource.repository.internal.AppDataSourceRepositoryCustom;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.resource.jdbc.spi.StatementInspector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 对 Hibernate JPA 的拦截器，以实现对 Repository 的拦截处理
 *
 */
@Component
public class JpaStatementInspector implements StatementInspector, ApplicationContextAware {
    private static final long serialVersionUID = -7394345949615916059L;
    /**
     * Static and volatile, so every instance of this class, including ones not created by Spring,
     * reads the context stored by setApplicationContext; it stays null until then.
     */
    private static volatile ApplicationContext applicationContext = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(JpaStatementInspector.class);

    @Override
    public String inspect(String sql) {
        if (applicationContext == null) {
            return sql;
        }
        Map<String, NebulaRepositoryInterceptorStrategy> interceptorStrategyMapping = applicationContext.getBeansOfType(NebulaRepositoryInterceptorStrategy.class);
        if (CollectionUtils.isEmpty(interceptorStrategyMapping)) {
            return sql;
        }
        Collection<NebulaRepositoryInterceptorStrategy> repositoryInterceptorStrategies = interceptorStrategyMapping.values();

        AppDataSourceRepositoryCustom appDataSourceRepository = null;
        // Runtime failures, such as a missing repository bean or a failed connection lookup, are
        // logged only at debug level, and the original SQL is returned.
        try {
            appDataSourceRepository = applicationContext.getBean(AppDataSourceRepositoryCustom.class);
            Connection currentConnection = appDataSourceRepository.findCurrentConnection();
            return doInspect(currentConnection, sql, repositoryInterceptorStrategies);
        } catch (RuntimeException e) {
            LOGGER.debug(e.getMessage());
        }

        return sql;
    }

    private String doInspect(Connection currentConnection, String sql, Collection<NebulaRepositoryInterceptorStrategy> repositoryInterceptorStrategies) {
        DatabaseType databaseType = null;
        try {
            String databaseProduectName = currentConnection.getMetaData().getDatabaseProductName();
            // The product name is upper-cased before the DatabaseType lookup; a null result leaves
            // the SQL untouched.
            String upperDatabaseProductName = databaseProduectName.toUpperCase();
            databaseType = DatabaseType.valueOfByDesc(upperDatabaseProductName);
            if (databaseType == null) {
                return sql;
            }
        } catch (SQLException e) {
            LOGGER.error(e.getMessage(), e);
            return sql;
        }
        //解析得到的 Statement 是当前 SQL 类，每个拦截器都使用这一个类进行判断操作
        SQLStatement sqlStatement = null;
        try {
            // The SQL is parsed once with the matched type's description; on a syntax error, the
            // original SQL is returned and no strategy runs.
            sqlStatement = SqlUtils.parser(sql, databaseType.getDesc());
        } catch (SQLSyntaxErrorException e) {
            LOGGER.error(e.getMessage(), e);
            return sql;
        }

        // Strategies run in ascending sort() order, and each receives the SQL the previous one
        // returned; for example, sort values 2, 1 and 5 run as 1, 2, 5.
        List<NebulaRepositoryInterceptorStrategy> sortedNebulaRepositoryInterceptorStrategies = repositoryInterceptorStrategies.stream().sorted((source, target) -> source.sort() - target.sort()).collect(Collectors.toList());
        for (NebulaRepositoryInterceptorStrategy repositoryInterceptorStrategy : sortedNebulaRepositoryInterceptorStrategies) {
            // The command type comes from the single parse and is not re-derived after a strategy
            // rewrites the SQL; any other statement kind returns on the first pass, before any
            // strategy runs.
            if (sqlStatement instanceof SQLDeleteStatement) {
                sql = repositoryInterceptorStrategy.intercept(SqlCommandType.DELETE, sql, currentConnection);
            } else if (sqlStatement instanceof SQLInsertStatement) {
                sql = repositoryInterceptorStrategy.intercept(SqlCommandType.INSERT, sql, currentConnection);
            } else if (sqlStatement instanceof SQLUpdateStatement) {
                sql = repositoryInterceptorStrategy.intercept(SqlCommandType.UPDATE, sql, currentConnection);
            } else if (sqlStatement instanceof SQLSelectStatement) {
                sql = repositoryInterceptorStrategy.intercept(SqlCommandType.SELECT, sql, currentConnection);
            } else {
                return sql;
            }
        }

        return sql;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        JpaStatementInspector.applicationContext = applicationContext;
    }

}
