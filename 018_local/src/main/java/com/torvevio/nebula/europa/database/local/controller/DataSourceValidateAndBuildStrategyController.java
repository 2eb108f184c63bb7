/*
 * Exposes over REST the list of data source validate-and-build strategy beans that Spring injects,
 * reducing each one to its database key and description. findAll walks the injected list on each
 * request and hands the resulting JSON array to the inherited buildHttpResult.
 */
package com.torvevio.nebula.europa.database.local.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.common.controller.BaseController;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.europa.database.sdk.strategy.DataSourceValidateAndBuildStrategy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据源校验与构建策略的REST API前端接口<br/>
 */
@RestController
@RequestMapping(value = DataSourceValidateAndBuildStrategyController.DATA_SOURCE_VALIDATE_AND_BUILD_STRATIES)
public class DataSourceValidateAndBuildStrategyController extends BaseController {

    /**
     * Spring fills this list with every bean of the strategy type. Because injection is required,
     * the context fails to start if no such bean exists.
     */
    @Autowired
    private List<DataSourceValidateAndBuildStrategy> dataSourceValidateAndBuildStrategies;

    @GetMapping(value = "findAll")
    public ResponseModel findAll() {
        // The output has one object per strategy, with the keys database and databaseDesc, in the
        // list's iteration order. For example, three strategies give a three-element array.
        JSONArray results = new JSONArray();
        for (DataSourceValidateAndBuildStrategy dataSourceValidateAndBuildStrategy : dataSourceValidateAndBuildStrategies) {
            JSONObject result = new JSONObject();
            String database = dataSourceValidateAndBuildStrategy.database();
            String databaseDesc = dataSourceValidateAndBuildStrategy.databaseDesc();
            result.put("database", database);
            result.put("databaseDesc", databaseDesc);
            results.add(result);
        }
        return this.buildHttpResult(results);
    }

    /**
     * 本类中REST API资源请求根前缀<br/>
     */
    public static final String DATA_SOURCE_VALIDATE_AND_BUILD_STRATIES = "/v1/europa/dataSourceValidateAndBuildStraties";
}
