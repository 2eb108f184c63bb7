/*
 * Pre-executes raw content for a source type. It asks each injected strategy to
 * validate(sourceType, content) and lets the match build the MetaData. A missing match or a null
 * result throws.
 */
package com.torvevio.nebula.europa.local.service.internal;

import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.service.PreExecutionService;
import com.torvevio.nebula.europa.sdk.service.strategy.PreExecutionStrategy;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("preExecutionService")
public class PreExecutionServiceImpl implements PreExecutionService {

	@Autowired
	@Lazy
	private List<PreExecutionStrategy> preExecutionStrategys;

	@Override
	public MetaData preExecution(String sourceType, String content) {
		Validate.notBlank(sourceType, "预执行时必须传入数据来源类型!");
		// Content need only be non-null; an empty string reaches the strategies.
		Validate.notNull(content, "预执行时，必须传入执行内容!");
		/** 用来存放最终选择的逻辑验证策略 */
		PreExecutionStrategy matchedPreExecutionStrategy = null;
		/** 循环遍历所有可选逻辑策略，并找到最终可以使用的逻辑策略 */
		for (PreExecutionStrategy preExecutionStrategy : this.preExecutionStrategys) {
			// 调用预执行策略进行验证，验证是否可以进行预执行
			if (preExecutionStrategy.validate(sourceType, content)) {
				// There is no break, so every strategy's validate runs, and the last match in list
				// order is used.
				matchedPreExecutionStrategy = preExecutionStrategy;
			}
		}
		Validate.notNull(matchedPreExecutionStrategy, "未找到和【%s】匹配的预执行策略，请检查!!", sourceType);

		MetaData queryMetaData = matchedPreExecutionStrategy.preExecution(sourceType, content);
		Validate.notNull(queryMetaData, "预执行结果未返回任何元数据信息，请检查!!");
		return queryMetaData;
	}

}
