/*
 * Serves a GET search over competence records. Request parameters bind into a CompetenceDto as
 * filter conditions, plus paging with page index from 0 and size 50 by default. CompetenceService
 * does the query, and BaseController helpers wrap the page or any exception into a ResponseModel.
 */
package com.torvevio.nebula.competence.local.controller;

import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.local.dto.CompetenceDto;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.service.CompetenceService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能类入口的 Controller 方法
 *
 */
@RestController
@RequestMapping(value = "/v1/competences/competences")
public class CompetenceController extends BaseController {
	private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceController.class);

	/**
	 * Field injection means findByConditions only works when Spring creates this controller.
	 */
	@Autowired
	private CompetenceService competenceService;

	/**
	 * 构建一个基于多查询条件的分页方法<br/>
	 * APIName = findByConditions<br/>
	 * Method = GET<br/>
	 * 
	 * @param competence 查询参数
	 * @param pageable   分页参数
	 */
	@ApiOperation("包括很多查询条件的分页查询，这些条件包括但不限于：viewItem、comment、methods、tstatus、resource")
	@RequestMapping(value = "/findByConditions", method = RequestMethod.GET)
	public ResponseModel findByConditions(CompetenceDto competence, 
				@PageableDefault(value = 50) 
				@ApiParam(name = "pageable", value = "分页参数，当指定page时为查询当前页码（页码从0开始）；"
						+ "当指定size时，为指定每页大小，默认为50") Pageable pageable) {
		try {
			// Filtering and paging are both delegated to the service; a request without size asks
			// for 50 rows.
			Page<CompetenceEntity> results = competenceService.findByConditions(competence, pageable);
			return buildHttpResultW(results);
		} catch (Exception e) {
			// Logs the stack trace here because the caller only receives the converted response
			// model, not the exception itself.
			LOGGER.error(e.getMessage(), e);
			return buildHttpResultForException(e);
		}
	}
}
