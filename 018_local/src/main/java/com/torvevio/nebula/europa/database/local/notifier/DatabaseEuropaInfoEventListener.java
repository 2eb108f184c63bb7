/*
 * Keeps database-type view records in step with data view events: create and update copy the
 * event's name and code (update also its tenant code) onto the attached DatabaseViewVo and save it
 * through DatabaseViewVoService. Other view types are ignored, and disable and enable events do
 * nothing. onRequestView returns the stored database view for the current tenant.
 */
package com.torvevio.nebula.europa.database.local.notifier;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.database.sdk.service.DatabaseViewVoService;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.event.EuropaInfoEventListener;
import com.torvevio.nebula.europa.sdk.vo.AbstractView;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用于主数据层发送的事件消息处理组件
 */
@Component("databaseEuropaInfoEventListener")
public class DatabaseEuropaInfoEventListener implements EuropaInfoEventListener {
	@Autowired
	private DatabaseViewVoService databaseViewVoService;

	@Override
	public void onCreate(EuropaInfoVo europaInfo) {
		AbstractView abstractView = europaInfo.getView();
		// A missing view throws here, before the type check, even when the event is not about a
		// database view.
		Validate.notNull(abstractView, "错误的数据视图扩展信息!!");
		if (!(abstractView instanceof DatabaseViewVo)) {
			return;
		}
		DatabaseViewVo databaseViewVo = (DatabaseViewVo) abstractView;
		databaseViewVo.setName(europaInfo.getName());
		databaseViewVo.setEuropaCode(europaInfo.getCode());
		databaseViewVoService.create(databaseViewVo);
	}

	@Override
	public void onUpdate(EuropaInfoVo europaInfo) {
		AbstractView abstractView = europaInfo.getView();
		Validate.notNull(abstractView, "错误的数据视图扩展信息!!");
		if (!(abstractView instanceof DatabaseViewVo)) {
			return;
		}
		DatabaseViewVo databaseViewVo = (DatabaseViewVo) abstractView;
		// Only the update path copies the tenant code from the event; onCreate keeps whatever
		// tenant code the view already carries.
		databaseViewVo.setTenantCode(europaInfo.getTenantCode());
		databaseViewVo.setName(europaInfo.getName());
		databaseViewVo.setEuropaCode(europaInfo.getCode());
		databaseViewVoService.update(databaseViewVo);
	}

	@Override
	public void onDisable(EuropaInfoVo europaInfo) {
	}

	@Override
	public void onEnable(EuropaInfoVo europaInfo) {
	}

	@Override
	public AbstractView onRequestView(String sourceType, String europaInfoCode) {
		// The match is case-sensitive, so "Database" or a null type returns null without a lookup.
		if (!StringUtils.equals("database", sourceType)) {
			return null;
		}
		String tenantCode = TenantUtils.getTenantCode();
		DatabaseViewVo databaseViewVo = databaseViewVoService.findByEuropaCodeAndTenantCode(europaInfoCode, tenantCode);
		return databaseViewVo;
	}

}
