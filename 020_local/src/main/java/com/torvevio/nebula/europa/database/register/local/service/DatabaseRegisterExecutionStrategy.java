/*
 * Executes data views whose source type is "register_database" by taking their SQL from a
 * registered DataviewRegister. validate picks the views this strategy handles. buildQueryMetaData
 * builds the JSON content that the register-based pre-execution strategy expects and returns the
 * metadata it produces. sourceSql looks up the register by the view's register code and returns
 * its built SQL, so both paths resolve the same code against the DataviewRegister beans.
 */
package com.torvevio.nebula.europa.database.register.local.service;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.europa.database.register.sdk.service.DataviewRegister;
import com.torvevio.nebula.europa.database.sdk.strategy.AbstractDatabaseExecutionStrategy;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.context.execute.RequestParameter;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.service.strategy.ExecutionStrategy;
import com.torvevio.nebula.europa.sdk.service.strategy.PreExecutionStrategy;
import com.torvevio.nebula.europa.sdk.vo.AbstractView;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @description 基于已注册数据视图（DataviewRegister）的数据库执行策略
 */
@Component("DatabaseRegisterExecutionStrategy")
public class DatabaseRegisterExecutionStrategy extends AbstractDatabaseExecutionStrategy implements ExecutionStrategy {

	/**
	 * Qualified by bean name so that the register-based pre-execution strategy is injected and not
	 * another PreExecutionStrategy implementation.
	 */
	@Autowired
	@Qualifier("databasePreRegisterExecutionStrategy")
	private PreExecutionStrategy databasePreExecutionStrategy;

	@Autowired(required = false)
	private List<DataviewRegister> dataviewRegisters;

	/**
	 * 默认执行策略
	 *
	 * @return boolean
	 */
	@Override
	public boolean isDefault() {
		return true;
	}

	/**
	 * 校验方法，目的在于用于帮助路由执行时，找到唯一的一个合适的执行策略
	 * 便于用独立的策略分支，仍然使用同一个路由实现数据视图的处理
	 *
	 * @param europaInfoVo 路由执行时，返回的europa信息
	 * @return boolean
	 */
	@Override
	public boolean validate(EuropaInfoVo europaInfoVo) {
		AbstractView abstractView = europaInfoVo.getView();
		// Only DatabaseViewVo views whose source type is exactly "register_database" (compared
		// case-sensitively here) are accepted; anything else returns false.
		if (abstractView != null && abstractView instanceof DatabaseViewVo) {
			DatabaseViewVo databaseViewVo = (DatabaseViewVo) abstractView;
			return StringUtils.equals(databaseViewVo.getSouceType(), "register_database");
		}
		return false;
	}

	/**
	 * 根据europaInfoVo，构造元数据结构信息
	 *
	 * @param europaInfoVo 数据视图信息
	 * @param requestParameter 请求参数
	 * @return 预执行得到的元数据结构
	 */
	@Override
	public MetaData buildQueryMetaData(EuropaInfoVo europaInfoVo, RequestParameter requestParameter) {
		// The cast assumes a DatabaseViewVo view, which is the only type validate accepts; a view
		// of another type throws ClassCastException before the null check runs.
		DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
		Validate.notNull(databaseView, "执行数据视图时，未发现指定的数据视图【数据库执行】扩展信息，请检查!!");
		String dataSourceCode = databaseView.getDatasouceCode();
		String registerCode = databaseView.getRegisterCode();
		// E.g. a view with no data source code is pre-executed against "default"; the register
		// code is passed as is, and preExecution rejects a blank one.
		if(StringUtils.isBlank(dataSourceCode)) {
			// 使用默认的数据源
			dataSourceCode = "default";
		}
		JSONObject content = new JSONObject();
		content.put("dataSourceCode", dataSourceCode);
		content.put("dataviewCode", registerCode);
		String contentJson = content.toJSONString();
		MetaData queryMetaData = databasePreExecutionStrategy.preExecution(
				"register_database", contentJson);
		Validate.notNull(queryMetaData, "执行数据视图时，元数据结构未构建成功，请检查!!");
		return queryMetaData;
	}

	/**
	 * 解析europaInfoVo，获取sql语句
	 *
	 * @param europaInfoVo
	 * @return
	 */
	@Override
	public String sourceSql(EuropaInfoVo europaInfoVo) {
		DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
		String registerCode = databaseView.getRegisterCode();
		Validate.isTrue(!CollectionUtils.isEmpty(dataviewRegisters), "执行数据视图时，未发现任何注册的数据视图模板DataViewRegister，请检查!!");
		// Returns the SQL of the first register with an equal code; with no match the loop falls
		// through to the exception below.
		for(DataviewRegister dataviewRegister : dataviewRegisters) {
			if(StringUtils.equals(dataviewRegister.code(), registerCode)) {
				return dataviewRegister.buildSql();
			}
		}
		throw new IllegalArgumentException("执行数据视图时，未发现任何注册的数据视图模板DataViewRegister，请检查!!");
	}
}
