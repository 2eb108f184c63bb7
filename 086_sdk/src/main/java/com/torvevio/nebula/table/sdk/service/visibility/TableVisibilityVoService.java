/*
 * Declares batch create, update and delete of visibility records by id, deletion by template
 * codes, and lookup of the records for one template code.
 */
package com.torvevio.nebula.table.sdk.service.visibility;

import com.torvevio.nebula.table.sdk.dto.visibility.TableVisibilityDto;
import com.torvevio.nebula.table.sdk.vo.visibility.TableVisibilityVo;

import java.util.List;

public interface TableVisibilityVoService {

    void create(List<TableVisibilityDto> visibilityDto);

    void update(List<TableVisibilityDto> dto);

    void delete(List<String> ids);

    void deleteByTemplateCodes(List<String> templateCodes);

    List<TableVisibilityVo> findByTemplateCode(String code);

}
