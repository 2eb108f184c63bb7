/*
 * Answers lookups on data-permission select options contributed as SelectAuthorityModeRegister
 * beans, turning each register into a SelectAuthorityModeRegisterVo. findByGroupCode and
 * findByModeKey return option descriptions without values, through build. findByAuthorityCodes
 * loads each authority through MarsAuthorityService, matches its select details to registers by
 * mode key, and uses buildWithValue to resolve the actual value for the user in the current
 * thread's SecurityContext. When a value cannot be resolved or fails its type check, the option is
 * still returned, with modeValue and modeValueClass cleared.
 */
package com.torvevio.nebula.mars.local.service.internal;

import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeRegister;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.service.SelectAuthorityModeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityDetail;
import com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 数据权限注册器查询服务接口实现
 *
 */
@Lazy
@Component("selectAuthorityModeRegisterService")
public class SelectAuthorityModeRegisterServiceImpl implements SelectAuthorityModeRegisterService {

    /**
     * Optional and lazily injected, so it can be null when no register beans exist; every lookup
     * guards with CollectionUtils.isEmpty, which treats null and empty alike.
     */
    @Autowired(required = false)
    @Lazy
    private List<SelectAuthorityModeRegister> selectAuthorityModeRegisters;

    /**
     * Only findByAuthorityCodes uses this, to load an authority together with its select details.
     */
    @Autowired
    private MarsAuthorityService marsAuthorityService;

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectAuthorityModeRegisterServiceImpl.class);


    /**
     * 依据数据权限分组查询所有权限枚举值
     *
     * @param groupCode
     *            分组代码
     * @return 数据权限分组下所有数据权限枚举值
     */
    @Override
    public List<SelectAuthorityModeRegisterVo> findByGroupCode(String groupCode) {
        // Unlike findByAuthorityCodes, this returns an empty list rather than null when there is
        // nothing to search.
        if (StringUtils.isBlank(groupCode) || CollectionUtils.isEmpty(this.selectAuthorityModeRegisters)) {
            return Lists.newArrayList();
        }
        List<SelectAuthorityModeRegisterVo> resutls = Lists.newArrayList();
        for (SelectAuthorityModeRegister selectAuthorityModeRegister : this.selectAuthorityModeRegisters) {
            String selectedGroupCode = selectAuthorityModeRegister.groupCode();
            // Registers with a blank group code never match, even if the caller's code would
            // otherwise compare equal.
            if (StringUtils.isBlank(selectedGroupCode) || !StringUtils.equals(selectedGroupCode, groupCode)) {
                continue;
            }
            SelectAuthorityModeRegisterVo vo = this.build(selectAuthorityModeRegister);
            resutls.add(vo);
        }
        // Ascending by sort, computed by subtraction; for example, registers with sorts 3 and 1
        // come back in the order 1, 3.
        resutls = resutls.stream()
            .sorted((source, target) -> source.getSort() - target.getSort())
            .collect(Collectors.toList());
        return resutls;
    }

    /**
     * 依据注册的选项信息构建数据权限选项VO
     *
     * @param selectAuthorityModeRegister
     *            注册信息
     * @return 构建完毕的数据权限选项VO，注意该VO不带任何数据权限枚举值信息
     */
    private SelectAuthorityModeRegisterVo build(
        SelectAuthorityModeRegister selectAuthorityModeRegister) {
        // Copies the register's declared attributes without calling staticValue or dynamicValue,
        // so the result carries no mode value. The register must return a non-null modeValueClass,
        // because its name is read at once.
        String currentModeKey = selectAuthorityModeRegister.modeKey();
        String modeName = selectAuthorityModeRegister.modeName();
        String controlKey = selectAuthorityModeRegister.controlKey();
        int sort = selectAuthorityModeRegister.sort();
        Class<?> modeValueClass = selectAuthorityModeRegister.modeValueClass();
        String modeValueClassString = modeValueClass.getName();
        String groupCode = selectAuthorityModeRegister.groupCode();
        boolean isArrayValue = selectAuthorityModeRegister.isArrayValue();
        boolean isStaticValue = selectAuthorityModeRegister.isStaticValue();
        String converterKey = selectAuthorityModeRegister.converterKey();

        SelectAuthorityModeRegisterVo selectAuthorityModeRegisterVo = new SelectAuthorityModeRegisterVo();
        selectAuthorityModeRegisterVo.setControlKey(controlKey);
        selectAuthorityModeRegisterVo.setGroupCode(groupCode);
        selectAuthorityModeRegisterVo.setModeValueClass(modeValueClassString);
        selectAuthorityModeRegisterVo.setModeKey(currentModeKey);
        selectAuthorityModeRegisterVo.setModeName(modeName);
        selectAuthorityModeRegisterVo.setSort(sort);
        selectAuthorityModeRegisterVo.setArrayValue(isArrayValue);
        selectAuthorityModeRegisterVo.setStaticValue(isStaticValue);
        selectAuthorityModeRegisterVo.setConverterKey(converterKey);
        return selectAuthorityModeRegisterVo;
    }

    /**
     * 依据注册的选项信息构建数据权限选项VO
     *
     * @param selectAuthorityModeRegister
     *            注册信息
     * @param selectModeValues
     *            之前设定好的数据权限枚举选项集合
     * @return 构建完毕的数据权限选项VO，注意该VO带有数据权限枚举值
     */
    private SelectAuthorityModeRegisterVo buildWithValue(
        SelectAuthorityModeRegister selectAuthorityModeRegister, String[] selectModeValues) {
        SelectAuthorityModeRegisterVo vo = this.build(selectAuthorityModeRegister);
        if (vo == null) {
            return null;
        }
        // The user identity comes from the calling thread's SecurityContext, so this only resolves
        // values inside an authenticated request whose details are a UserIdentity.
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication authentication = securityContext.getAuthentication();
        Object authenticationDetails = authentication == null ? null : authentication.getDetails();
        if (authenticationDetails == null || !(authenticationDetails instanceof UserIdentity)) {
            LOGGER.warn("至少发现一组marsAuthority数据权限中，没有正确获取用户身份标识UserIdentity");
            // Each failure path below returns the VO with value and class cleared rather than
            // returning null, so findByAuthorityCodes still adds the option to its set.
            vo.setModeValue(null);
            vo.setModeValueClass(null);
            return vo;
        }
        UserIdentity loginDetails = (UserIdentity) authenticationDetails;
        Boolean isArrayValue = vo.getArrayValue();
        String selectModeGroupCode = vo.getGroupCode();
        String selectModeKey = vo.getModeKey();
        String modeValueClassString = vo.getModeValueClass();
        if (StringUtils.isBlank(modeValueClassString)) {
            LOGGER.warn("至少发现一组marsAuthority数据权限中，modeValueClass值类型信息设定为null");
            vo.setModeValue(null);
            vo.setModeValueClass(null);
            return vo;
        }
        Class<?> modeValueClass = null;
        try {
            // The class name stored by build is resolved again here, so later checks can compare
            // it with the runtime type of the returned value.
            modeValueClass = Class.forName(modeValueClassString);
        } catch (ClassNotFoundException e) {
            LOGGER.warn("至少发现一组marsAuthority数据权限中，modeValueClass值类型信息未被定位");
            vo.setModeValue(null);
            vo.setModeValueClass(null);
            return vo;
        }
        String converterKey = vo.getConverterKey();
        if (StringUtils.isBlank(selectModeGroupCode)) {
            LOGGER.warn("至少发现一组marsAuthority数据权限中，groupCode分组信息设定为null");
            vo.setModeValue(null);
            vo.setModeValueClass(null);
            return vo;
        }
        if (StringUtils.isBlank(selectModeKey)) {
            LOGGER.warn("至少发现一组marsAuthority数据权限中，modeKey数据项信息设定为null");
            vo.setModeValue(null);
            vo.setModeValueClass(null);
            return vo;
        }
        if (StringUtils.isBlank(converterKey)) {
            LOGGER.warn("至少发现一组marsAuthority数据权限中，converterKey转换器信息设定为null");
            vo.setModeValue(null);
            vo.setModeValueClass(null);
            return vo;
        }

        Object value = null;
        Boolean isStaticValue = vo.getStaticValue();
        // Static values need both the static flag and non-null stored values. A static register
        // whose detail has null values falls back to dynamicValue, with the current user and the
        // group code.
        if (isStaticValue && selectModeValues != null) {
            value = selectAuthorityModeRegister.staticValue(selectModeValues);
        } else {
            value = selectAuthorityModeRegister.dynamicValue(loginDetails, selectModeGroupCode);
        }
        if (value == null) {
            vo.setModeValue(null);
            vo.setModeValueClass(null);
            return vo;
        }

        Class<?> arrayClass = null, componentClass = null, sourceClass = null;
        // 返回值的类型需与注册器设定的modeValueClass、isArrayValue一致
        if (vo.getArrayValue() || modeValueClass.isAssignableFrom((sourceClass = value.getClass()))) {
        } else {
            LOGGER.warn(
                "数据权限选项（{}）, 其返回值与该注册器设定的modeValueClass、isArrayValue相冲突，请检查",
                selectModeKey);
            vo.setModeValue(null);
            vo.setModeValueClass(null);
            return vo;
        }
        // For arrays, the component type is checked instead. A String[] value with CharSequence
        // registered passes, and sourceClass becomes String. A non-array value gives a null
        // component type and is rejected.
        if (isArrayValue) {
            arrayClass = value.getClass();
            componentClass = arrayClass.getComponentType();
            sourceClass = componentClass;
            if (componentClass == null || !modeValueClass.isAssignableFrom(componentClass)) {
                LOGGER.warn(
                    "数据权限选项（{}）, 其返回值与该注册器设定的modeValueClass、isArrayValue相冲突，请检查(数组)",
                    selectModeKey);
                vo.setModeValue(null);
                vo.setModeValueClass(null);
                return vo;
            }
        }

        vo.setModeValue(value);
        // The stored class becomes the actual runtime type (or element type), not the registered
        // one. In the String[] example it changes from CharSequence to java.lang.String.
        vo.setModeValueClass(sourceClass.getName());
        return vo;
    }

    /**
     * Linear scan that returns the first register whose mode key equals the argument, so with
     * duplicate keys the earlier bean in the injected list wins; a blank key or no registers gives
     * null.
     */
    private SelectAuthorityModeRegister findRegisterByModeKey(String modeKey) {
        if (StringUtils.isBlank(modeKey) || CollectionUtils.isEmpty(this.selectAuthorityModeRegisters)) {
            return null;
        }
        for (SelectAuthorityModeRegister selectAuthorityModeRegister : this.selectAuthorityModeRegisters) {
            String currentModeKey = selectAuthorityModeRegister.modeKey();
            if (StringUtils.equals(currentModeKey, modeKey)) {
                return selectAuthorityModeRegister;
            }
        }
        return null;
    }

    /**
     * 依据数据权限枚举的唯一键，查询定型数据权限枚举
     *
     * @param modeKey
     *            数据权限枚举的唯一键
     * @return 枚举句柄<code>SelectAuthorityModeRegisterVo</code>对象
     * @see com.torvevio.nebula.mars.sdk.vo.SelectAuthorityModeRegisterVo
     */
    @Override
    public SelectAuthorityModeRegisterVo findByModeKey(String modeKey) {
        SelectAuthorityModeRegister selectAuthorityModeRegister = this.findRegisterByModeKey(modeKey);
        if (selectAuthorityModeRegister == null) {
            return null;
        }
        // Like findByGroupCode, this gives the description only; values are resolved only through
        // findByAuthorityCodes.
        return this.build(selectAuthorityModeRegister);
    }

    /**
     * 检索所有数据权限code，并返回数据权限code与数据权限值集合之间的映射
     *
     * @param marsAuthorityCodes
     *            数据权限code集合
     * @return 数据权限映射枚举值集合，注意，如果marsAuthorityCodes为空，这里返回null
     */
    @Override
    public Map<String, Set<SelectAuthorityModeRegisterVo>> findByAuthorityCodes(
        Set<String> marsAuthorityCodes) {
        // Empty or null input yields null, not an empty map, as the Javadoc states.
        if (CollectionUtils.isEmpty(marsAuthorityCodes)) {
            return null;
        }
        // A LinkedHashMap keeps the result in the iteration order of the incoming code set.
        Map<String, Set<SelectAuthorityModeRegisterVo>> mappedMarsAuthorityDetail = Maps
            .newLinkedHashMap();
        for (String marsAuthorityCode : marsAuthorityCodes) {
            MarsAuthority currentMarsAuthority = this.marsAuthorityService.findDetailByCode(marsAuthorityCode);
            if (currentMarsAuthority == null) {
                continue;
            }
            Set<MarsAuthorityDetail> marsAuthorityDetails = currentMarsAuthority.getMarsSelectDetails();
            if (CollectionUtils.isEmpty(marsAuthorityDetails)) {
                continue;
            }
            Set<SelectAuthorityModeRegisterVo> mappedSelectModes = Sets.newLinkedHashSet();
            for (MarsAuthorityDetail marsAuthorityDetail : marsAuthorityDetails) {
                String selectModeGroupCode = marsAuthorityDetail.getSelectModeGroupCode();
                String selectModeKey = marsAuthorityDetail.getSelectModeKey();
                // The detail's group code must be non-blank, but only its mode key selects the
                // register; the two group codes are never compared with each other.
                if (StringUtils.isAnyBlank(selectModeKey, selectModeGroupCode)) {
                    continue;
                }
                String[] selectModeValues = marsAuthorityDetail.getSelectModeValues();
                SelectAuthorityModeRegister selectAuthorityModeRegister = this
                    .findRegisterByModeKey(selectModeKey);
                if (selectAuthorityModeRegister == null) {
                    continue;
                }
                SelectAuthorityModeRegisterVo selectAuthorityModeRegisterVo = this
                    .buildWithValue(selectAuthorityModeRegister, selectModeValues);

                // Added even when buildWithValue cleared the value, so callers must check
                // modeValue before using it.
                mappedSelectModes.add(selectAuthorityModeRegisterVo);
            }
            // Authority codes that are unknown, have no details or match no register are left out
            // of the map entirely rather than mapped to an empty set.
            if (!CollectionUtils.isEmpty(mappedSelectModes)) {
                mappedMarsAuthorityDetail.put(marsAuthorityCode, mappedSelectModes);
            }
        }
        return mappedMarsAuthorityDetail;
    }
}
