package com.torvevio.nebula.table.sdk.dto.visibility;

/**
 * 可见性信息的入参（TableVisibilityVoService）
 */
public class TableVisibilityDto {
}
