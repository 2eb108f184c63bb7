/*
 * Binds customer-defined parameters by handing them to a view-specific MnDataviewRegister. Before
 * binding, setEuropaInfoVo must be called on the same thread to record the view being executed.
 * bindingFieldValue then reads that view and finds the injected DataviewRegister whose code equals
 * the view's register code. It delegates to that register only if it is an MnDataviewRegister, and
 * any missing piece yields null rather than an error.
 */
package com.torvevio.nebula.europa.database.local.service.bind;

import com.torvevio.nebula.europa.database.register.sdk.service.DataviewRegister;
import com.torvevio.nebula.europa.database.register.sdk.service.MnDataviewRegister;
import com.torvevio.nebula.europa.database.sdk.context.execute.DatabaseExecuteExternalRequest;
import com.torvevio.nebula.europa.database.sdk.strategy.ParameterValueBindingStrategy;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 自定义参数对应的绑定
 * <p>
 * 参数值交由当前视图对应的{@link MnDataviewRegister}计算，找不到时返回{@code null}
 */
@Component
public class MnCustomParamFieldBindingStrategy implements ParameterValueBindingStrategy {
	public static final String PARAM_BIND_TYPE = "mn_custom";

	/**
	 * The injection is optional, so this field stays null when no DataviewRegister bean exists,
	 * and bindingFieldValue then treats the parameter as having nothing to bind.
	 */
	@Autowired(required = false)
	private Set<DataviewRegister> dataviewRegisters;

	/**
	 * 当前线程正在执行的数据视图信息
	 */
	private static final ThreadLocal<EuropaInfoVo> europaInfoVoThreadLocal = new ThreadLocal<>();

	@Override
	public String getBindType() {
		return PARAM_BIND_TYPE;
	}

	@Override
	public String getBindTypeCnName() {
		return "示例客户自定义参数绑定";
	}

	@Override
	public Boolean getOutside() {
		return true;
	}

	/**
	 * Stores the view for the calling thread only. The ThreadLocal is static, so all instances
	 * share it, but a binding running on another thread will not see this value.
	 */
	public void setEuropaInfoVo(EuropaInfoVo europaInfoVo) {
		europaInfoVoThreadLocal.set(europaInfoVo);
	}

	@Override
	public Object bindingFieldValue(ExecuteParameter executeParameter,
			DatabaseExecuteExternalRequest invokeParamContent) {
		EuropaInfoVo europaInfoVo = europaInfoVoThreadLocal.get();
		if (null == europaInfoVo) {
			return null;
		}
		if (null == dataviewRegisters) {
			return null;
		}

		// 按视图的注册编码查找对应的DataviewRegister
		DatabaseViewVo view  = (DatabaseViewVo) europaInfoVo.getView();
		// The view must be a DatabaseViewVo for the cast above. The first register whose code
		// matches wins, and StringUtils.equals also counts two null codes as a match.
		String dataviewCode = view.getRegisterCode();
		DataviewRegister dataviewRegister = null;
		for (DataviewRegister register : dataviewRegisters) {
			if (StringUtils.equals(register.code(), dataviewCode)) {
				dataviewRegister = register;
				break;
			}
		}
		if (null == dataviewRegister) {
			return null;
		}
		if (!(dataviewRegister instanceof MnDataviewRegister)) {
			return null;
		}
		MnDataviewRegister mnDataviewRegister = (MnDataviewRegister) dataviewRegister;
		return mnDataviewRegister.customBindingFieldValue(executeParameter, invokeParamContent);
	}

	@Override
	public Class<?>[] matchedJavaClasses() {
		return new Class<?>[] { CharSequence.class };
	}

}
