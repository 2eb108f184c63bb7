/*
 * Answers GET /v1/competences/competenceRegisters/findRegisters with the comment and type of every
 * CompetenceRegister bean Spring has injected, each as a small JSON object in a fastjson array.
 * With no such beans, it returns the base controller's plain success result with no data.
 */
package com.torvevio.nebula.competence.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.competence.sdk.register.CompetenceRegister;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = { "菜单模块的注册信息" })
@RestController
@RequestMapping(value = "/v1/competences/competenceRegisters")
public class CompetenceRegisterController extends BaseController {

	// Spring fills this Set with every bean of type CompetenceRegister. Because of required=false,
	// it stays null when there are none.
	@Autowired(required = false)
	private Set<CompetenceRegister<?, ?>> competenceRegisters;
	private static final Logger LOGGER = LoggerFactory.getLogger(CompetenceRegisterController.class);

	@ApiOperation("查询目前已知的具体功能/菜单实现模块信息")
	@GetMapping(value = "/findRegisters")
	public ResponseModel findRegisters() {

		try {
			// CollectionUtils.isEmpty is true for both null and an empty set, so both cases end
			// here without building an empty array.
			if (CollectionUtils.isEmpty(this.competenceRegisters)) {
				return super.buildHttpResult();
			}

			JSONArray results = new JSONArray();

			// Entries follow the Set's iteration order, and the fields are copied through their
			// getters without any filtering.
			for (CompetenceRegister<?, ?> competenceRegister : competenceRegisters) {
				String comment = competenceRegister.getComment();
				String type = competenceRegister.getType();
				JSONObject item = new JSONObject();
				item.put("comment", comment);
				item.put("type", type);
				results.add(item);
			}

			return super.buildHttpResult(results);
		} catch (RuntimeException e) {
			LOGGER.error(e.getMessage(), e);
			return super.buildHttpResultForException(e);
		}
	}
}
