package com.torvevio.nebula.table.sdk.vo.visibility;

import com.torvevio.nebula.common.vo.UuidOpVo;

/**
 * 可见性组件信息（TableVisibilityVo的components）
 */
public class TableVisibilityComponentVo extends UuidOpVo {
}
