/*
 * Pre-execution strategy for the enclosure_database source type. It parses a JSON content string
 * into EnclosurePreExecutionInfo, requires a non-blank data source code and SQL, and passes them
 * to the inherited doPreExecution to build the metadata. validate matches the type ignoring case,
 * unlike the case-sensitive checks in the execution and view validation strategies.
 */
package com.torvevio.nebula.europa.database.enclosure.local.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.europa.database.enclosure.local.model.EnclosurePreExecutionInfo;
import com.torvevio.nebula.europa.database.sdk.strategy.AbstractDatabasePreExecutionStrategy;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.service.strategy.PreExecutionStrategy;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * europa预执行数据服务策略
 */
@Component("databasePreEnclosureExecutionStrategy")
public class DatabasePreEnclosureExecutionStrategy extends AbstractDatabasePreExecutionStrategy
        implements PreExecutionStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabasePreEnclosureExecutionStrategy.class);

    /**
     * 判断是否为：“数据视图的执行数据库类型”
     *
     * @param sourceType 类型信息
     * @param content    需要执行的类型结构示例：{ "sql":"select * from xxx where 1=1", "dataSourceCode":"xxxxx" }
     * @return true：可以使用该预解析策略，false：无法使用该预解析策略
     */
    @Override
    public boolean validate(String sourceType, String content) {
        // With a single candidate this is a case-insensitive equals, and a null source type gives
        // false.
        return StringUtils.equalsAnyIgnoreCase(sourceType,
                "enclosure_database");
    }

    /**
     * 预执行：策略模式执行，实际运行入口
     *
     * @param sourceType 类型信息
     * @param content    需要执行的类型结构示例：{ "sql":"select * from xxx where 1=1", "dataSourceCode":"xxxxx" }
     * @return 预执行结构
     */
    @Override
    public MetaData preExecution(String sourceType, String content) {
        // Blank or null content fails here with IllegalArgumentException before any parsing.
        Validate.notBlank(content, "预执行时，必须传入需要解析的查询内容");

        EnclosurePreExecutionInfo preExecutionInfo = null;
        // Any runtime failure while parsing or mapping is logged with its stack trace and rethrown
        // as IllegalArgumentException with a fixed message, so callers see one error type for bad
        // JSON.
        try {
            JSONObject jsonObject = JSON.parseObject(content);
            preExecutionInfo = JSONObject.toJavaObject(jsonObject, EnclosurePreExecutionInfo.class);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException("错误的JSON结构信息，请检查传入信息");
        }

        // A missing key leaves its field null, and the not-blank checks below then reject it.
        String dataSourceCode = preExecutionInfo.getDataSourceCode();
        String sql = preExecutionInfo.getSql();

        Validate.notBlank(dataSourceCode, "预执行时，需要传入对应的数据源业务编号");
        Validate.notBlank(sql, "预执行时，需要传入对应的预执行SQL语句（请注意语法）");

        return super.doPreExecution(dataSourceCode, sql);
    }
}
