package com.torvevio.nebula.common.register;

import com.torvevio.nebula.common.vo.AnalysisFieldInfoVo;

import java.util.List;

import org.springframework.web.method.HandlerMethod;

/**
 * APPLICATION_NAME: 统一功能度量领域平台<br/>
 * 当前模块：nebula<br/>
 * 基于反射分析结果使用的注册器<br/>
 *
 */
public interface ControllerReturnFieldAnalysisRegister {

    /**
     * 匹配字段分析的方法
     *
     * @param handlerMethod 处理方法
     * @return 是否可以须配置
     */
    Boolean match(HandlerMethod handlerMethod);

    /**
     * 分析处理方法，获取相关的分析类型
     *
     * @param handlerMethod 处理方法
     * @return 分析字段相关的VO类
     */
    List<AnalysisFieldInfoVo> analyzeField(HandlerMethod handlerMethod);
}
