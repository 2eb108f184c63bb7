/*
 * Validates an Oracle connection description, test-opens a thin-driver JDBC connection with it,
 * and builds a pooled Druid data source from it. validate() checks the required fields and then
 * calls checkConnection(). Both checkConnection() and buildDataSource() decode the stored password
 * and share one URL builder. Unlike the MySQL strategy, it sets no tenant default and puts no
 * extra URL parameters into the URL.
 */
package com.torvevio.nebula.europa.database.local.validate;

import com.alibaba.druid.pool.DruidDataSource;
import com.torvevio.nebula.europa.database.sdk.strategy.DataSourceValidateAndBuildStrategy;
import com.torvevio.nebula.europa.database.sdk.vo.DataSourceVo;
import com.torvevio.nebula.security.sdk.password.Aes2PasswordEncoder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OracleDataSourceValidateAndBuildStrategy implements DataSourceValidateAndBuildStrategy {

	@Autowired
	private Aes2PasswordEncoder passwordEncoder;

	private static final String MESS_ORACLE = "oracle";
	private static final String MESS_ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";

	private static final Logger LOGGER = LoggerFactory.getLogger(OracleDataSourceValidateAndBuildStrategy.class);

	@Override
	public String database() {
		return MESS_ORACLE;
	}

	@Override
	public String databaseDesc() {
		return "Oracle数据库";
	}

	@Override
	public boolean matched(DataSourceVo dataSource) {
		String type = dataSource.getType();
		// Matching ignores case, so "Oracle" and "ORACLE" both select this strategy.
		return StringUtils.equalsIgnoreCase(type, MESS_ORACLE);
	}

	@Override
	public void validate(DataSourceVo dataSource) {
		String address = dataSource.getAddress();
		Validate.notBlank(address, "进行操作时，必须传入数据库连接地址（IP或者域名都可）");
		String dbName = dataSource.getDbName();
		Validate.notBlank(dbName, "进行操作时，必须传入连接的数据库名");

		Integer port = dataSource.getPort();
		Validate.notNull(port, "数据库连接端口必须填写!!");

		String urlParams = dataSource.getUrlParams();
		// URL parameters are only normalised to "" here; the URL builder below does not read them.
		if (StringUtils.isBlank(urlParams)) {
			dataSource.setUrlParams("");
		}
		String username = dataSource.getUserName();
		Validate.notBlank(username, "操作时，必须传入数据库用户名");

		String type = dataSource.getType();
		Validate.notBlank(type, "操作时，必须传入数据库类型（目前只支持Mysql）");

		// 验证数据库连接
		this.checkConnection(dataSource);
	}

	@Override
	public void checkConnection(DataSourceVo dataSource) {
		try {
			Class.forName(MESS_ORACLE_DRIVER);
		} catch (ClassNotFoundException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException(e);
		}

		String username = dataSource.getUserName();
		String password = dataSource.getPassword();
		// The encoded password is decoded before it is passed to DriverManager.
		password = passwordEncoder.decode(dataSource.getPassword());
		String url = buildUrlFromDataSource(dataSource);
		// Opening and immediately closing the connection is the test. An SQLException is rethrown
		// as IllegalArgumentException so validate() fails with it.
		try (Connection conn = DriverManager.getConnection(url, username, password);) {
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private String buildUrlFromDataSource(DataSourceVo dataSource) {
		return String.format("jdbc:oracle:thin:@%s:%d:%s", dataSource.getAddress(), dataSource.getPort(),
				dataSource.getDbName());
	}

	@Override
	public DruidDataSource buildDataSource(DataSourceVo databaseSourceVo) {
		DruidDataSource dataSource = new DruidDataSource();
		dataSource.setDriverClassName(MESS_ORACLE_DRIVER);
		dataSource.setPoolPreparedStatements(false);
		dataSource.setPassword(passwordEncoder.decode(databaseSourceVo.getPassword()));
		dataSource.setUsername(databaseSourceVo.getUserName());
		dataSource.setUrl(buildUrlFromDataSource(databaseSourceVo));
		// The pool starts and idles at 10 connections and allows up to 50. Validation uses "from
		// dual" because an Oracle SELECT needs a FROM clause.
		dataSource.setInitialSize(10);
		dataSource.setMinIdle(10);
		dataSource.setMaxActive(50);
		dataSource.setValidationQuery("select 1 from dual");
		dataSource.setTestOnBorrow(true);
		dataSource.setTestWhileIdle(true);
		return dataSource;
	}

}
