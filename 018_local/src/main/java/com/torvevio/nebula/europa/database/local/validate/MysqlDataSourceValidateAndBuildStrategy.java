/*
 * Validates a MySQL connection description, test-opens a JDBC connection with it, and builds a
 * pooled Druid data source from it. validate() checks the required fields, fills in defaults for
 * URL parameters and tenant code, and then calls checkConnection(). checkConnection() and
 * buildDataSource() both decode the stored password with the AES encoder and get their URL from
 * buildUrlFromDataSource(). That method screens the extra URL parameters against a fixed set of
 * refused driver option names before appending them.
 */
package com.torvevio.nebula.europa.database.local.validate;

import com.alibaba.druid.pool.DruidDataSource;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.database.sdk.strategy.DataSourceValidateAndBuildStrategy;
import com.torvevio.nebula.europa.database.sdk.vo.DataSourceVo;
import com.torvevio.nebula.security.sdk.password.Aes2PasswordEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MysqlDataSourceValidateAndBuildStrategy implements DataSourceValidateAndBuildStrategy {

	@Autowired
	private Aes2PasswordEncoder passwordEncoder;

	private static final String MESS_MYSQL = "mysql";
	private static final String MESS_MYSQL_DRIVER = "com.mysql.cj.jdbc.Driver";
	/**
	 * Names are stored in lowercase because keys are decoded, trimmed and lowercased before they
	 * are looked up.
	 */
	private static final Set<String> MESS_FORBIDDEN_URL_PARAMS = new HashSet<>(Arrays.asList("allowloadlocalinfile",
			"allowloadlocalinfileinpath", "allowurlinlocalinfile", "autodeserialize", "queryinterceptors",
			"statementinterceptors", "exceptioninterceptors", "connectionlifecycleinterceptors", "socketfactory",
			"clientinfoprovider", "propertiestransform", "loadbalanceexceptionchecker", "authenticationplugins",
			"defaultauthenticationplugin"));

	private static final Logger LOGGER = LoggerFactory.getLogger(MysqlDataSourceValidateAndBuildStrategy.class);

	@Override
	public String database() {
		return MESS_MYSQL;
	}

	@Override
	public String databaseDesc() {
		return "MySQL数据库";
	}

	@Override
	public boolean matched(DataSourceVo dataSource) {
		String type = dataSource.getType();
		// The type comparison ignores case, so "MySQL" and "MYSQL" both select this strategy.
		return StringUtils.equalsIgnoreCase(type, MESS_MYSQL);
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
		// A null or whitespace-only value is normalised to "", so the URL builder takes its
		// no-query-string branch.
		if (StringUtils.isBlank(urlParams)) {
			dataSource.setUrlParams("");
		}
		String username = dataSource.getUserName();
		Validate.notBlank(username, "操作时，必须传入数据库用户名");

		String type = dataSource.getType();
		Validate.notBlank(type, "操作时，必须传入数据库类型（目前只支持Mysql）");
		String tenantCode = dataSource.getTenantCode();
		// The tenant code is taken from the current tenant context only when the caller left it
		// blank; a supplied code is kept.
		if (StringUtils.isBlank(tenantCode)) {
			dataSource.setTenantCode(TenantUtils.getTenantCode());
		}

		// 验证数据库连接
		this.checkConnection(dataSource);
	}

	@Override
	public void checkConnection(DataSourceVo dataSource) {
		try {
			Class.forName(MESS_MYSQL_DRIVER);
		} catch (ClassNotFoundException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException(e);
		}

		String username = dataSource.getUserName();
		String password = dataSource.getPassword();
		// The value held in the description is the encoded form; the driver needs the decoded one.
		password = passwordEncoder.decode(dataSource.getPassword());
		String url = buildUrlFromDataSource(dataSource);
		// The connection is opened and closed at once by try-with-resources; success of opening is
		// the whole check. Any SQLException becomes an IllegalArgumentException.
		try (Connection conn = DriverManager.getConnection(url, username, password);) {
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private String buildUrlFromDataSource(DataSourceVo dataSource) {
		if (StringUtils.isBlank(dataSource.getUrlParams())) {
			return String.format("jdbc:mysql://%s:%d/%s", dataSource.getAddress(), dataSource.getPort(),
					dataSource.getDbName());
		} else {
			// The check runs before the parameters are appended, so a refused key raises an
			// exception and no URL is returned.
			checkUrlParams(dataSource.getUrlParams());
			return String.format("jdbc:mysql://%s:%d/%s?%s", dataSource.getAddress(), dataSource.getPort(),
					dataSource.getDbName(), dataSource.getUrlParams());
		}
	}

	private static void checkUrlParams(String urlParams) {
		// StringUtils.split drops empty tokens, so "a=1&&b=2" yields two pairs. A pair without '='
		// is treated as a key in full.
		for (String pair : StringUtils.split(urlParams, '&')) {
			String key = StringUtils.substringBefore(pair, "=");
			try {
				key = URLDecoder.decode(key, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e);
			}
			// Example: " AllowLoadLocalInfile =true" decodes and trims to "AllowLoadLocalInfile",
			// lowercases to a listed name, and is refused. Percent-encoded spellings of a name are
			// caught the same way.
			Validate.isTrue(!MESS_FORBIDDEN_URL_PARAMS.contains(StringUtils.lowerCase(StringUtils.trim(key))),
					"不允许的数据库连接参数：%s", key);
		}
	}

	@Override
	public DruidDataSource buildDataSource(DataSourceVo databaseSourceVo) {
		DruidDataSource dataSource = new DruidDataSource();
		dataSource.setDriverClassName(MESS_MYSQL_DRIVER);
		dataSource.setPoolPreparedStatements(false);
		dataSource.setPassword(passwordEncoder.decode(databaseSourceVo.getPassword()));
		dataSource.setUsername(databaseSourceVo.getUserName());
		dataSource.setUrl(buildUrlFromDataSource(databaseSourceVo));
		// The pool starts with 5 connections, keeps at least 2 idle and allows at most 10. Each
		// connection is checked with "select 1" on borrow and while idle.
		dataSource.setInitialSize(5);
		dataSource.setMinIdle(2);
		dataSource.setMaxActive(10);
		dataSource.setValidationQuery("select 1");
		dataSource.setTestOnBorrow(true);
		dataSource.setTestWhileIdle(true);
		return dataSource;
	}

}
