/*
 * Contract for strategies that resolve a parameter's value during database-mode external
 * execution, from the parameter description and the request. Each strategy identifies itself by a
 * bind type code, a second name, and whether it is outside.
 */
package com.torvevio.nebula.europa.database.sdk.service;

import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;

/**
 * 参数对象值绑定接口，在通过数据库方式进行外部联调式执行时，该接口应该被注册到Spring中，其将被纳管到
 * 参数管理的控制中
 *
 */
public interface ParameterValueBindingStrategy {

    /**
     * Code that identifies this binding strategy among the registered implementations.
     */
    public String getBindType();

    /**
     * Companion name for the same bind type, separate from the code.
     */
    public String getBindTypeCnName();

    /**
     * 当前是否是参数外联，如果是false，则用于内部引用，如果是true，则参数变为弹窗或其他手动输入
     * 并且为必填
     *
     * @return @{@link Boolean}
     */
    public Boolean getOutside();

    /**
     * 具体的参数值绑定执行过程，如果无法获得参数值，那么请抛出异常
     *
     * @param parameter               执行预编译的参数对象，通常用于描述当前预处理编译中的显示，数据类型，正则表达式，以及是否为空等信息
     * @param databaseExecuteExternal 当前联调SDK中的实际请求对象，可以从这个对象中获得需要参数中的值，以及操作类型等信息
     */
    public Object bindingFieldValue(ExecuteParameter parameter, DatabaseExecuteExternalRequest databaseExecuteExternal);

}
