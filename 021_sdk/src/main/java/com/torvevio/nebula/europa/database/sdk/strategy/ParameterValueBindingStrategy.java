package com.torvevio.nebula.europa.database.sdk.strategy;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

/**
 * 参数的值信息绑定策略
 * 
 *
 */
public interface ParameterValueBindingStrategy {

	/**
	 * 当前拦截器所拦截的操作符
	 * 
	 * @return
	 */
	String getBindType();

	/**
	 * 操作符的中文注释
	 * 
	 * @return
	 */
	String getBindTypeCnName();

	/**
	 * 当前拦截器所拦截的参数，是否是外部传入的参数
	 * 
	 * @return
	 */
	Boolean getOutside();

	/**
	 * 当前拦截器所拦截的转换方法
	 * 
	 * @return
	 */
	default String getFieldFuncType() {
		// The default null means no specific field conversion function. Strategies tied to one
		// must override this.
		return null;
	}

	/**
	 * 和当前 java 对象进行匹配，如果匹配则使用当前拦截器
	 * 
	 * @return
	 */
	Class<?>[] matchedJavaClasses();

	/**
	 * 绑定当前拦截器指定的某个参数名称的值，请返回具体的内容
	 * 
	 * @param parameter
	 *            参数的实体对象
	 * @param parameters
	 *            外部接口请求参数的对象
	 * @return
	 */
	Object bindingFieldValue(ExecuteParameter parameter, DatabaseExecuteExternalRequest parameters);
}
