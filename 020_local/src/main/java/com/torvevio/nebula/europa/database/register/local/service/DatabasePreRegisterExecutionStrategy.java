/*
 * Pre-executes the SQL of a registered data view to obtain its metadata. validate accepts only the
 * "register_database" source type. preExecution parses a JSON content string into a
 * RegisterPreExecutionInfo and finds the DataviewRegister whose code equals its dataviewCode. It
 * then asks that register for SQL and passes the SQL, with the data source code, to the inherited
 * doPreExecution.
 */
package com.torvevio.nebula.europa.database.register.local.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.europa.database.register.local.model.RegisterPreExecutionInfo;
import com.torvevio.nebula.europa.database.register.sdk.service.DataviewRegister;
import com.torvevio.nebula.europa.database.sdk.strategy.AbstractDatabasePreExecutionStrategy;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.service.strategy.PreExecutionStrategy;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @description 专门用来处理数据库当中给定SQL进行预执行以便得到预执行的元数据内容
 */
@Component("databasePreRegisterExecutionStrategy")
public class DatabasePreRegisterExecutionStrategy extends AbstractDatabasePreExecutionStrategy
		implements PreExecutionStrategy {
	/**
	 * 日志记录器
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DatabasePreRegisterExecutionStrategy.class);
	
	/**
	 * Stays null if no register bean is present, and preExecution then fails its non-empty check.
	 */
	@Autowired(required = false)
	private Set<DataviewRegister> dataviewRegisters;

	@Override
	public boolean validate(String sourceType, String content) {
		return StringUtils.equalsAnyIgnoreCase(sourceType, "register_database");
	}

	@Override
	public MetaData preExecution(String sourceType, String content) {
		Validate.notBlank(content, "预执行时，必须传入需要解析的查询内容");
		RegisterPreExecutionInfo preExecutionInfo = null;
		// Any parse or mapping error is logged and rethrown as IllegalArgumentException, so
		// callers see one exception type for malformed content.
		try {
			JSONObject jsonObject = JSON.parseObject(content);
			preExecutionInfo = JSONObject.toJavaObject(jsonObject, RegisterPreExecutionInfo.class);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			throw new IllegalArgumentException("错误的JSON结构信息，请检查传入信息");
		}
		String dataSourceCode = preExecutionInfo.getDataSourceCode();
		String dataviewCode = preExecutionInfo.getDataviewCode();
		Validate.notBlank(dataSourceCode, "预执行时，需要传入对应的数据源业务编号");
		Validate.notBlank(dataviewCode, "预执行时，需要传入对应的预执行数据视图注册器的code");
		Validate.isTrue(!CollectionUtils.isEmpty(dataviewRegisters), "预执行时，至少系统中已注册了一个数据视图注册器");
		
		DataviewRegister matchedDataviewRegister = null;
		// Linear scan by exact, case-sensitive code; the first equal code wins, and a null
		// register code never matches the non-blank dataviewCode.
		for(DataviewRegister dataviewRegister : dataviewRegisters) {
			String currentDataviewCode = dataviewRegister.code();
			if(StringUtils.equals(currentDataviewCode, dataviewCode)) {
				matchedDataviewRegister = dataviewRegister;
				break;
			}
		}
		Validate.notNull(matchedDataviewRegister, "与执行时，没有发现dataviewCode[%s]"
				+ "匹配的数据视图注册器", dataviewCode);
		
		// E.g. content {"dataSourceCode":"default","dataviewCode":"x"} runs the SQL built by
		// register x on data source "default".
		String sql = matchedDataviewRegister.buildSql();
		return super.doPreExecution(dataSourceCode, sql);
	}

}
