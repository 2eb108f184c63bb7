/*
 * Creates, updates, enables, disables, deletes and pages through data views stored per tenant,
 * with each view made of a stored base record and a source-specific view part. JSON input is first
 * turned into an EuropaInfoVo by a conversion strategy chosen by "sourceType", then the typed
 * create or update validates it, saves the entity, and passes the VO to the first maintain
 * strategy whose validate accepts it. After a create or update, every registered event listener is
 * notified. Every lookup by id checks that the record's tenant code equals the current tenant
 * code.
 */
package com.torvevio.nebula.europa.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.europa.local.entity.EuropaInfoEntity;
import com.torvevio.nebula.europa.local.repository.EuropaInfoRepository;
import com.torvevio.nebula.europa.sdk.dto.EuropaInfoDto;
import com.torvevio.nebula.europa.sdk.event.EuropaInfoEventListener;
import com.torvevio.nebula.europa.sdk.service.EuropaInfoVoService;
import com.torvevio.nebula.europa.sdk.service.strategy.EuropaInfoMaintainStrategy;
import com.torvevio.nebula.europa.sdk.strategy.ViewInfoConvertStrategy;
import com.torvevio.nebula.europa.sdk.vo.AbstractView;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;
import com.torvevio.nebula.security.sdk.config.SimpleSecurityProperties;
import com.torvevio.nebula.security.sdk.login.UserIdentity;
import com.google.common.collect.Lists;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("EuropaInfoVoService")
public class EuropaInfoVoServiceImpl implements EuropaInfoVoService {

    /**
     * Injected lazily, so the strategy beans are looked up on first use rather than while this
     * service is being built.
     */
    @Lazy
    @Autowired
    private Set<ViewInfoConvertStrategy> viewInfoConvertStrategies;
    @Autowired
    private EuropaInfoRepository europaInfoRepository;
    /**
     * Listeners are optional, so this set may stay null; each loop over it is guarded by
     * CollectionUtils.isEmpty, which treats null as empty.
     */
    @Lazy
    @Autowired(required = false)
    private Set<EuropaInfoEventListener> europaInfoEventListeners;

    @Lazy
    @Autowired
    private Set<EuropaInfoMaintainStrategy> europaInfoMaintainStrategies;
    @Autowired
    private NebulaToolkitService nebulaToolkitService;
    @Autowired
    private SimpleSecurityProperties simpleSecurityProperties;

    /**
     * 创建数据视图的方法，传入的不是真正的<code>EuropaInfoVo</code>，
     * 而仅仅是一个json结构的创建信息
     */
    @Override
    @Transactional
    public EuropaInfoVo create(JSONObject europaInfo) {
        // The label passed here is only put in front of the validation messages, so a failure
        // names the operation it came from.
        EuropaInfoVo currentEuropaInfoVo = this.convertEuropaInfo(europaInfo, "创建时");
        return this.create(currentEuropaInfoVo);
    }

