/*
 * Declares lookups of TableModelVo from one TableModelConditionDto, returning either every match
 * as a list or one model for a class name.
 */
package com.torvevio.nebula.table.sdk.service;

import com.torvevio.nebula.table.sdk.dto.TableModelConditionDto;
import com.torvevio.nebula.table.sdk.vo.model.TableModelVo;

import java.util.List;

public interface TableModelVoService {

    /**
     * 通过条件获取模型
     */
    List<TableModelVo> findByCondition(TableModelConditionDto conditionDto);


    /**
     * 通过类名获取对应的model
     */
    TableModelVo findByClassName(TableModelConditionDto conditionDto);
}
