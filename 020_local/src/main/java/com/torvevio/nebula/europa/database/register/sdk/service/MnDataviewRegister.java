package com.torvevio.nebula.europa.database.register.sdk.service;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

/**
 * 可以自行计算查询参数值的注册形式数据视图（参数值绑定类型为“mn_custom”的参数）
 */
public interface MnDataviewRegister extends DataviewRegister {

	/**
	 * 计算指定参数的值
	 *
	 * @param executeParameter   参数
	 * @param invokeParamContent 请求参数
	 * @return 参数值
	 */
	Object customBindingFieldValue(ExecuteParameter executeParameter, DatabaseExecuteExternalRequest invokeParamContent);
}