    /**
     * 创建数据视图的方法
     */
    @Transactional
    public EuropaInfoVo create(EuropaInfoVo europaInfo) {
        Validate.notNull(europaInfo, "创建时，将要添加的数据视图必须传入!!");

        // The tenant always comes from the current context, so any tenant code sent by the caller
        // is overwritten.
        String tenantCode = TenantUtils.getTenantCode();
        europaInfo.setTenantCode(tenantCode);
        // Only create gives a default here; update rejects a null pageable instead.
        if(europaInfo.getPageable() == null){
            europaInfo.setPageable(true);
        }
        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication authentication = securityContext.getAuthentication();
        Object authDetailsObject = authentication.getDetails();
        String account = null;
        // A UserIdentity in the authentication details supplies the account; any other details
        // object falls back to the configured independent user.
        if (authDetailsObject instanceof UserIdentity) {
            UserIdentity userIdentity = (UserIdentity) authDetailsObject;
            account = userIdentity.getAccount();
        }else{
        	account = simpleSecurityProperties.getIndependencyUser();
        }
        // One Date instance is used for both create and modify times, so on a new record they are
        // equal.
        Date date = new Date();

        europaInfo.setCreateAccount(account);
        europaInfo.setCreateTime(date);
        europaInfo.setModifyAccount(account);
        europaInfo.setModifyTime(date);

        String id = europaInfo.getId();
        // A blank id such as "" passes this check, and the next line turns it into null before the
        // save.
        Validate.isTrue(StringUtils.isBlank(id), "创建时，不能传入id信息，请检查!!");
        europaInfo.setId(null);

        String subSystem = europaInfo.getSubSystem();
        Validate.notBlank(subSystem, "创建时，必须传入选定的子系统信息");

        String code = europaInfo.getCode();
        Validate.notBlank(code, "创建时，必须传入数据视图业务编号，请检查!!");

        // Business codes are unique only within a tenant, and this lookup enforces that before
        // anything is written.
        EuropaInfoEntity currentEuropaInfo = this.europaInfoRepository.findByTenantCodeAndCode(tenantCode, code);
        Validate.isTrue(currentEuropaInfo == null, "创建时，当前业务编号对应的数据查询视图已经存在，请检查!!");

        String name = europaInfo.getName();
        Validate.notBlank(name, "创建时，数据视图的中文名必须填写!!");

        String sourceType = europaInfo.getSourceType();
        Validate.notBlank(sourceType, "创建时，数据源类型必须传入!!");

        String fileName = europaInfo.getFileName();
        // Blank file name and relative path are stored as empty strings, never as null.
        if(StringUtils.isBlank(fileName)){
            europaInfo.setFileName("");
        }

        String relativeLocal = europaInfo.getRelativeLocal();
        if(StringUtils.isBlank(relativeLocal)){
            europaInfo.setRelativeLocal("");
        }

        AbstractView abstractView = europaInfo.getView();
        Validate.notNull(abstractView, "错误的详细数据视图查询源，请检查!!");
        // The entity is saved before the strategy runs, so a strategy failure that leaves the
        // transaction depends on the rollback to remove the row.
        EuropaInfoEntity europaInfoEntity = this.nebulaToolkitService.copyObjectByWhiteList(europaInfo, EuropaInfoEntity.class, LinkedHashSet.class, ArrayList.class);
        this.europaInfoRepository.save(europaInfoEntity);

        // Copying the saved entity's id back onto the VO lets the strategy and the listeners see
        // the stored id.
        europaInfo.setId(europaInfoEntity.getId());
        // The view part is linked to its base record by business code, not by id.
        abstractView.setEuropaCode(code);
        EuropaInfoMaintainStrategy matchedEuropaInfoMaintainStrategy = this.matchedEuropaInfoMaintainStrategy(europaInfo);
        Validate.notNull(matchedEuropaInfoMaintainStrategy, "错误的数据视图运维策略，请检查!!");
        // Strategy creation comes before the listener calls, so listeners are not notified when
        // the strategy throws.
        matchedEuropaInfoMaintainStrategy.create(europaInfo);

        if (!CollectionUtils.isEmpty(this.europaInfoEventListeners)) {
            for (EuropaInfoEventListener europaInfoEventListener : this.europaInfoEventListeners) {
                europaInfoEventListener.onCreate(europaInfo);
            }
        }

        return europaInfo;
    }

