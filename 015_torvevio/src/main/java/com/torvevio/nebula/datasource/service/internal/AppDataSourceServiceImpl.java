/*
 * Validates, encrypts credentials and persists AppDataSource records, then publishes the
 * application code through AppDataSourceCacheProvider so every instance drops its cached pool and
 * rebuilds it from the new row on next use. Reads go straight to the repository, and the
 * enabled-only queries pass ENABLE as the tstatus filter. Each write method flushes before
 * notifying, so the change has been sent to the database by the time the refresh event is
 * published.
 */
package com.torvevio.nebula.datasource.service.internal;

import com.alibaba.druid.filter.config.ConfigTools;
import com.torvevio.nebula.datasource.entity.AppDataSource;
import com.torvevio.nebula.datasource.repository.AppDataSourceRepository;
import com.torvevio.nebula.datasource.service.AppDataSourceService;

import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 多数据源Service接口实现类
 */
@Service("AppDataSourceServiceImpl")
public class AppDataSourceServiceImpl implements AppDataSourceService {
	private static final Logger log = LoggerFactory.getLogger(AppDataSourceServiceImpl.class);
	/**
	 * The status value meaning enabled; create sets the same value 1 as a literal.
	 */
	private final Integer ENABLE = 1;

	@Autowired
	private AppDataSourceRepository appDataSourceRepository;
	/**
	 * 数据源缓存管理，此对象必须存在
	 */
	@Autowired
	private AppDataSourceCacheProvider appDataSourceCacheProvider;

	@Override
	public AppDataSource findById(String id) {
		// A missing id yields null rather than an empty Optional.
		AppDataSource current = appDataSourceRepository.findById(id).orElse(null);
		return current;
	}

	@Override
	public List<AppDataSource> findAll() {
		return this.appDataSourceRepository.findAll();
	}

	@Override
	public AppDataSource findByAppCode(String appCode) {
		return this.appDataSourceRepository.findByCode(appCode);
	}

	@Override
	public List<AppDataSource> findByTstatus() {
		return this.appDataSourceRepository.findByTstatus(ENABLE);
	}

	@Override
	public List<String> findAppCodeByTstatus() {
		return this.appDataSourceRepository.findAppCodeByTstatus(ENABLE);
	}

	@Override
	@Transactional
	public AppDataSource create(AppDataSource appDataSource) {
		// 设置该数据源的状态为启用状态
		appDataSource.setTstatus(1);
		// 创建时的数据验证
		this.createValidation(appDataSource);
		// Encryption follows validation, so the blank checks apply to the plain values. Username
		// and password are both stored encrypted, and any encryption failure becomes an
		// IllegalArgumentException before anything is saved.
		try {
			appDataSource.setUsername(ConfigTools.encrypt(appDataSource.getUsername()));
			appDataSource.setPassword(ConfigTools.encrypt(appDataSource.getPassword()));
		} catch (Exception e) {
			log.error("创建数据信息加密时报", e);
			throw new IllegalArgumentException("创建数据信息加密时报", e);
		}
		AppDataSource dataSource = this.appDataSourceRepository.saveAndFlush(appDataSource);
		// 当数据库插入完毕后刷新缓存
		appDataSourceCacheProvider.notifyCacheRefresh(appDataSource.getAppCode());

		return dataSource;
	}

	@Override
	@Transactional
	public AppDataSource update(AppDataSource appDataSource) {
		this.updateValidation(appDataSource);

		// The record is looked up by application code, so the code itself cannot be changed here.
		// Only the credentials, pool sizes, status, URL and driver below are copied, and every
		// other column keeps its stored value.
		AppDataSource current = this.appDataSourceRepository.findByCode(appDataSource.getAppCode());
		try {
			current.setUsername(ConfigTools.encrypt(appDataSource.getUsername()));
			current.setPassword(ConfigTools.encrypt(appDataSource.getPassword()));
		} catch (Exception e) {
			log.error("创建数据信息加密时报", e);
			throw new IllegalArgumentException("创建数据信息加密时报", e);
		}
		current.setInitialSize(appDataSource.getInitialSize());
		// tstatus is copied as given; updateValidation does not check it.
		current.setTstatus(appDataSource.getTstatus());
		current.setJdbcUrl(appDataSource.getJdbcUrl());
		current.setMaxActive(appDataSource.getMaxActive());
		current.setMinIdle(appDataSource.getMinIdle());
		current.setDriverClassName(appDataSource.getDriverClassName());
		current = this.appDataSourceRepository.saveAndFlush(current);

		// 当数据库更新完毕后刷新缓存
		appDataSourceCacheProvider.notifyCacheRefresh(appDataSource.getAppCode());

		return current;
	}

