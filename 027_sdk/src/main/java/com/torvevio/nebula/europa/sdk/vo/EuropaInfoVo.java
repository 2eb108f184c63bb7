/*
 * Transfer object for a data view's base record. It holds the tenant-scoped code and name, paging
 * support, status, source type, the location of the default display file, and an AbstractView with
 * the description specific to the source type. It is a plain bean whose only default is tstatus.
 */
package com.torvevio.nebula.europa.sdk.vo;

import com.torvevio.nebula.common.vo.TenantOpVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 数据视图（欧罗巴）基本信息，view中保存具体数据源类型下的视图描述（例如数据库视图）
 */
@ApiModel(description = "数据视图（欧罗巴）基本信息")
public class EuropaInfoVo extends TenantOpVo {

	private static final long serialVersionUID = -3420932425377813542L;

	@ApiModelProperty("子系统信息")
	private String subSystem;

	@ApiModelProperty("数据视图全系统的唯一编号，和tenantCode + code全系统唯一")
	private String code;

	@ApiModelProperty("数据视图的中文描述")
	private String name;

	@ApiModelProperty("该数据视图是否支持分页操作")
	private Boolean pageable;

	@ApiModelProperty("视图状态: 1:正常；0作废")
	private Integer tstatus = 1;

	@ApiModelProperty("数据源来源类型")
	private String sourceType;

	@ApiModelProperty("数据视图默认展示文件重命名后的文件名字")
	private String fileName;

	@ApiModelProperty("数据视图默认展示文件的存储路径（相对位置，不包括文件名）")
	private String relativeLocal;

	@ApiModelProperty("具体数据源类型下的视图描述")
	private AbstractView view;

	public String getSubSystem() {
		return subSystem;
	}

	public void setSubSystem(String subSystem) {
		this.subSystem = subSystem;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * No default, so this reads as null until set; unboxing it unchecked would throw.
	 */
	public Boolean getPageable() {
		return pageable;
	}

	public void setPageable(Boolean pageable) {
		this.pageable = pageable;
	}

	/**
	 * A new instance starts at 1, so a record built without an explicit status reads as normal.
	 * setTstatus(null) removes that default.
	 */
	public Integer getTstatus() {
		return tstatus;
	}

	public void setTstatus(Integer tstatus) {
		this.tstatus = tstatus;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Excludes the file name; the full location is this path combined with fileName.
	 */
	public String getRelativeLocal() {
		return relativeLocal;
	}

	public void setRelativeLocal(String relativeLocal) {
		this.relativeLocal = relativeLocal;
	}

	/**
	 * Returns whatever concrete view was set, or null; nothing here ties its type to sourceType.
	 */
	public AbstractView getView() {
		return view;
	}

	public void setView(AbstractView view) {
		this.view = view;
	}
}
