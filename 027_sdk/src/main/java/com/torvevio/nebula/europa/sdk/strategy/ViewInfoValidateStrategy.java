/*
 * Pluggable view check: support reports whether it applies to a view, and validate performs it.
 */
package com.torvevio.nebula.europa.sdk.strategy;

import com.torvevio.nebula.europa.sdk.vo.AbstractView;

/**
 * EuropaInfo定义的校验策略接口
 *
 */
public interface ViewInfoValidateStrategy {
	public boolean support(boolean create, AbstractView view);

	public void validate(boolean create, AbstractView view);
}