    /**
     * Builds a typed VO from raw JSON, whose "view" part can only be read once the concrete view
     * class for its source type is known.
     */
    private EuropaInfoVo convertEuropaInfo(JSONObject europaInfo, String onTime) {
        Validate.notNull(europaInfo, onTime + "，错误的json格式信息");
        String sourceType = europaInfo.getString("sourceType");
        Validate.notBlank(sourceType, onTime + "，错误的数据视图实现源类型，请检查!!");

        ViewInfoConvertStrategy matchedViewInfoConvertStrategy = null;
        // The loop has no break, so when several strategies report the same source type, the last
        // one met in the set's iteration order is used.
        for (ViewInfoConvertStrategy viewInfoConvertStrategy : this.viewInfoConvertStrategies) {
            if (StringUtils.equals(viewInfoConvertStrategy.matchedSourceType(), sourceType)) {
                matchedViewInfoConvertStrategy = viewInfoConvertStrategy;
            }
        }

        Validate.notNull(matchedViewInfoConvertStrategy, onTime + "，未匹配到任何可用的数据视图信息转换策略，请检查!!");

        final Class<? extends AbstractView> abstractViewClass = matchedViewInfoConvertStrategy.getAbstractViewClass();
        Validate.notNull(abstractViewClass, onTime + "，错误的的具体数据视图类型，请检查!!");
        // 将抽象视图类型替换为匹配到的具体视图类型进行反序列化
        ParserConfig parserConfig = new ParserConfig() {
            @Override
            public ObjectDeserializer getDeserializer(Type type) {
                if (type == AbstractView.class) {
                    return super.getDeserializer(abstractViewClass);
                }

                return super.getDeserializer(type);
            }
        };

        // The JSONObject is turned back into text so that it is parsed again with the custom
        // config.
        EuropaInfoVo currentEuropaInfoVo = JSON.parseObject(europaInfo.toJSONString(), EuropaInfoVo.class, parserConfig, new Feature[0]);
        return currentEuropaInfoVo;
    }

    /**
     * 修改数据视图的方法，传入的不是真正的<code>EuropaInfoVo</code>，
     * 而仅仅是一个json结构的修改信息
     */
    @Override
    @Transactional
    public EuropaInfoVo update(JSONObject europaInfo) {
        EuropaInfoVo currentEuropaInfoVo = this.convertEuropaInfo(europaInfo, "修改时");
        return this.update(currentEuropaInfoVo);
    }

    /**
     * 更新数据视图的信息
     */
    @Transactional
    public EuropaInfoVo update(EuropaInfoVo europaInfo) {
        Validate.notNull(europaInfo, "修改时，将要添加的数据视图必须传入!!");

        SecurityContext securityContext = SecurityContextHolder.getContext();
        Authentication authentication = securityContext.getAuthentication();
        Object authDetailsObject = authentication.getDetails();
        String account = null;
        if (authDetailsObject instanceof UserIdentity) {
            UserIdentity userIdentity = (UserIdentity) authDetailsObject;
            account = userIdentity.getAccount();
        }else{
        	account = simpleSecurityProperties.getIndependencyUser();
        }
        Date date = new Date();

        europaInfo.setModifyAccount(account);
        europaInfo.setModifyTime(date);

        // The tenant is written onto the VO before its blank check, so a blank tenant stops the
        // call only after the VO has been changed.
        String tenantCode = TenantUtils.getTenantCode();
        europaInfo.setTenantCode(tenantCode);
        Validate.notBlank(tenantCode, "修改时，二级租户信息必须传入，请检查!!");
        String id = europaInfo.getId();
        Validate.notBlank(id, "修改时，必须传入id信息，请检查!!");

        EuropaInfoEntity currentEuropaInfo = this.europaInfoRepository.findById(id).orElse(null);
        Validate.notNull(currentEuropaInfo, "修改时，未找到指定的数据视图基本信息，请检查!!");
        // A record from another tenant gives the same message as a missing one.
        Validate.isTrue(StringUtils.equals(tenantCode, currentEuropaInfo.getTenantCode()), "修改时，未找到指定的数据视图基本信息，请检查!!");

        Boolean pageable = europaInfo.getPageable();
        Validate.notNull(pageable, "修改时，是否分页的设置必须传入，请检查!!");

        String name = europaInfo.getName();
        Validate.notBlank(name, "修改时，数据视图的中文名必须填写!!");

        // Unlike create, blank values are turned into "" only in locals that go to the entity, and
        // the VO keeps whatever was sent.
        String fileName = europaInfo.getFileName();
        if(StringUtils.isBlank(fileName)){
            fileName = "";
        }

        String relativeLocal = europaInfo.getRelativeLocal();
        if(StringUtils.isBlank(relativeLocal)){
            relativeLocal = "";
        }

        AbstractView abstractView = europaInfo.getView();
        Validate.notNull(abstractView, "错误的详细数据视图查询源，请检查!!");
        // Only name, file name, path, pageable and the modify fields change on the stored entity.
        // Code, sub system and source type stay as first saved.
        currentEuropaInfo.setName(name);
        currentEuropaInfo.setFileName(fileName);
        currentEuropaInfo.setRelativeLocal(relativeLocal);
        currentEuropaInfo.setPageable(pageable);
        currentEuropaInfo.setModifyAccount(europaInfo.getModifyAccount());
        currentEuropaInfo.setModifyTime(europaInfo.getModifyTime());
        this.europaInfoRepository.save(currentEuropaInfo);

        // The strategy is chosen from the incoming VO, not the stored entity, so it sees the
        // values from the request.
        EuropaInfoMaintainStrategy matchedEuropaInfoMaintainStrategy = this.matchedEuropaInfoMaintainStrategy(europaInfo);
        Validate.notNull(matchedEuropaInfoMaintainStrategy, "错误的数据视图运维策略，请检查!!");
        matchedEuropaInfoMaintainStrategy.update(europaInfo);
        if (!CollectionUtils.isEmpty(this.europaInfoEventListeners)) {
            for (EuropaInfoEventListener europaInfoEventListener : this.europaInfoEventListeners) {
                europaInfoEventListener.onUpdate(europaInfo);
            }
        }
        return europaInfo;
    }

