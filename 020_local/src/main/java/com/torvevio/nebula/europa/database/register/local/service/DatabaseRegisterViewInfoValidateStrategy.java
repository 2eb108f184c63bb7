/*
 * Checks a "register_database" DatabaseViewVo before it is saved, on both create and update.
 * support selects these views. validate requires an id on update and a non-blank tenant code,
 * europa code, name and register code. It then requires a DataviewRegister with that code, copies
 * its desc into the view's name and clears the view's source SQL.
 */
package com.torvevio.nebula.europa.database.register.local.service;

import com.torvevio.nebula.europa.database.register.sdk.service.DataviewRegister;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.strategy.ViewInfoValidateStrategy;
import com.torvevio.nebula.europa.sdk.vo.AbstractView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 对数据视图注册数据源类别的数据视图进行基本信息的校验
 * 
 * @description 对当前DatabaseViewVo模型进行预保存前的验证。<br>
 */
@Component
public class DatabaseRegisterViewInfoValidateStrategy implements ViewInfoValidateStrategy {

	/****
	 * 获取全部注册的视图注册器
	 */
	@Autowired(required = false)
	private List<DataviewRegister> dataviewRegisters;

	@Override
	public boolean support(boolean isCreate, AbstractView abstractView) {
		if (!(abstractView instanceof DatabaseViewVo)) {
			return false;
		} else {
			DatabaseViewVo sqlViewInfo = (DatabaseViewVo) abstractView;
			String souceType = sqlViewInfo.getSouceType();
			return StringUtils.equals(souceType, "register_database");
		}
	}

	@Override
	public void validate(boolean isCreate, AbstractView abstractView) {
		DatabaseViewVo databaseView = (DatabaseViewVo) abstractView;
		String onTime = isCreate ? "创建时" : "修改时";
		// Only updates need an id; on create the id is not checked.
		if (!isCreate) {
			String id = databaseView.getId();
			Validate.notBlank(id, onTime + "，发现数据视图的技术编号（id）未传入，请检查!!");
		}

		Validate.notNull(databaseView, onTime + "，错误的数据库查询信息，请检查!!");
		String tenantCode = databaseView.getTenantCode();
		Validate.notBlank(tenantCode, onTime + "，二级租户信息必须传入，请检查!!");
		String europaCode = databaseView.getEuropaCode();
		Validate.notBlank(europaCode, onTime + "，关联的数据视图基本信息code必须传入，请检查!!");
		String name = databaseView.getName();
		Validate.notBlank(name, onTime + "，错误的数据视图名称信息，请检查!!");
		String registerCode = databaseView.getRegisterCode();
		Validate.notBlank(registerCode, onTime + "，错误的数据视图注册code，请检查!!");
		// The register list is optional and null when no bean exists; this check rejects that case
		// before the loop.
		Validate.isTrue(!CollectionUtils.isEmpty(this.dataviewRegisters), onTime + "，发现本系统未注册任何数据视图信息（DataviewRegister）");
		
		boolean matched = false;
		for(DataviewRegister dataviewRegister : dataviewRegisters) {
			if(StringUtils.equals(dataviewRegister.code(), registerCode)) {
				matched = true;
				// The caller's name is only checked to be non-blank, and here it is replaced by
				// the register's desc.
				databaseView.setName(dataviewRegister.desc());
				break;
			}
		}
		Validate.isTrue(matched, onTime + "，发现当前数据视图的注册编号（code）没有任何匹配的注册信息!!");
		// The stored SQL is emptied; at execution, sourceSql rebuilds it from the register with
		// this code.
		databaseView.setSourceSql("");
	}
}
