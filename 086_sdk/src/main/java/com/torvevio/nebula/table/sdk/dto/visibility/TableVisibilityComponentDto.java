package com.torvevio.nebula.table.sdk.dto.visibility;

/**
 * 可见性组件信息的入参（TableVisibilityComponentVoService）
 */
public class TableVisibilityComponentDto {
}
