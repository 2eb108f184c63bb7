package com.torvevio.nebula.common.service;

import com.torvevio.nebula.common.dto.AnalysisFieldDto;
import com.torvevio.nebula.common.vo.AnalysisFieldInfoVo;

import java.util.List;

/**
 * Controller接口解析服务
 */
public interface ControllerAnalysisService {

    /**
     * 解析接口返回字段信息
     * @param dto 解析字段dto
     * @return 解析出字段结果列表
     */
    List<AnalysisFieldInfoVo> analyzeReturnFiled(AnalysisFieldDto dto);

}