    @Override
    @Transactional
    public void disable(String id) {
        Validate.notBlank(id, "错误的数据视图编号，请检查!!");
        EuropaInfoEntity currentEuropaInfo = this.europaInfoRepository.findById(id).orElse(null);
        Validate.notNull(currentEuropaInfo, "未找到指定的数据视图编号，请检查!!");
        Validate.isTrue(StringUtils.equals(TenantUtils.getTenantCode(), currentEuropaInfo.getTenantCode()), "未找到指定的数据视图编号，请检查!!");
        // Status 0 marks the view disabled. Only the status changes, and the strategy and
        // listeners are not called.
        currentEuropaInfo.setTstatus(0);
        this.europaInfoRepository.save(currentEuropaInfo);
    }

    @Override
    @Transactional
    public void enable(String id) {
        Validate.notBlank(id, "错误的数据视图编号，请检查!!");
        EuropaInfoEntity currentEuropaInfo = this.europaInfoRepository.findById(id).orElse(null);
        Validate.notNull(currentEuropaInfo, "未找到指定的数据视图编号，请检查!!");
        Validate.isTrue(StringUtils.equals(TenantUtils.getTenantCode(), currentEuropaInfo.getTenantCode()), "未找到指定的数据视图编号，请检查!!");
        // Status 1 marks the view enabled again. Like disable, only the status changes.
        currentEuropaInfo.setTstatus(1);
        this.europaInfoRepository.save(currentEuropaInfo);
    }

    @Override
    @Transactional
    public void delete(String id) {
        Validate.notBlank(id, "错误的数据视图编号，请检查!!");
        EuropaInfoEntity currentEuropaInfo = this.europaInfoRepository.findById(id).orElse(null);
        Validate.notNull(currentEuropaInfo, "未找到指定的数据视图编号，请检查!!");
        Validate.isTrue(StringUtils.equals(TenantUtils.getTenantCode(), currentEuropaInfo.getTenantCode()), "未找到指定的数据视图编号，请检查!!");
        // The full VO, with its view part, is rebuilt from the store so the strategy gets the same
        // shape it got on create.
        EuropaInfoVo currentEuropaInfoVo = this.findByTenantCodeAndCode(currentEuropaInfo.getTenantCode(), currentEuropaInfo.getCode());
        EuropaInfoMaintainStrategy matchedEuropaInfoMaintainStrategy = this.matchedEuropaInfoMaintainStrategy(currentEuropaInfoVo);
        // With no matching strategy, only the base record is removed.
        if (matchedEuropaInfoMaintainStrategy != null) {
            matchedEuropaInfoMaintainStrategy.delete(currentEuropaInfoVo);
        }
        // The base record is deleted after the strategy's delete, so the strategy can still reach
        // it while it runs.
        this.europaInfoRepository.delete(currentEuropaInfo);
    }

