/*
 * Checks whether a DataSource is a Druid pool set up for a MySQL driver, and reads a SQL
 * statement's column and parameter metadata without running it. The resolver rewrites ":name"
 * placeholders to "?" with SQLAnalyzeUtils and keeps a map from each position to its name. It then
 * prepares the statement on the caller's connection and reads the driver's result fields to build
 * one DatabaseMetaDataField per column. Last, it uses the JDBC parameter metadata to register each
 * parameter under its recovered name. The resolver casts to Connector/J classes, so the connection
 * must come from that driver.
 */
package com.torvevio.nebula.europa.database.local.service.resolver;

import com.alibaba.druid.pool.DruidDataSource;
import com.torvevio.nebula.europa.database.local.utils.SQLAnalyzeUtils;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaData;
import com.torvevio.nebula.europa.database.sdk.context.matedata.DatabaseMetaDataField;
import com.torvevio.nebula.europa.database.sdk.service.MetaDataResolver;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.mysql.cj.jdbc.result.ResultSetMetaData;
import com.mysql.cj.result.Field;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 针对于Druid连接的Mysql类型解析器<br/>
 * driverClassName: com.mysql.cj.jdbc.Driver 或 com.mysql.jdbc.Driver
 */
@Component("MySQLDruidResolver")
public class MySQLDruidResolver implements MetaDataResolver {

	/**
	 * Matching is exact and case-sensitive, so a null or differently spelled driver name makes
	 * validate return false.
	 */
	private static final String[] DRIVER_CLASS_NAMES = new String[] { "com.mysql.cj.jdbc.Driver",
			"com.mysql.jdbc.Driver" };
	private static final Logger LOGGER = LoggerFactory.getLogger(MySQLDruidResolver.class);

	@Override
	public boolean validate(DataSource dataSource) {
		if (!(dataSource instanceof DruidDataSource)) {
			return false;
		}
		DruidDataSource druidDataSource = (DruidDataSource) dataSource;
		String driverClassName = druidDataSource.getDriverClassName();
		if (StringUtils.equalsAny(driverClassName, DRIVER_CLASS_NAMES)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("all")
	@Override
	public MetaData resolver(Connection currentConnection,String sql) throws SQLException {
		String callableSql = SQLAnalyzeUtils.convertToParameterSQL(sql);
		Map<Integer, String> sqlParametersIndexMapping = SQLAnalyzeUtils.analyzeSQLParametersMapping(sql);
		// try-with-resources closes only the statement; the connection stays open and belongs to
		// the caller.
		try (CallableStatement callableStatement = currentConnection.prepareCall(callableSql)) {
		// The cast requires Connector/J's own metadata type, which exposes getFields with table
		// and original-table names; metadata from another driver throws ClassCastException.
		ResultSetMetaData resultSetMetaData = (ResultSetMetaData) callableStatement.getMetaData();
		int columnCount = resultSetMetaData.getColumnCount();
		DatabaseMetaData databaseMetaData = new DatabaseMetaData("database");
		Field[] fields = resultSetMetaData.getFields();
		// JDBC columns are 1-based and the fields array is 0-based, so column 1 reads fields[0].
		for (int index = 1; index <= columnCount; index++) {
			Field field = fields[index - 1];
			String fieldCnName = field.getColumnLabel();
			String fieldName = field.getName();
			// Validate.notBlank throws NullPointerException on null and IllegalArgumentException
			// on blank, which stops the resolution of every column.
			Validate.notBlank(fieldName, "未获取到元数据列中的字段名称信息");
			String className = resultSetMetaData.getColumnClassName(index);
			Validate.notBlank(className, "未获取到元数据列中的字段类型信息");
			String alias = field.getTableName();
			Validate.notBlank(alias, "未获取到元数据列中的字段数据表/别名信息");
			String tableName = field.getOriginalTableName();
			// The class is loaded only to check that the column maps to a single value; array,
			// Iterable and Map types are rejected, and a class that cannot be loaded is logged and
			// rethrown as IllegalArgumentException.
			try {
				Class<?> currentClass = ClassUtils.getClass(className);
				Validate.isTrue(!currentClass.isArray(), "元数据中的字段不可能为数组");
				Validate.isTrue(!Iterable.class.isAssignableFrom(currentClass), "元数据中的字段不可能为集合");
				Validate.isTrue(!Map.class.isAssignableFrom(currentClass), "元数据中的字段不可能为映射K-V结构");
			} catch (ClassNotFoundException e) {
				LOGGER.error(e.getMessage(), e);
				throw new IllegalArgumentException(e.getMessage(), e);
			}
			DatabaseMetaDataField databaseMetaDataField = new DatabaseMetaDataField();
			databaseMetaDataField.setAlias(alias);
			databaseMetaDataField.setTableName(tableName);
			databaseMetaDataField.setFieldName(fieldName);
			databaseMetaDataField.setFieldCnName(fieldCnName);
			databaseMetaDataField.setJavaClassName(className);
			databaseMetaData.addMetaDataField(databaseMetaDataField);
		}
		// Parameter positions follow the order of "?" in callableSql, which is the order of the
		// ":name" matches, because both helper methods use the same pattern.
		ParameterMetaData parameterMetaData = callableStatement.getParameterMetaData();
		int parameterCount = parameterMetaData.getParameterCount();
		for (int index = 1; index <= parameterCount; index++) {
			String parameterClassName = parameterMetaData.getParameterClassName(index);
			// Lookup is by 1-based position, so a name used twice gets two entries: ":id ... :id"
			// gives 1 to id and 2 to id.
			String parameterName = sqlParametersIndexMapping.get(index);
			databaseMetaData.addParameter(index, parameterName, parameterClassName);
		}
		return databaseMetaData;
		}
	}

}
