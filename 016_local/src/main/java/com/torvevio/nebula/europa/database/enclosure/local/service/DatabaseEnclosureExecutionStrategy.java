/*
 * Execution strategy for data views whose database source type is enclosure_database. validate
 * selects the strategy by that type. buildQueryMetaData packs the view's SQL and data source code
 * into a JSON string and hands it to the injected pre-execution strategy to get the query
 * metadata. sourceSql returns the view's SQL unchanged. Both of these cast the view without a type
 * check, so they expect validate to have matched first.
 */
package com.torvevio.nebula.europa.database.enclosure.local.service;

import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.europa.database.sdk.strategy.AbstractDatabaseExecutionStrategy;
import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.context.execute.RequestParameter;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.service.strategy.ExecutionStrategy;
import com.torvevio.nebula.europa.sdk.service.strategy.PreExecutionStrategy;
import com.torvevio.nebula.europa.sdk.vo.AbstractView;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 封库执行策略实现
 */
@Component("DatabaseEnclosureExecutionStrategy")
public class DatabaseEnclosureExecutionStrategy extends AbstractDatabaseExecutionStrategy
        implements ExecutionStrategy {

    /**
     * 封库接口预执行服务策略
     */
    @Autowired
    @Qualifier("databasePreEnclosureExecutionStrategy")
    private PreExecutionStrategy databasePreExecutionStrategy;

    /**
     * 判断是否为：“封库数据库”视图类型： enclosure_database
     *
     * @param europaInfoVo europa综合信息对象
     * @return true：符合该类型策略，false：不是该类型策略
     */
    @Override
    public boolean validate(EuropaInfoVo europaInfoVo) {
        AbstractView abstractView = europaInfoVo.getView();
        if (abstractView != null && abstractView instanceof DatabaseViewVo) {
            DatabaseViewVo databaseViewVo = (DatabaseViewVo) abstractView;
            // The match is case-sensitive, and a null source type gives false.
            return StringUtils.equals(databaseViewVo.getSouceType(), "enclosure_database");
        }
        return false;
    }

    /**
     * 构建查询内置元结构
     *
     * @param europaInfoVo 数据视图信息对象
     * @param requestParameter http接口参数对象
     * @return 需要的元数据结构
     */
    @Override
    public MetaData buildQueryMetaData(
            EuropaInfoVo europaInfoVo, RequestParameter requestParameter) {
        // A null view passes this cast and is then rejected by the next line, since
        // Validate.notNull throws NullPointerException with the given message.
        DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();
        Validate.notNull(databaseView, "执行数据视图时，未发现指定的数据视图【数据库执行】扩展信息，请检查!!");
        String sql = databaseView.getSourceSql();
        String dataSourceCode = databaseView.getDatasouceCode();
        // A null or blank code falls back to "default", so the pre-execution check that the data
        // source code is not blank is always met from this path.
        if (StringUtils.isBlank(dataSourceCode)) {
            dataSourceCode = "default";
        }
        // 通过JSON对象构建内容，保证SQL中的引号等字符被正确转义
        JSONObject content = new JSONObject();
        // These key names must match the field names of EnclosurePreExecutionInfo, because the
        // pre-execution side maps the JSON back onto that class by name.
        content.put("sql", String.valueOf(sql));
        content.put("dataSourceCode", dataSourceCode);
        String contentJson = content.toJSONString();
        // This source type string is the one the injected strategy's validate accepts.
        MetaData queryMetaData = this.databasePreExecutionStrategy.preExecution("enclosure_database", contentJson);

        // Guards against the pre-execution strategy returning null instead of failing.
        Validate.notNull(queryMetaData, "执行数据视图时，元数据结构未构建成功，请检查!!");
        return queryMetaData;
    }

    /**
     * 根据viewinfovo创建原始sql
     *
     * @param europaInfoVo 数据视图信息对象
     * @return 需要的原始sql语句
     */
    @Override
    public String sourceSql(EuropaInfoVo europaInfoVo) {
        DatabaseViewVo databaseView = (DatabaseViewVo) europaInfoVo.getView();

        // The SQL is returned as stored, and a null view here raises NullPointerException.
        return databaseView.getSourceSql();
    }

}
