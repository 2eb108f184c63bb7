package com.torvevio.nebula.europa.sdk.service;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.europa.sdk.dto.EuropaInfoDto;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * 欧罗巴信息服务接口
 */
public interface EuropaInfoVoService {
	/**
	 * 创建欧罗巴信息
	 * 
	 * @param params
	 *            参数信息
	 * @return 返回已经保存的欧罗巴信息
	 */
	public EuropaInfoVo create(JSONObject params);

	/**
	 * 创建欧罗巴信息
	 * 
	 * @param europaInfoVo
	 *            准备创建的欧罗巴信息
	 * @return 返回已经保存的欧罗巴信息
	 */
	public EuropaInfoVo create(EuropaInfoVo europaInfoVo);

	/**
	 * 修改欧罗巴信息
	 * 
	 * @param params
	 *            参数信息
	 * @return 返回已经保存的欧罗巴信息
	 */
	public EuropaInfoVo update(JSONObject params);

	/**
	 * 修改欧罗巴信息
	 * 
	 * @param europaInfoVo
	 *            准备修改的欧罗巴信息
	 * @return 返回已经保存的欧罗巴信息
	 */
	public EuropaInfoVo update(EuropaInfoVo europaInfoVo);

	/**
	 * 根据指定的欧罗巴业务编号，禁用指定的欧罗巴实体
	 * 
	 * @param code
	 *            准备禁用的欧罗巴实体编号
	 */
	public void disable(String code);

	/**
	 * 根据指定的欧罗巴业务编号，启用指定的欧罗巴实体
	 * 
	 * @param code
	 *            准备启用的欧罗巴实体编号
	 */
	public void enable(String code);
	
	/**
	 * 删除指定编号的Europa信息
	 * 
	 * @param code
	 */
	public void delete(String code);

	/**
	 * 根据租户编号以及欧罗巴编号，查询对应的欧罗巴实体信息
	 * 
	 * @param tenantCode
	 *            准备查询的欧罗巴实体所属的租户编号
	 * @param code
	 *            准备查询的欧罗巴实体编号
	 * @return 返回查询的欧罗巴实体数据
	 */
	public EuropaInfoVo findByTenantCodeAndCode(String tenantCode, String code);

	/**
	 * 根据传入的约束参照，组装对应查询对象，并进行分页或者全部数据查询
	 * 
	 * @param pageable
	 *            准备使用的分页对象
	 * @param europaConditionDto
	 *            准备使用的约束参照
	 * @return 返回最终查询的分页对象
	 */
	public Page<EuropaInfoVo> findByConditions(Pageable pageable, EuropaInfoDto europaConditionDto);
}
