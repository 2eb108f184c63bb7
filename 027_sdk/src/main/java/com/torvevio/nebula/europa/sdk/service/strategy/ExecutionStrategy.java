package com.torvevio.nebula.europa.sdk.service.strategy;

import com.torvevio.nebula.europa.sdk.context.execute.ExecuteContent;
import com.torvevio.nebula.europa.sdk.context.execute.ExecuteParameter;
import com.torvevio.nebula.europa.sdk.context.execute.OrderParameter;
import com.torvevio.nebula.europa.sdk.context.execute.RequestParameter;
import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.domain.Pageable;

/**
 * Europa信息执行策略
 *
 */
public interface ExecutionStrategy {
    /**
     * 当使用此策略执行Europa的时候，是否是默认策略，这个主要是用于在执行某些时候，无法判定将要使用哪个默认策略
     *
     * @return
     */
    public default boolean isDefault() {
        // Returns false unless overridden, so a strategy becomes the fallback only by overriding
        // this. The methods below have a fixed order because each one takes earlier outputs. The
        // request parameter comes first, from the HTTP request and pageable. Metadata is built
        // from the request parameter. The where and order sets need both the metadata and the
        // request parameter. The content step needs all of them together with the page count.
        return false;
    }

    /**
     * 验证当前策略是否可以执行指定的Europa定义
     *
     * @param europaInfo 准备使用当前策略执行的Europa信息
     * @return 返回验证策略是否满足给定的Europa执行设定
     */
    public boolean validate(EuropaInfoVo europaInfo);

    /**
     * 根据给定的Europa信息，进行请求参数信息的构建
     *
     * @param europaInfo 准备解析的Europa描述信息
     * @param request 请求信息
     * @param pageable 分页实体
     * @return
     */
    public RequestParameter buildRequestParameter(EuropaInfoVo europaInfo, HttpServletRequest request, Pageable pageable);

    /**
     * 根据给定的Europa定义，构筑对应的MetaData定义，Meta信息相当于是整个Europa执行的实体数据结构
     *
     * @param europaInfo 准备解析的Europa描述信息
     * @param requestParameter 解析完毕客户端配置信息
     * @return
     */
    public MetaData buildQueryMetaData(EuropaInfoVo europaInfo, RequestParameter requestParameter);

    /**
     * 根据给定的Europa定义，拼接对应的sql语句
     *
     * @param europaInfo 准备解析的Europa描述信息
     * @return 返回查询当前的SQL语句
     */
    public String sourceSql(EuropaInfoVo europaInfo);

    /**
     * 根据给定的Europa信息，构建对应的where条件参数，因此需要返回的一个Collection，也就是所有的where参数的集合
     *
     * @param metaData 准备使用的Europa数据结构描述
     * @param europaInfo 准备解析的Europa描述信息
     * @param requestParameter 解析完毕客户端配置信息
     * @return 返回构建的执行参数信息
     */
    public Set<ExecuteParameter> buildExecuteParameters(MetaData metaData, EuropaInfoVo europaInfo, RequestParameter requestParameter);

    /**
     * 根据给定的Europa信息，构筑对应的order by排序信息
     *
     * @param metaData 准备使用的Europa数据结构描述
     * @param europaInfo 准备解析的Europa描述信息
     * @param requestParameter 解析完毕客户端配置信息
     * @return 返回构建的执行参数信息
     */
    public Set<OrderParameter> buildOrderParameters(MetaData metaData, EuropaInfoVo europaInfo, RequestParameter requestParameter);

    /**
     * 执行sql语句，然后将执行后的数据内容填充至executeContent当中
     *
     * @param metaData 准备使用的Europa数据结构描述
     * @param europaInfo 准备解析的Europa描述信息
     * @param requestParameter 解析完毕客户端配置信息
     * @param executeParameters 之前已经构建完毕的where条件参数内容
     * @param orderParameters 之前已经构建完毕的order by排序参数
     * @param totalPageNumber 解析完毕后的分页器内容
     * @return
     */
    public ExecuteContent buildExecuteContent(MetaData metaData, EuropaInfoVo europaInfo, RequestParameter requestParameter, Set<ExecuteParameter> executeParameters, Set<OrderParameter> orderParameters, Integer totalPageNumber);
}
