/*
 * Stores at most one authority expression per tenant and list code, and lets callers look it up,
 * create it or update it. Each operation reads the tenant from the current context, so records are
 * always scoped to that tenant. Create and update share the same type rules, stamp the current
 * account and time, save through the expression repository, and then pass VO copies to any
 * registered listeners. Listeners are only told when the list also has at least one authority
 * whose default-scope flag is false, and the VO they receive carries that authority's id.
 */
package com.torvevio.nebula.mars.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityEntity;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityExpressionEntity;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityExpressionRepository;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityRepository;
import com.torvevio.nebula.mars.sdk.event.MarsAuthorityExpressionEventListener;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityExpressionService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExpressionVo;
import com.torvevio.nebula.security.sdk.AuthenticationUserService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MarsAuthorityExpressionServiceImpl implements MarsAuthorityExpressionService {

    @Autowired
    private MarsAuthorityExpressionRepository marsAuthorityExpressionRepository;
    @Autowired
    private MarsAuthorityRepository marsAuthorityRepository;

    @Autowired
    private AuthenticationUserService authenticationUserService;

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    /**
     * Optional, so this stays null when no listener beans exist; every use goes through
     * CollectionUtils.isEmpty, which treats null and empty alike.
     */
    @Autowired(required = false)
    private List<MarsAuthorityExpressionEventListener> eventListeners;

    @Override
    public MarsAuthorityExpressionVo findByListCode(String listCode) {
        // A blank code returns null without querying, the same result as an unknown code.
        if (StringUtils.isBlank(listCode)) {
            return null;
        }
        String tenantCode = TenantUtils.getTenantCode();
        MarsAuthorityExpressionEntity marsAuthorityExpression = this.marsAuthorityExpressionRepository.findByTenantCodeAndListCode(tenantCode, listCode);
        if (marsAuthorityExpression == null) {
            return null;
        }
        return this.nebulaToolkitService.copyObjectByWhiteList(
                marsAuthorityExpression,
                MarsAuthorityExpressionVo.class,
                LinkedHashSet.class,
                LinkedList.class,
                ""
        );
    }

    @Override
    @Transactional
    public MarsAuthorityExpressionVo create(MarsAuthorityExpressionVo marsAuthorityExpression) {
        Validate.notNull(marsAuthorityExpression, "进行公式信息创建时，需传入值");
        String expression = marsAuthorityExpression.getExpression();
        Integer expressionType = marsAuthorityExpression.getExpressionType();
        String listCode = marsAuthorityExpression.getListCode();
        Validate.notBlank(listCode, "指定的列表（控件）编码必须传入（listCode）");

        // The current tenant plus listCode is the lookup key, so the same list code may hold one
        // expression in each tenant.
        String tenantCode = TenantUtils.getTenantCode();
        MarsAuthorityExpressionEntity currentMarsAuthorityExpression = this.marsAuthorityExpressionRepository.findByTenantCodeAndListCode(tenantCode, listCode);
        Validate.isTrue(currentMarsAuthorityExpression == null, "指定的列表（控件）已经设置了公式，您可以进行公式修改，但是不能重复创建");

        // Loaded before the type checks, but only used after saving, to choose the authority id
        // given to listeners.
        Set<MarsAuthorityEntity> marsAuthorityEntities = this.marsAuthorityRepository.findByListCodeAndTenantCodeAndDefaultScope(listCode, tenantCode,false);

        Validate.notNull(expressionType, "指定的公式类型必须传入");
        // Types 1 to 3 pass, inclusive. Only type 3 keeps the caller's expression and must have
        // one. For types 1 and 2 any supplied text is discarded, so type 2 with text "x" is stored
        // with an empty expression.
        Validate.inclusiveBetween(1L, 3L, expressionType, "公式类型值不正确，请检查");
        if (expressionType == 3) {
            Validate.notBlank(expression, "自定义公式信息必须设定，请检查!!");
        } else {
            expression = "";
        }

        String account = this.authenticationUserService.findCurrentAccount();
        // One Date serves as both create and modify time, so a new record's two timestamps are
        // equal.
        Date time = new Date();
        MarsAuthorityExpressionEntity marsAuthorityExpressionEntity = new MarsAuthorityExpressionEntity();
        marsAuthorityExpressionEntity.setCreateAccount(account);
        marsAuthorityExpressionEntity.setCreateTime(time);
        marsAuthorityExpressionEntity.setModifyAccount(account);
        marsAuthorityExpressionEntity.setModifyTime(time);
        marsAuthorityExpressionEntity.setExpression(expression);
        marsAuthorityExpressionEntity.setExpressionType(expressionType);
        marsAuthorityExpressionEntity.setListCode(listCode);
        marsAuthorityExpressionEntity.setTenantCode(tenantCode);
        // Table names are stored as given, without checks.
        marsAuthorityExpressionEntity.setSelectTableNames(marsAuthorityExpression.getSelectTableNames());

        marsAuthorityExpressionRepository.save(marsAuthorityExpressionEntity);

        MarsAuthorityExpressionVo marsAuthorityExpressionVo = this.nebulaToolkitService.copyObjectByWhiteList(marsAuthorityExpressionEntity, MarsAuthorityExpressionVo.class, LinkedHashSet.class, LinkedList.class, "");

        // Listeners are skipped when none are registered or the list has no non-default authority.
        // The VO is still returned in that case, but marsAuthorityId stays unset.
        if (!CollectionUtils.isEmpty(eventListeners) && !CollectionUtils.isEmpty(marsAuthorityEntities)) {
            // Uses whichever authority the set yields first. With several matching authorities,
            // the set's iteration order decides which id is reported.
            MarsAuthorityEntity marsAuthorityEntity = Lists.newArrayList(marsAuthorityEntities).get(0);
            marsAuthorityExpressionVo.setMarsAuthorityId(marsAuthorityEntity.getId());
            eventListeners.forEach( eventListener -> eventListener.onCreated(marsAuthorityExpressionVo));
        }
        return marsAuthorityExpressionVo;
    }

    @Override
    @Transactional
    public void update(MarsAuthorityExpressionVo marsAuthorityExpression) {
        Validate.notNull(marsAuthorityExpression, "进行公式信息修改时，需传入值");
        String id = marsAuthorityExpression.getId();
        Validate.notBlank(id, "进行公式信息修改时，id编号必须传入");

        String expression = marsAuthorityExpression.getExpression();
        Integer expressionType = marsAuthorityExpression.getExpressionType();
        String listCode = marsAuthorityExpression.getListCode();

        // A record that belongs to another tenant is filtered to null and rejected as not found,
        // just like a missing id.
        MarsAuthorityExpressionEntity currentMarsAuthorityExpression = this.marsAuthorityExpressionRepository.findById(id)
                .filter(entity -> StringUtils.equals(entity.getTenantCode(), TenantUtils.getTenantCode())).orElse(null);

        Validate.notNull(currentMarsAuthorityExpression, "进行公式信息修改时，未发现指定的公式信息，请检查!!");
        // The incoming listCode must equal the stored one, so an update can never move an
        // expression to another list. A null listCode fails unless the stored code is also null.
        Validate.isTrue(StringUtils.equals(listCode, currentMarsAuthorityExpression.getListCode()), "修改公式信息时，发现列表（控件）编号listCode不一致，请检查!!");

        Validate.notNull(expressionType, "指定的公式类型必须传入");
        Validate.inclusiveBetween(1L, 3L, expressionType, "公式类型值不正确，请检查");
        if (expressionType == 3) {
            Validate.notBlank(expression, "自定义公式信息必须设定，请检查!!");
        } else {
            expression = "";
        }

        // The "old" snapshot must be copied before the setters below run, because they change this
        // same entity in place.
        MarsAuthorityExpressionVo oldMarsAuthorityExpression = this.nebulaToolkitService.copyObjectByWhiteList(currentMarsAuthorityExpression, MarsAuthorityExpressionVo.class,
                LinkedHashSet.class, ArrayList.class);

        // Only the modify fields, expression, type and table names change. Create account, create
        // time, list code and tenant keep their stored values.
        String account = this.authenticationUserService.findCurrentAccount();
        Date time = new Date();
        currentMarsAuthorityExpression.setModifyAccount(account);
        currentMarsAuthorityExpression.setModifyTime(time);
        currentMarsAuthorityExpression.setExpression(expression);
        currentMarsAuthorityExpression.setExpressionType(expressionType);
        currentMarsAuthorityExpression.setSelectTableNames(marsAuthorityExpression.getSelectTableNames());

        this.marsAuthorityExpressionRepository.save(currentMarsAuthorityExpression);

        if (!CollectionUtils.isEmpty(eventListeners)) {
            // listCode here equals the stored code, per the check above, so this finds the same
            // authorities that create would use.
            Set<MarsAuthorityEntity> marsAuthorityEntities = this.marsAuthorityRepository.findByListCodeAndTenantCodeAndDefaultScope(listCode,
                    TenantUtils.getTenantCode(),false);
            if (!CollectionUtils.isEmpty(marsAuthorityEntities)) {
                // Re-reads the saved record to build the "new" VO. Old and new then get the same
                // authority id, so a listener can compare them field by field.
                MarsAuthorityExpressionEntity expressionEntity = this.marsAuthorityExpressionRepository.findById(id).orElse(null);
                MarsAuthorityExpressionVo newMarsAuthorityExpression = this.nebulaToolkitService.copyObjectByWhiteList(
                        expressionEntity,
                        MarsAuthorityExpressionVo.class,
                        LinkedHashSet.class,
                        ArrayList.class
                );
                MarsAuthorityEntity marsAuthorityEntity = Lists.newArrayList(marsAuthorityEntities).get(0);
                newMarsAuthorityExpression.setMarsAuthorityId(marsAuthorityEntity.getId());
                oldMarsAuthorityExpression.setMarsAuthorityId(marsAuthorityEntity.getId());
                eventListeners.forEach( eventListener -> eventListener.onUpdate(oldMarsAuthorityExpression, newMarsAuthorityExpression));
            }
        }
    }
}
