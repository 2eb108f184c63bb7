package com.torvevio.nebula.venus.table;

import static org.assertj.core.api.Assertions.assertThat;

import com.biz.nebula.table.ScannedModel;
import com.torvevio.nebula.table.sdk.dto.TableModelConditionDto;
import com.torvevio.nebula.table.sdk.service.TableModelVoService;
import com.torvevio.nebula.table.sdk.vo.model.TableModelFieldVo;
import com.torvevio.nebula.table.sdk.vo.model.TableModelVo;
import com.torvevio.nebula.venus.VenusTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TableModelTest extends VenusTestBase {

  @Autowired
  private TableModelVoService tableModelVoService;

  @Test
  void findByClassNameReturnsTheModelScannedAtStartThroughTheEventListener() {
    TableModelConditionDto dto = new TableModelConditionDto();
    dto.setSystemName("nebula-venus");
    dto.setClassName(ScannedModel.class.getName());
    TableModelVo model = tableModelVoService.findByClassName(dto);
    assertThat(model.getName()).isEqualTo("scanned model");
    assertThat(model.getFieldList()).extracting(TableModelFieldVo::getCode).containsExactly("title", "tags");
    TableModelFieldVo tags = model.getFieldList().get(1);
    assertThat(tags.getClassName()).isEqualTo("java.lang.String");
    assertThat(tags.getType()).isEqualTo("java.util.List");
    assertThat(tags.getHasObj()).isFalse();
  }
}