	@Override
	@Transactional
	public void delete(String appCode) {
		// A null or blank code throws. An unknown code is a silent no-op and publishes no refresh.
		Validate.notBlank(appCode, "租户编码为空，请检查!");
		AppDataSource current = this.appDataSourceRepository.findByCode(appCode);
		if (current != null) {
			this.appDataSourceRepository.delete(current);
			// 当数据库删除完毕后刷新缓存
			appDataSourceCacheProvider.notifyCacheRefresh(appCode);
		}
	}

	@Override
	@Transactional
	public void updateStatus(String appCode, Integer status) {
		AppDataSource current = this.appDataSourceRepository.findByCode(appCode);
		// An unknown code fails here with a NullPointerException carrying this message; the new
		// status itself is not checked.
		Validate.notNull(current, "修改状态数据不存在，请检查!");
		current.setTstatus(status);
		this.appDataSourceRepository.saveAndFlush(current);
		// 当数据库更新完毕后刷新缓存
		appDataSourceCacheProvider.notifyCacheRefresh(appCode);
	}

	// 创建时数据验证
	private void createValidation(AppDataSource appDataSource) {
		// Validate.notNull throws NullPointerException. Validate.notBlank throws
		// NullPointerException for null and IllegalArgumentException for empty or whitespace text.
		// Pool sizes are checked only for presence, not for range.
		Validate.notNull(appDataSource, "应用数据源创建信息为空，请检查！");
		Validate.notBlank(appDataSource.getAppCode(), "应用编码不能为空,请检查!");
		Validate.notBlank(appDataSource.getUsername(), "数据库用户名不能为空,请检查!");
		Validate.notBlank(appDataSource.getPassword(), "数据库密码不能为空,请检查!");
		Validate.notBlank(appDataSource.getJdbcUrl(), "数据库连接URL信息不能为空，请检查!");
		Validate.notBlank(appDataSource.getDriverClassName(), "数据库驱动信息不能为空,请检查!");
		Validate.notNull(appDataSource.getInitialSize(), "数据库初始化连接数不能为空,请检查!");
		Validate.notNull(appDataSource.getMaxActive(), "数据库最大连接数不能为空，请检查！");
		Validate.notNull(appDataSource.getMinIdle(), "数据库最小连接数不能为空，请检查！");
	}

	// 更新时数据验证
	private void updateValidation(AppDataSource appDataSource) {
		// The same rules as creation; tstatus is not required here either.
		Validate.notNull(appDataSource, "应用数据源创建信息为空，请检查！");
		Validate.notBlank(appDataSource.getAppCode(), "应用编码不能为空,请检查!");
		Validate.notBlank(appDataSource.getUsername(), "数据库用户名不能为空,请检查!");
		Validate.notBlank(appDataSource.getPassword(), "数据库密码不能为空,请检查!");
		Validate.notBlank(appDataSource.getJdbcUrl(), "数据库连接URL信息不能为空，请检查!");
		Validate.notBlank(appDataSource.getDriverClassName(), "数据库驱动信息不能为空,请检查!");
		Validate.notNull(appDataSource.getInitialSize(), "数据库初始化连接数不能为空,请检查!");
		Validate.notNull(appDataSource.getMaxActive(), "数据库最大连接数不能为空，请检查！");
		Validate.notNull(appDataSource.getMinIdle(), "数据库最小连接数不能为空，请检查！");
	}
}
