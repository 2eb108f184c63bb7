/*
 * Bundles what one execution returns: the Europa definition that ran, the field structure of the
 * query and the result content; every ExecutionService method hands results back in this form.
 */
package com.torvevio.nebula.europa.sdk.vo;

import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;

public class ExecutionInfo {
	private EuropaInfoVo europaInfoVo;
	private MetaData metaData;
	private ExecuteContent executeContent;

	/**
	 * Stores the three references as given without checks, so a null part stays null until its
	 * setter replaces it.
	 */
	public ExecutionInfo(EuropaInfoVo europaInfoVo, MetaData metaData, ExecuteContent executeContent) {
		this.europaInfoVo = europaInfoVo;
		this.metaData = metaData;
		this.executeContent = executeContent;
	}

	public EuropaInfoVo getEuropaInfoVo() {
		return europaInfoVo;
	}

	public void setEuropaInfoVo(EuropaInfoVo europaInfoVo) {
		this.europaInfoVo = europaInfoVo;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	public ExecuteContent getExecuteContent() {
		return executeContent;
	}

	public void setExecuteContent(ExecuteContent executeContent) {
		this.executeContent = executeContent;
	}
}
