/*
 * Lists the CompetenceRegister beans found in the Spring context, reporting each one's comment and
 * type as a JSON object so clients can see which competence or menu implementation modules exist.
 */
package com.torvevio.nebula.competence.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;

import io.swagger.annotations.ApiOperation;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/competences/competenceRegisters")
public class CompetenceRegisterController extends BaseController {

	/**
	 * With required = false this field stays null when no CompetenceRegister beans exist;
	 * otherwise Spring fills it with every matching bean.
	 */
	@Autowired(required = false)
	private Set<CompetenceRegister<?, ?>> competenceRegisters;

	private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceRegisterController.class);

	@ApiOperation("查询目前已知的具体功能/菜单实现模块信息")
	@GetMapping(value = "/findRegisters")
	public ResponseModel findRegisters() {
		try {
			// CollectionUtils.isEmpty covers both null and an empty set, and returns the data-less
			// success response rather than an empty array.
			if (CollectionUtils.isEmpty(competenceRegisters)) {
				return this.buildHttpResult();
			}
			JSONArray results = new JSONArray();
			// One entry is produced per register in the set's iteration order, so two registers
			// yield a two-element array of {comment, type} objects.
			for (CompetenceRegister<?, ?> competenceRegister : competenceRegisters) {
				String comment = competenceRegister.getComment();
				String type = competenceRegister.getType();

				JSONObject item = new JSONObject();
				item.put("comment", comment);
				item.put("type", type);
				results.add(item);
			}
			return this.buildHttpResult(results);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return this.buildHttpResultForException(e);
		}
	}
}
