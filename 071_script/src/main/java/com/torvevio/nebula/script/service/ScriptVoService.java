package com.torvevio.nebula.script.service;

import com.torvevio.nebula.script.exception.InvokeProxyException;
import com.torvevio.nebula.script.vo.ScriptVo;

import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * <p>解释脚本数据的服务类接口</p>
 *
 */
public interface ScriptVoService {

	/**
	 * 更新脚本VO
	 *
	 * @param script
	 * @param content
	 * @return
	 */
	public ScriptVo update(ScriptVo script, String content);

	/**
	 * 创建脚本树
	 *
	 * @param scriptVo
	 * @param content
	 * @return
	 */
	public ScriptVo create(ScriptVo scriptVo, String content);

	/**
	 * 按条件分页查询脚本树
	 *
	 * @param pageable
	 * @param orderBy
	 * @param filters
	 * @return
	 */
	public Page<ScriptVo> findByConditions(Pageable pageable, String orderBy, String filters);

	/**
	 * 通过ID获取脚本树
	 *
	 * @param id
	 * @return
	 */
	public ScriptVo findById(String id);

	/**
	 * 通过name获得脚本树
	 * @param name
	 * @return
	 */
	public ScriptVo findByName(String name);

	/**
	 * 通过名称获得脚本树内容
	 * @param name
	 * @return
	 */
	public String findContentByName(String name);

	/**
	 * 通过ID获得脚本树内容
	 * @param id
	 * @return
	 */
	public String findContentById(String id);

	/**
	 * 运行脚本树
	 * @param scriptTreeNames
	 * @param params
	 * @return
	 * @throws InvokeProxyException
	 */
	public Map<String, Object> invoke(String[] scriptTreeNames, Map<String, Object> params) throws InvokeProxyException;
    
	/**
	 * 通过脚本树ID获取脚本
	 * @param scriptTreeId
	 * @param scriptNames
	 * @param params
	 * @return
	 * @throws InvokeProxyException
	 */
	public Map<String, Object> invoke(String scriptTreeId, String[] scriptNames, Map<String, Object> params) throws InvokeProxyException;

	/**
	 * 通过脚本ID获取脚本
	 * @param id
	 * @param params
	 * @return
	 * @throws InvokeProxyException
	 */
	public Object invoke(String id, Map<String, Object> params) throws InvokeProxyException;

	/**
	 * 通过脚本ID获取脚本
	 * @param id
	 * @param treeName
	 * @param params
	 * @return
	 * @throws InvokeProxyException
	 */
	Object invoke(String id, String treeName, Map<String, Object> params) throws InvokeProxyException;
}