    @Override
    public EuropaInfoVo findByTenantCodeAndCode(String tenantCode, String code) {
        // Blank tenant or code gives null without a repository call, the same result as a code
        // that is not found.
        if (StringUtils.isAnyBlank(tenantCode, code)) {
            return null;
        }
        EuropaInfoEntity europaInfo = this.europaInfoRepository.findByTenantCodeAndCode(tenantCode, code);

        if (europaInfo == null) {
            return null;
        }

        // The view part comes from the matched strategy below, which looks it up by source type
        // and code.
        EuropaInfoVo europaInfoVo = this.nebulaToolkitService.copyObjectByWhiteList(europaInfo, EuropaInfoVo.class, LinkedHashSet.class, ArrayList.class);
        EuropaInfoMaintainStrategy matchedEuropaInfoMaintainStrategy = this.matchedEuropaInfoMaintainStrategy(europaInfoVo);
        // When no strategy matches, the caller gets the base fields with no view.
        if (matchedEuropaInfoMaintainStrategy == null) {
            return europaInfoVo;
        }
        AbstractView abstractView = matchedEuropaInfoMaintainStrategy.request(europaInfo.getSourceType(), europaInfo.getCode());
        europaInfoVo.setView(abstractView);
        return europaInfoVo;
    }

    /**
     * Returns the first strategy whose validate accepts the VO, in the set's iteration order, or
     * null when none does. Callers differ: create and update fail on null, delete skips the
     * strategy, and the lookup returns the VO without a view.
     */
    private EuropaInfoMaintainStrategy matchedEuropaInfoMaintainStrategy(EuropaInfoVo europaInfoVo) {
        EuropaInfoMaintainStrategy matchedEuropaInfoMaintainStrategy = null;
        for (EuropaInfoMaintainStrategy europaInfoMaintainStrategy : this.europaInfoMaintainStrategies) {
            if (europaInfoMaintainStrategy.validate(europaInfoVo)) {
                matchedEuropaInfoMaintainStrategy = europaInfoMaintainStrategy;
                break;
            }
        }
        return matchedEuropaInfoMaintainStrategy;
    }

    @Override
    public Page<EuropaInfoVo> findByConditions(Pageable pageable, EuropaInfoDto europaInfoDto) {
        Pageable pageableRequest = pageable;
        if (pageableRequest == null) {
            // With no paging given, the first page of 50 rows is used.
            pageableRequest = PageRequest.of(0, 50);
        }
        String tenantCode = TenantUtils.getTenantCode();
        // Writing the current tenant onto the filter limits results to that tenant, whatever the
        // caller put there.
        europaInfoDto.setTenantCode(tenantCode);
        Page<EuropaInfoEntity> pageResults = this.europaInfoRepository.findByConditions(pageableRequest, europaInfoDto);
        // An empty result returns null rather than an empty page, so callers must handle null.
        if (pageResults == null || pageResults.isEmpty()) {
            return null;
        }

        Collection<EuropaInfoVo> europaInfoVos = this.nebulaToolkitService.copyCollectionByWhiteList(pageResults, EuropaInfoEntity.class, EuropaInfoVo.class, LinkedHashSet.class, ArrayList.class);
        // The total comes from the repository page, not from the size of the copied list, so page
        // counts still cover all matching rows.
        return new PageImpl(Lists.newArrayList(europaInfoVos), pageableRequest, pageResults.getTotalElements());
    }

}
