package com.torvevio.nebula.europa.sdk.strategy;

import com.torvevio.nebula.europa.sdk.vo.AbstractView;

/**
 * ViewInfo和view的转换策略器， 每一个ViewInfoConvertStrategy提供两个策略方法，
 * <ul>
 * <li>返回对应的参照视图类型标识</li>
 * <li>返回对应处理的视图类型</li>
 * </ul>
 *
 */
public interface ViewInfoConvertStrategy {
	/**
	 * 当前策略器对应的参照视图类型标识
	 * 
	 * @return
	 */
	public String matchedSourceType();

	/**
	 * 获取当前转换器处理对象类型
	 * 
	 * @return
	 */
	public Class<? extends AbstractView> getAbstractViewClass();
}
