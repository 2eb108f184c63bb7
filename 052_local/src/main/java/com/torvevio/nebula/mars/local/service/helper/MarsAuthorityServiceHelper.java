/*
 * Builds a two-level operator tree for data authority checks. The root operator type comes from
 * the expression stored for the context's list code. Each matched authority code then adds its
 * mode registers either straight to the root or, when it has several, as an AND child node. The
 * caller's code-to-mode mapping is only read, never changed.
 */
package com.torvevio.nebula.mars.local.service.helper;

import com.torvevio.nebula.mars.local.vo.MarsExpressionOperatorVo;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContext;
import com.torvevio.nebula.mars.sdk.enums.MarsAuthorityOperatorTypeEnum;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExpressionService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;
import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * MarsAuthorityService帮助类
 *
 */
@Service
public class MarsAuthorityServiceHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(MarsAuthorityServiceHelper.class);

    @Autowired
    private MarsAuthorityExpressionService marsAuthorityExpressionService;

    /**
     * Both lists are set before any early return, so callers get non-null lists. For example, an
     * unsupported expression type returns a root whose operator type is left unset and whose lists
     * are empty.
     */
    public MarsExpressionOperatorVo buildExpressionOperator(MarsAuthorityContext marsAuthorityContext, Map<String, Set<SelectAuthorityModeRegisterVo>> selectAuthorityModeValueMapping) {
        Set<String> marsAuthorityCodes = marsAuthorityContext.getMatchedMarsAuthorityCodes();
        MarsAuthorityExpressionVo marsAuthorityExpressionVo = marsAuthorityExpressionService.findByListCode(marsAuthorityContext.getListCode());
        MarsExpressionOperatorVo marsExpressionOperatorVo = new MarsExpressionOperatorVo();
        marsExpressionOperatorVo.setModeRegisterList(Lists.newArrayList());
        marsExpressionOperatorVo.setChildrenList(Lists.newArrayList());

        // 构造父节点, 如果数据表达式不存在, 使用默认的AND进行拼接
        if (marsAuthorityExpressionVo == null || marsAuthorityExpressionVo.getExpressionType() == null) {
            marsExpressionOperatorVo.setOperatorType(MarsAuthorityOperatorTypeEnum.AND.getType());
        } else if (Objects.equals(marsAuthorityExpressionVo.getExpressionType(), MarsAuthorityOperatorTypeEnum.AND.getType())
                || Objects.equals(marsAuthorityExpressionVo.getExpressionType(), MarsAuthorityOperatorTypeEnum.OR.getType())) {
            marsExpressionOperatorVo.setOperatorType(marsAuthorityExpressionVo.getExpressionType());
        } else {
            LOGGER.warn("不支持的数据权限表达公式类型:{}, 请检查!", marsAuthorityExpressionVo.getExpressionType());
            return marsExpressionOperatorVo;
        }

        // Codes are visited in the context set's order. A code without mode registers adds
        // nothing, so if no code maps, the root keeps only its operator type.
        for (String marsAuthorityCode : marsAuthorityCodes) {
            buildExpressionOperatorModeRegister(marsAuthorityCode, selectAuthorityModeValueMapping, marsExpressionOperatorVo);
        }

        return marsExpressionOperatorVo;
    }

    /**
     * 构造数据模式对象
     *
     * @param marsAuthorityCode         数据权限域编码
     * @param modeValueMapping          模式对象的映射关系
     * @param marsExpressionOperatorVo  数据权限表达式操作拼接的对象
     */
    private void buildExpressionOperatorModeRegister(String marsAuthorityCode,
            Map<String, Set<SelectAuthorityModeRegisterVo>> modeValueMapping,
            MarsExpressionOperatorVo marsExpressionOperatorVo) {
        Set<SelectAuthorityModeRegisterVo> modeRegisterVos = modeValueMapping.get(marsAuthorityCode);
        // Covers both a code missing from the map and one mapped to an empty set; either way the
        // code is skipped with a warning.
        if (CollectionUtils.isEmpty(modeRegisterVos)) {
            LOGGER.warn("数据权限[{}], 未找到对应的数据授权纬度, 请检查!", marsAuthorityCode);
            return;
        }

        // 如果对应的数据模式只有一个的情况下, 直接将对应的结果放入到父节点的条件中.
        if (modeRegisterVos.size() == 1) {
            marsExpressionOperatorVo.getModeRegisterList().addAll(modeRegisterVos);
            return;
        }

        // 如果对应的数据权限域为多个数据模式, 默认按照AND的方式进行拼接, 构造子数据纬度
        MarsExpressionOperatorVo childrenOperatorVo = new MarsExpressionOperatorVo();
        childrenOperatorVo.setOperatorType(MarsAuthorityOperatorTypeEnum.AND.getType());
        // Copies the set into a new list, so the child node does not share the caller's set.
        childrenOperatorVo.setModeRegisterList(Lists.newArrayList(modeRegisterVos));
        marsExpressionOperatorVo.getChildrenList().add(childrenOperatorVo);
    }
}
