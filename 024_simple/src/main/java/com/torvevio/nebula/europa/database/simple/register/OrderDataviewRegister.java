/*
 * Registers a dataview whose SQL reads bridge_pull_log rows. It replaces dto, vo and err_message
 * with content from bridge_pull_log_vo when a column's last 32 characters match an id there.
 */
package com.torvevio.nebula.europa.database.simple.register;

import com.torvevio.nebula.europa.database.register.sdk.service.DataviewRegister;

import org.springframework.stereotype.Component;

/**
 * 示例数据视图注册，基于bridge_pull_log日志表定义数据视图
 */
@Component
public class OrderDataviewRegister implements DataviewRegister {

	/**
	 * 返回视图的唯一编码
	 */
	@Override
	public String code() {
		return "simple_order_dataview";
	}

	/**
	 * 返回视图的中文描述
	 */
	@Override
	public String desc() {
		return "测试用——订单数据视图主列表";
	}

	/**
	 * 返回SQL的语句内容
	 */
	@Override
	public String buildSql() {
		return 
				//position取自日志表的create_account
				"select t.create_account position,t.date_time,pull_url," + 
				"IFNULL(dv.contant,dto) dto," + 
				"IFNULL(vv.contant,vo) vo  " + 
				"\r\n" + 
				",method_type,success," +
				"IFNULL(ev.contant,err_message) err_message," + 
				"exec_time,pull_class,pull_method,pull_desc  \r\n" +
				//dto、vo、err_message的末尾32位作为bridge_pull_log_vo的id，关联到时取其中的内容
				"from bridge_pull_log t \r\n" + 
				"left join bridge_pull_log_vo dv on right(dto,32)=dv.id  \r\n" + 
				"left join bridge_pull_log_vo vv on right(vo,32)=vv.id \r\n" + 
				"left join bridge_pull_log_vo ev on right(err_message,32)=ev.id \r\n" + 
				"where 1=1";
	}

}
