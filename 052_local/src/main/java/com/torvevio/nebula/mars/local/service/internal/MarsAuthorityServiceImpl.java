/*
 * Manages tenant-scoped data-authority records. Each record is a header row plus detail rows (a
 * mode-group code, a mode key and optional values) and excluded-field rows. create and update
 * check a DTO against the registered scope, mode-group and mode registers, persist the header and
 * rebuild its child rows, then notify any event listeners. Value arrays are stored as comma-joined
 * strings, and the callback splits them back when an entity is copied to MarsAuthority. Status 1
 * means active and 0 disabled. buildMarsAuthority reloads a full snapshot by id, so listeners can
 * be handed before and after states around each write.
 */
package com.torvevio.nebula.mars.local.service.internal;

import com.torvevio.nebula.common.service.CopyObjectCallback;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityDetailEntity;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityEntity;
import com.torvevio.nebula.mars.local.entity.MarsAuthorityExcludedFieldDetailEntity;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityDetailRepository;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityExcludedFieldDetailRepository;
import com.torvevio.nebula.mars.local.repository.MarsAuthorityRepository;
import com.torvevio.nebula.mars.sdk.dto.MarsAuthorityDetailDto;
import com.torvevio.nebula.mars.sdk.dto.MarsAuthorityDto;
import com.torvevio.nebula.mars.sdk.dto.MarsAuthorityExcludedFieldDetailDto;
import com.torvevio.nebula.mars.sdk.event.MarsAuthorityEventListener;
import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeGroupRegister;
import com.torvevio.nebula.mars.sdk.register.SelectAuthorityModeRegister;
import com.torvevio.nebula.mars.sdk.register.SelectScopeRegister;
import com.torvevio.nebula.mars.sdk.service.MarsAuthorityService;
import com.torvevio.nebula.mars.sdk.service.SelectScopeRegisterService;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthority;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityDetail;
import com.torvevio.nebula.mars.sdk.vo.MarsAuthorityExcludedFieldDetail;
import com.torvevio.nebula.mars.sdk.vo.SelectScopeRegisterVo;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 数据权限领域服务
 */
@Lazy
@Component("marsAuthorityService")
public class MarsAuthorityServiceImpl implements MarsAuthorityService, CopyObjectCallback<MarsAuthorityEntity, MarsAuthority> {

	/**
	 * Header repository, queried by business code within the current tenant code or by technical
	 * id.
	 */
	@Autowired
	private MarsAuthorityRepository marsAuthorityRepository;
	@Autowired
	private MarsAuthorityDetailRepository marsAuthorityDetailRepository;
	@Autowired
	private MarsAuthorityExcludedFieldDetailRepository marsAuthorityExcludedFieldDetailRepository;
	/**
	 * Optional register lists. validate and buildMarsAuthorityDetail scan these linearly for a
	 * matching scope key, group code or mode key.
	 */
	@Autowired(required = false)
	@Lazy
	private List<SelectScopeRegister> selectScopeRegisters;
	@Autowired(required = false)
	@Lazy
	private List<SelectAuthorityModeGroupRegister> selectAuthorityModeGroupRegisters;
	@Autowired(required = false)
	@Lazy
	private List<SelectAuthorityModeRegister> selectAuthorityModeRegisters;
	/**
	 * Used only by findByListCodeAndCurrentUser, to list scope registers and to decide whether an
	 * authority's scope values match.
	 */
	@Autowired(required = false)
	private SelectScopeRegisterService selectScopeRegisterService;
	/**
	 * Copies between DTO, VO and entity types. Passing "marsSelectDetails" as the trailing
	 * white-list name is what carries the detail set across, and calls without it copy the header
	 * only.
	 */
	@Autowired
	private NebulaToolkitService nebulaToolkitService;

	/**
	 * When no listener is registered, the snapshot reloads that exist only to feed listeners are
	 * skipped.
	 */
	@Autowired(required = false)
	private List<MarsAuthorityEventListener> eventListeners;

	/**
	 * Creates a new authority in the current tenant. The DTO must have no id and must carry a code
	 * that is unused in that tenant. The header is saved first, then the detail rows and
	 * excluded-field rows, and listeners receive a freshly reloaded copy.
	 */
	@Override
	@Transactional
	public MarsAuthority create(MarsAuthorityDto marsAuthorityDto) {
		Validate.notNull(marsAuthorityDto, "数据权限添加时，发现错误的输入参数");
		String id = marsAuthorityDto.getId();
		// The id is generated by the save below and read back afterwards, so a caller-supplied id
		// is rejected.
		Validate.isTrue(StringUtils.isBlank(id), "数据权限创建时，不允许传入数据权限的技术编号（id）");

		String code = marsAuthorityDto.getCode();
		Validate.notBlank(code, "数据权限添加时，发现没有设定信息的业务编号!!");
		// Uniqueness of the code is checked per tenant, so the same code may exist under another
		// tenant code.
		MarsAuthorityEntity exist = marsAuthorityRepository.findByCodeAndTenantCode(code, TenantUtils.getTenantCode());

		Validate.isTrue(exist == null, "数据权限添加时，发现业务编号已经被使用，请检查!!");
		/* 将Dto层对象信息转为Vo层对象 */
		MarsAuthority marsAuthority = this.nebulaToolkitService.copyObjectByWhiteList(marsAuthorityDto, MarsAuthority.class, LinkedHashSet.class, ArrayList.class, "marsSelectDetails");
		// 转化ScopeValues
		marsAuthority.setScopeValues(marsAuthorityDto.getScopeValues());

		// Indexes the DTO details by selectModeKey. The merge function returns its first argument,
		// so for duplicate keys the element met first in the set is kept.
		Set<MarsAuthorityDetailDto> marsAuthorityDetailDtos = marsAuthorityDto.getMarsSelectDetails();
		if (CollectionUtils.isEmpty(marsAuthorityDetailDtos)) {
			// An absent set is replaced with an empty one so the stream and the later emptiness
			// check both work.
			marsAuthorityDetailDtos = Sets.newLinkedHashSet();
		}
		Map<String, MarsAuthorityDetailDto> marsAuthorityDetailDtoMapping = marsAuthorityDetailDtos.stream()
				.collect(Collectors.toMap(MarsAuthorityDetailDto::getSelectModeKey, item -> item, (n, o) -> n));

		// These are the VO copies produced by the white-list copy, and they are what gets
		// persisted later.
		Set<MarsAuthorityDetail> marsAuthorityDetails = marsAuthority.getMarsSelectDetails();
		if (CollectionUtils.isEmpty(marsAuthorityDetails)) {
			marsAuthorityDetails = Sets.newLinkedHashSet();
		}
		Map<String, MarsAuthorityDetail> marsAuthorityDetailMapping = marsAuthorityDetails.stream().
				collect(Collectors.toMap(MarsAuthorityDetail::getSelectModeKey, item -> item, (n, o) -> n));

		// Reassigns selectModeValues from each DTO detail onto the VO detail with the same key;
		// for example, DTO detail "k" with ["x","y"] gives VO detail "k" the values ["x","y"].
		for (Map.Entry<String, MarsAuthorityDetailDto> marsAuthorityDetailDtoEntry : marsAuthorityDetailDtoMapping.entrySet()) {
			String selectModeKey = marsAuthorityDetailDtoEntry.getKey();
			MarsAuthorityDetailDto marsAuthorityDetailDto = marsAuthorityDetailDtoEntry.getValue();

			MarsAuthorityDetail marsAuthorityDetail = marsAuthorityDetailMapping.get(selectModeKey);
			if (marsAuthorityDetailDto == null) {
				continue;
			}
			if (marsAuthorityDetailDto != null) {
				marsAuthorityDetail.setSelectModeValues(marsAuthorityDetailDto.getSelectModeValues());
			}
		}
		
		// 验证部分业务信息
		validate(marsAuthority, "数据权限添加时");

		// Checked after validate, so a missing competence code or name is reported before missing
		// scope values.
		String[] scopeValues = marsAuthority.getScopeValues();
		Validate.isTrue(scopeValues != null && scopeValues.length > 0, "数据权限添加时，至少有一个选定的业务范围，没有按照要求传入业务值，请检查!!");

		// 选定租户
		String tenantCode = TenantUtils.getTenantCode();
		// The tenant always comes from TenantUtils, never from the DTO.
		marsAuthority.setTenantCode(tenantCode);

		// 获取当前操作的用户信息
		SecurityContext securityContext = SecurityContextHolder.getContext();
		// Used as the account when the security context has no Authentication.
		String userAccount = "admin";
		Authentication authentication = securityContext.getAuthentication();
		if (authentication != null) {
			userAccount = authentication.getName();
		}

		// 设置创建修改人信息
		marsAuthority.setCreateAccount(userAccount);
		// All four audit fields get the same account name, because no separate display name is
		// looked up.
		marsAuthority.setCreateName(userAccount);
		marsAuthority.setModifyAccount(userAccount);
		marsAuthority.setModifyName(userAccount);

		// 设置创建修改时间
		Date now = new Date();
		// A single Date instance makes create and modify times identical on a new record.
		marsAuthority.setCreateTime(now);
		marsAuthority.setModifyTime(now);

		// 默认设置为有效
		marsAuthority.setStatus(1);

		// 转为Entity对象
		MarsAuthorityEntity marsAuthorityEntity =  this.nebulaToolkitService.copyObjectByWhiteList(marsAuthority, MarsAuthorityEntity.class, 
				LinkedHashSet.class, ArrayList.class);
		// Status and tenant are set again on the entity after the copy, and scope values are
		// stored joined, so ["A","B"] becomes "A,B".
		marsAuthorityEntity.setStatus(1);
		marsAuthorityEntity.setTenantCode(tenantCode);
		marsAuthorityEntity.setScopeValues(StringUtils.join(scopeValues, ","));

		// 保存
		marsAuthorityRepository.save(marsAuthorityEntity);
		// Copies the generated id back so the returned VO identifies the saved row.
		marsAuthority.setId(marsAuthorityEntity.getId());
		
		//排除字段信息
		Set<MarsAuthorityExcludedFieldDetailDto> excludedFieldDetails=marsAuthorityDto.getExcludedFieldDetails();
		//判断数据项（MarsSelectDetails）或者排除列表（MarsAuthorityExcludedFieldDetail）是否为空
		//若两者都为空，则不符合数据项选择/排除字段任一条件，抛出异常
		if(CollectionUtils.isEmpty(marsAuthorityDetails) && CollectionUtils.isEmpty(excludedFieldDetails)) {
			// The header is already saved at this point. The unchecked exception propagates out of
			// the @Transactional method, whose default rules mark the transaction for rollback on
			// a runtime exception.
			throw new IllegalArgumentException("创建数据权限时，要么需设定数据项选项，要么徐设定排除的列表选项");
		}else {
			//若数据项（MarsSelectDetails）不为空，通过函数写入
			if(!CollectionUtils.isEmpty(marsAuthorityDetails)) {
				// Each detail is validated against the registers while it is saved, so an invalid
				// detail throws only after the header exists.
				this.buildMarsAuthorityDetail(marsAuthorityDetails, marsAuthorityEntity, "数据权限添加时");
			}
			//若排除字段信息（MarsAuthorityExcludedFieldDetail）不为空，通过函数写入
			if (!CollectionUtils.isEmpty(excludedFieldDetails) ) {
				this.buildMarsAuthorityExcludedFieldDetail(excludedFieldDetails,marsAuthorityEntity, "数据权限添加时");
			}
		}
		if (!CollectionUtils.isEmpty(eventListeners)) {
			// Listeners get a reload by id that includes the persisted details and excluded
			// fields, not the VO being returned.
			MarsAuthority authority = this.buildMarsAuthority(marsAuthorityEntity.getId());
			eventListeners.forEach((eventListener) -> {
				eventListener.onCreated(authority);
			});
		}
		// The returned VO is built from the DTO, carrying the new header id and the detail ids set
		// by buildMarsAuthorityDetail.
		return marsAuthority;
	}

	/**
	 * 建立需要排除内容的详细定义 
	 * @param excludedFieldDetails
	 * @param marsAuthorityEntity
	 * @param onTime
	 */
	private void buildMarsAuthorityExcludedFieldDetail(Set<MarsAuthorityExcludedFieldDetailDto> excludedFieldDetails,MarsAuthorityEntity marsAuthorityEntity, String onTime) {
		//遍历多个需排除字段到多个不同实例，对其中的每一个实例进行操作
		for(MarsAuthorityExcludedFieldDetailDto marsAuthorityExcludedFieldDetailDto:excludedFieldDetails) {
			// Entries with a null or empty field name are skipped, so a set made only of such
			// entries saves nothing.
			String excludedField=marsAuthorityExcludedFieldDetailDto.getExcludedField();
			//对于无需建立排除字段的内容不进行建立
			if(StringUtils.isEmpty(excludedField)) {
				continue;
			}
			// Each non-empty field name becomes its own row linked to the header entity.
			MarsAuthorityExcludedFieldDetailEntity excludedFieldDetailEntity=new MarsAuthorityExcludedFieldDetailEntity();

			excludedFieldDetailEntity.setExcludedField(excludedField);
			excludedFieldDetailEntity.setMarsAuthority(marsAuthorityEntity);
			marsAuthorityExcludedFieldDetailRepository.save(excludedFieldDetailEntity);
		}
	}

	/**
	 * 构建细项
	 */
	private void buildMarsAuthorityDetail(
			Set<MarsAuthorityDetail> marsAuthorityDetails,
			MarsAuthorityEntity marsAuthorityEntity, String onTime) {
		// For each detail, the group code must equal some register's groupCode() and the mode key
		// must equal some register's modeKey(). The first matching mode register decides whether
		// values are required.
		for (MarsAuthorityDetail marsAuthorityDetailItem : marsAuthorityDetails) {
			String selectModeGroupCode = marsAuthorityDetailItem.getSelectModeGroupCode();
			Validate.notBlank(selectModeGroupCode, onTime + "，至少有一个数据权限项目的项目分组（selectModeGroupCode）没有填写，请检查!!");
			// 检验分组信息在注册器中已经注册了
			boolean existSelectAuthorityModeGroupRegister = false;
			// Only existence is checked here; the matching group register itself is not kept.
			for (SelectAuthorityModeGroupRegister selectAuthorityModeGroupRegister : this.selectAuthorityModeGroupRegisters) {
				if (StringUtils.equals(selectAuthorityModeGroupRegister.groupCode(), selectModeGroupCode)) {
					existSelectAuthorityModeGroupRegister = true;
					break;
				}
			}
			Validate.isTrue(existSelectAuthorityModeGroupRegister, onTime + "，至少有一个数据权限项目的项目分组并没有注册，请检查!!");

			String selectModeKey = marsAuthorityDetailItem.getSelectModeKey();
			Validate.notBlank(selectModeKey, onTime + "，至少有一个数据权限的项目选择方式的key没有填写，请检查!!");
			SelectAuthorityModeRegister selectAuthorityModeRegister = null;
			for (SelectAuthorityModeRegister selectAuthorityModeRegisterItem : this.selectAuthorityModeRegisters) {
				if (StringUtils.equals(selectAuthorityModeRegisterItem.modeKey(), selectModeKey)) {
					selectAuthorityModeRegister = selectAuthorityModeRegisterItem;
					break;
				}
			}
			Validate.notNull(selectAuthorityModeRegister, onTime + "，至少有一个数据权限的选择方式没有正确填写选择项的key（selectModeKey）");

			// Values stay null for a mode whose register is not static, so values the caller
			// supplies for such a mode are dropped and the column is stored as null.
			String[] selectModeValues = null;
			if (selectAuthorityModeRegister.isStaticValue()) {
				selectModeValues = marsAuthorityDetailItem.getSelectModeValues();
				// A static mode needs at least one value; an empty array fails here.
				Validate.isTrue(selectModeValues != null && selectModeValues.length > 0, onTime + "，至少有一个数据权限的选择方式，没有按照要求传入业务值，请检查!!");
			}
			MarsAuthorityDetailEntity marsAuthorityDetailEntity = new MarsAuthorityDetailEntity();
			marsAuthorityDetailEntity.setMarsAuthority(marsAuthorityEntity);
			marsAuthorityDetailEntity.setSelectModeGroupCode(selectModeGroupCode);
			marsAuthorityDetailEntity.setSelectModeKey(selectModeKey);
			// Joins the values, so ["u1","u2"] becomes "u1,u2", and the callback splits this back
			// on read.
			marsAuthorityDetailEntity.setSelectModeValues(selectModeValues == null ? null : StringUtils.join(selectModeValues, ","));
			marsAuthorityDetailRepository.save(marsAuthorityDetailEntity);
			// Writes the generated row id back onto the caller's VO detail, which is the object
			// returned by create or update.
			marsAuthorityDetailItem.setId(marsAuthorityDetailEntity.getId());
		}
	}

	/**
	 * Requires competence code, list code, name and scope key to be non-blank, and requires the
	 * scope key to be registered by a SelectScopeRegister.
	 */
	private void validate(MarsAuthority marsAuthority, String onTime) {
		String competenceCode = marsAuthority.getCompetenceCode();
		Validate.notBlank(competenceCode, onTime + "，未发现功能业务编号，请检查!!");
		String listCode = marsAuthority.getListCode();		
		Validate.notBlank(listCode, onTime + "，未发现列表信息业务编号，请检查!!");
		String name = marsAuthority.getName();
		Validate.notBlank(name, onTime + "，未发现正确的数据权限名称信息，请检查!!");
		String scopeKey = marsAuthority.getScopeKey();
		Validate.notBlank(scopeKey, onTime + "，未发现正确的业务范围选择标识，请检查!!");
		boolean exsitSelectScopeRegister = false;
		// A linear scan that stops at the first register whose scopeKey() equals the authority's
		// scope key.
		for (SelectScopeRegister selectScopeRegister : this.selectScopeRegisters) {
			if (StringUtils.equals(selectScopeRegister.scopeKey(), scopeKey)) {
				exsitSelectScopeRegister = true;
				break;
			}
		}
		// The %s placeholder is filled with the scope key by Validate's String.format-style
		// message.
		Validate.isTrue(exsitSelectScopeRegister, "数据权限添加时，未发现正确的业务范围注册器（exsitSelectScopeRegister：%s），请检查!", scopeKey);
	}

	/**
	 * Updates an existing header by id and replaces all of its detail and excluded-field rows. A
	 * snapshot is taken before any write, so listeners receive both the before and after states.
	 */
	@Override
	@Transactional
	public MarsAuthority update(MarsAuthorityDto marsAuthorityDto) {
		Validate.notNull(marsAuthorityDto, "数据权限修改时，发现错误的输入参数");

		String id = marsAuthorityDto.getId();
		Validate.notBlank(id, "数据权限修改时，未发现优惠政策的技术编号id，请检查!!");
		// Lookup is by id alone, with no tenant filter, unlike the code-based lookups.
		MarsAuthorityEntity exsitMarsAuthorityEntity = marsAuthorityRepository.findById(id).orElse(null);
		Validate.notNull(exsitMarsAuthorityEntity, "数据权限修改时，未发现优惠政策的技术编号对应的信息，请检查!!");

		//记录原始参数信息
		MarsAuthority oldAuthority = this.buildMarsAuthority(id);
		/* 将Dto层对象信息转为Vo层对象 */
		MarsAuthority marsAuthority = this.nebulaToolkitService.copyObjectByWhiteList(marsAuthorityDto, MarsAuthority.class, LinkedHashSet.class, ArrayList.class, "marsSelectDetails");

		//转化ScopeValues
		marsAuthority.setScopeValues(marsAuthorityDto.getScopeValues());

		// Same key mapping as in create: for duplicate selectModeKey values, the earlier DTO
		// detail wins.
		Set<MarsAuthorityDetailDto> marsAuthorityDetailDtos = marsAuthorityDto.getMarsSelectDetails();
		if (CollectionUtils.isEmpty(marsAuthorityDetailDtos)) {
			marsAuthorityDetailDtos = Sets.newLinkedHashSet();
		}
		Map<String, MarsAuthorityDetailDto> marsAuthorityDetailDtoMapping = marsAuthorityDetailDtos.stream()
				.collect(Collectors.toMap(MarsAuthorityDetailDto::getSelectModeKey, item -> item, (n, o) -> n));

		Set<MarsAuthorityDetail> marsAuthorityDetails= marsAuthority.getMarsSelectDetails();
		if (CollectionUtils.isEmpty(marsAuthorityDetails)) {
			marsAuthorityDetails = Sets.newLinkedHashSet();
		}

		Map<String, MarsAuthorityDetail> marsAuthorityDetailMapping = marsAuthorityDetails.stream()
				.collect(Collectors.toMap(MarsAuthorityDetail::getSelectModeKey, item -> item, (n, o) -> n));

		for (Map.Entry<String, MarsAuthorityDetailDto> marsAuthorityDetailDtoEntry : marsAuthorityDetailDtoMapping.entrySet()) {
			String selectModeKey = marsAuthorityDetailDtoEntry.getKey();
			MarsAuthorityDetailDto marsAuthorityDetailDto = marsAuthorityDetailDtoEntry.getValue();

			MarsAuthorityDetail marsAuthorityDetail = marsAuthorityDetailMapping.get(selectModeKey);
			if (marsAuthorityDetailDto == null) {
				continue;
			}
			if (marsAuthorityDetailDto != null) {
				marsAuthorityDetail.setSelectModeValues(marsAuthorityDetailDto.getSelectModeValues());
			}
		}

		// Only the modify account is written below, so this account name does not reach
		// createAccount.
		SecurityContext securityContext = SecurityContextHolder.getContext();
		String userAccount = "admin";
		Authentication authentication = securityContext.getAuthentication();
		if (authentication != null) {
			userAccount = authentication.getName();
		}

		//设置修改时间为当前时间
		Date now = new Date();

		// Here scope values are checked before validate, the reverse of create's order, which only
		// changes which message a doubly-invalid DTO gets.
		String[] scopeValues = marsAuthority.getScopeValues();
		Validate.isTrue(scopeValues != null && scopeValues.length > 0, "数据权限修改时，至少有一个选定的业务范围，没有按照要求传入业务值，请检查!!");

		//验证部分业务信息
		validate(marsAuthority, "数据权限修改时");

		// Only these columns are overwritten. Code, tenant, status and the create fields keep
		// their stored values even if the DTO carries others.
		exsitMarsAuthorityEntity.setCompetenceCode(marsAuthority.getCompetenceCode());
		exsitMarsAuthorityEntity.setCompetenceName(marsAuthority.getCompetenceName());
		exsitMarsAuthorityEntity.setListCode(marsAuthority.getListCode());
		exsitMarsAuthorityEntity.setListName(marsAuthority.getListName());
		exsitMarsAuthorityEntity.setName(marsAuthority.getName());
		exsitMarsAuthorityEntity.setScopeKey(marsAuthority.getScopeKey());
		exsitMarsAuthorityEntity.setScopeValues(StringUtils.join(scopeValues, ","));
		//设置操作的用户信息
		exsitMarsAuthorityEntity.setModifyAccount(userAccount);	
		exsitMarsAuthorityEntity.setModifyTime(now);
		// The header save precedes the emptiness check below, so that exception relies on the
		// transaction rollback just as in create.
		marsAuthorityRepository.save(exsitMarsAuthorityEntity);

		//排除字段信息
		Set<MarsAuthorityExcludedFieldDetailDto> excludedFieldDetails=marsAuthorityDto.getExcludedFieldDetails();
		//判断数据项（MarsSelectDetails）或者排除列表（MarsAuthorityExcludedFieldDetail）是否为空，
		//若两者都为空，则不符合数据项选择/排除字段任一条件，抛出异常
		if(CollectionUtils.isEmpty(marsAuthorityDetails) && CollectionUtils.isEmpty(excludedFieldDetails)) {
			// Rejects an update that would leave the authority with neither detail rows nor
			// excluded-field rows.
			throw new IllegalArgumentException("修改数据权限时，要么需设定数据项选项，要么徐设定排除的列表选项");
		}else {
			//删除原数据项信息后写入新数据项信息
			//先根据父实例删除表中与之相对应的子实例
			marsAuthorityDetailRepository.deleteByMarsAuthorityid(id);
			//若数据项（MarsSelectDetails）不为空，将参数以函数形式传入，并写入数据项数据
			if(!CollectionUtils.isEmpty(marsAuthorityDetails)) {
				// Details are rebuilt after deleting every existing detail row for this id, so
				// detail rows get new ids on each update.
				this.buildMarsAuthorityDetail(marsAuthorityDetails, exsitMarsAuthorityEntity, "数据权限修改时");
			}
			//删除原排除数据项信息
			//先根据父实例删除表中与之相对应的子实例
			marsAuthorityExcludedFieldDetailRepository.deleteByMarsAuthorityid(id);
			//若排除字段（MarsAuthorityExcludedFieldDetails）不为空，将参数以函数形式传入，并写入排除字段数据
			if (!CollectionUtils.isEmpty(excludedFieldDetails)) {
				// Runs after all excluded-field rows for this id are deleted. With an empty set
				// and non-empty details, the authority ends up with no excluded fields.
				this.buildMarsAuthorityExcludedFieldDetail(excludedFieldDetails, exsitMarsAuthorityEntity, "数据权限添加时");
			}
		}
		// The after-state reload happens only when listeners exist; oldAuthority is loaded in
		// every case.
		if (!CollectionUtils.isEmpty(eventListeners)) {
			//记录修改后的参数信息
			MarsAuthority newAuthority = this.buildMarsAuthority(id);
			eventListeners.forEach((eventListener) -> {
				eventListener.onUpdate(oldAuthority, newAuthority);
			});
		}
		// Returns the VO built from the DTO rather than the reloaded state, so fields not copied
		// to the entity, such as status, reflect the DTO.
		return marsAuthority;
	}

	/**
	 * Activates an authority by code in the current tenant. An unknown code returns silently, and
	 * an already active record is saved again and still triggers onEffective.
	 */
	@Override
	@Transactional
	public void effective(String code) {
		Validate.notBlank(code, "数据权限启用时，必须传入数据权限的业务编号信息，请检查!!");
		String tenantCode = TenantUtils.getTenantCode();
		MarsAuthorityEntity marsAuthorityEntity = marsAuthorityRepository.findByCodeAndTenantCode(code, tenantCode);
		if (marsAuthorityEntity == null) {
			return;
		}
		//记录原始参数信息
		MarsAuthority oldAuthority = this.buildMarsAuthority(marsAuthorityEntity.getId());
		// Status 1 is the same value create assigns to new records.
		marsAuthorityEntity.setStatus(1);
		marsAuthorityRepository.save(marsAuthorityEntity);
		if (!CollectionUtils.isEmpty(eventListeners)) {
			//记录修改后的参数信息
			MarsAuthority newAuthority = this.buildMarsAuthority(marsAuthorityEntity.getId());
			eventListeners.forEach((eventListener) -> {
				eventListener.onEffective(oldAuthority, newAuthority);
			});
		}
	}

	/**
	 * Disables an authority by code in the current tenant. It mirrors effective but sets status 0
	 * and calls onInvalid.
	 */
	@Override
	@Transactional
	public void invalid(String code) {
		Validate.notBlank(code, "数据权限禁用时，必须传入数据权限的业务编号信息，请检查!!");
		String tenantCode = TenantUtils.getTenantCode();
		MarsAuthorityEntity marsAuthorityEntity = marsAuthorityRepository.findByCodeAndTenantCode(code, tenantCode);
		if (marsAuthorityEntity == null) {
			return;
		}
		//记录原始参数信息
		MarsAuthority oldAuthority = this.buildMarsAuthority(marsAuthorityEntity.getId());
		// Status 0 is the only value other than 1 that this class writes.
		marsAuthorityEntity.setStatus(0);
		marsAuthorityRepository.save(marsAuthorityEntity);
		if (!CollectionUtils.isEmpty(eventListeners)) {
			//记录修改后的参数信息
			MarsAuthority newAuthority = this.buildMarsAuthority(marsAuthorityEntity.getId());
			eventListeners.forEach((eventListener) -> {
				eventListener.onInvalid(oldAuthority, newAuthority);
			});
		}
	}

	/**
	 * Deletes an authority by code in the current tenant. The snapshot is loaded before any delete
	 * so onDeleted can still describe the removed record, and an unknown code returns silently.
	 */
	@Override
	@Transactional
	public void deleteByCode(String code) {
		Validate.notBlank(code, "数据权限删除时，必须传入数据权限的业务编号信息，请检查!!");
		String tenantCode = TenantUtils.getTenantCode();
		MarsAuthorityEntity marsAuthorityEntity = marsAuthorityRepository.findByCodeAndTenantCode(code, tenantCode);
		if (marsAuthorityEntity == null) {
			return;
		}
		//记录原始参数信息
		MarsAuthority deleteMarsAuthority = this.buildMarsAuthority(marsAuthorityEntity.getId());
		//删排除表和描述表中以该实例为父类的子类
		marsAuthorityDetailRepository.deleteByMarsAuthorityid(marsAuthorityEntity.getId());
		// Child rows are removed before the header, so no detail or excluded-field row is left
		// pointing at a deleted header.
		marsAuthorityExcludedFieldDetailRepository.deleteByMarsAuthorityid(marsAuthorityEntity.getId());
		//再删除该实例
		marsAuthorityRepository.delete(marsAuthorityEntity);
		// No reload follows the delete; listeners receive only the pre-delete snapshot.
		if (!CollectionUtils.isEmpty(eventListeners)) {
			eventListeners.forEach((eventListener) -> {
				eventListener.onDeleted(deleteMarsAuthority);
			});
		}
	}

	/**
	 * Header-only lookup. Without "marsSelectDetails" in the white list, detail sets are not
	 * copied, unlike findDetailByCode.
	 */
	public MarsAuthority findByCode(String code) {
		if (StringUtils.isBlank(code)) {
			return null;
		}
		MarsAuthorityEntity marsAuthorityEntity = marsAuthorityRepository.findByCodeAndTenantCode(code, TenantUtils.getTenantCode());
		if (marsAuthorityEntity == null) {
			return null;
		}
		MarsAuthority marsAuthority = this.nebulaToolkitService.copyObjectByWhiteList(marsAuthorityEntity, MarsAuthority.class, LinkedHashSet.class, ArrayList.class);
		return marsAuthority;
	}

	/**
	 * Uses the repository's detail query and copies marsSelectDetails as well. Blank codes and
	 * missing records both give null.
	 */
	@Override
	public MarsAuthority findDetailByCode(String code) {
		if (StringUtils.isBlank(code)) {
			return null;
		}
		String tenantCode = TenantUtils.getTenantCode();

		MarsAuthorityEntity marsAuthorityEntity = marsAuthorityRepository.findDetailByCode(code, tenantCode);
		if (marsAuthorityEntity == null) {
			return null;
		}
		MarsAuthority marsAuthority = this.nebulaToolkitService.copyObjectByWhiteList(marsAuthorityEntity, MarsAuthority.class, LinkedHashSet.class, ArrayList.class, "marsSelectDetails");
		return marsAuthority;
	}

	/**
	 * Returns an empty HashSet for a blank list code or no match. Otherwise it returns a
	 * LinkedHashSet in the order the toolkit returns the copies, without details.
	 */
	@Override
	public Set<MarsAuthority> findByListCode(String listCode) {
		if (StringUtils.isBlank(listCode)) {
			return Sets.newHashSet();
		}
		String tenantCode = TenantUtils.getTenantCode();
		Set<MarsAuthorityEntity> marsAuthorityEntities = marsAuthorityRepository.findByListCodeAndTenantCode(listCode, tenantCode);

		if (CollectionUtils.isEmpty(marsAuthorityEntities)) {
			return Sets.newHashSet();
		}
		// Converts every header at once, and the result is wrapped in a LinkedHashSet.
		Collection<MarsAuthority> marsAuthorities = this.nebulaToolkitService.copyCollectionByWhiteList(marsAuthorityEntities, MarsAuthorityEntity.class,
				MarsAuthority.class, LinkedHashSet.class, ArrayList.class);
		return Sets.newLinkedHashSet(marsAuthorities);
	}

	/**
	 * 根据列表业务编号 和 租户信息，查询数据权限信息，查询的过程中，会把所有下级信息一并查询出来放入返回值中 返回值是集合，用于解决一个列表可能对应多个数据权限的情形
	 *
	 * @param listCode
	 *            列表信息的业务编号
	 * @return 数据权限集合
	 */
	private Set<MarsAuthority> findDetailsByListCode(String listCode) {
		// Same contract as findByListCode, but it uses the detail query and copies detail sets,
		// which findByListCodeAndCurrentUser needs.
		if (StringUtils.isBlank(listCode)) {
			return Sets.newHashSet();
		}
		String tenantCode = TenantUtils.getTenantCode();
		Set<MarsAuthorityEntity> marsAuthorityEntities = marsAuthorityRepository.findDetailByListCode(listCode, tenantCode);

		if (CollectionUtils.isEmpty(marsAuthorityEntities)) {
			return Sets.newHashSet();
		}
		Collection<MarsAuthority> marsAuthorities = this.nebulaToolkitService.copyCollectionByWhiteList(marsAuthorityEntities, MarsAuthorityEntity.class,
				MarsAuthority.class, LinkedHashSet.class, ArrayList.class, "marsSelectDetails");
		return Sets.newLinkedHashSet(marsAuthorities);
	}

	/**
	 * Keeps those authorities for the list whose scope key belongs to a registered scope and whose
	 * scope values selectScopeRegisterService.matched accepts. A blank list code, no authorities
	 * or no registers each yield an empty set.
	 */
	@Override
	public Set<MarsAuthority> findByListCodeAndCurrentUser(String listCode) {
		if (StringUtils.isBlank(listCode)) {
			return Sets.newHashSet();
		}
		Set<MarsAuthority> matchedMarsAuthoritys = Sets.newLinkedHashSet();
		Set<MarsAuthority> marsAuthoritys = findDetailsByListCode(listCode);
		if (CollectionUtils.isEmpty(marsAuthoritys)) {
			return Sets.newHashSet();
		}
		List<SelectScopeRegisterVo> selectScopeRegisters = this.selectScopeRegisterService.findRegisters();
		if (CollectionUtils.isEmpty(selectScopeRegisters)) {
			return Sets.newHashSet();
		}

		for (MarsAuthority marsAuthority : marsAuthoritys) {
			// 当前数据权限对应的业务范围和业务值信息
			String currentScopeKey = marsAuthority.getScopeKey();
			String[] scopeValues = marsAuthority.getScopeValues();

			// An authority without scope values can never match, so it is skipped before any
			// register is consulted.
			if (scopeValues == null || scopeValues.length == 0) {
				continue;
			}

			for (SelectScopeRegisterVo selectScopeRegister : selectScopeRegisters) {
				String scopeKey = selectScopeRegister.getScopeKey();
				// The key comparison happens first, so matched is called only for a registered
				// scope. The break adds each authority at most once.
				if (StringUtils.equals(currentScopeKey, scopeKey) && this.selectScopeRegisterService.matched(currentScopeKey, scopeValues)) {
					matchedMarsAuthoritys.add(marsAuthority);
					break;
				}
			}
		}
		return matchedMarsAuthoritys;
	}

	/**
	 * Uses exact class identity, so subclasses of either type do not select this callback.
	 */
	@Override
	public boolean validate(Class<?> sourceClass, Class<?> targetClass) {
		return sourceClass == MarsAuthorityEntity.class && targetClass == MarsAuthority.class;
	}

	/**
	 * Source and target lists are paired by index, so targetObjects must be at least as long as
	 * sourceObjects and in the same order.
	 */
	@Override
	public void callback(Class<MarsAuthorityEntity> sourceClass, List<MarsAuthorityEntity> sourceObjects, Class<MarsAuthority> targetClass,
			List<MarsAuthority> targetObjects) {
		for (int index = 0; index < sourceObjects.size(); index++) {
			MarsAuthorityEntity marsAuthorityEntity = sourceObjects.get(index);
			MarsAuthority marsAuthority = targetObjects.get(index);

			// 指定业务范围转换
			String scopeCodes = marsAuthorityEntity.getScopeValues();
			// Splits the comma-joined column, so "A,B" becomes ["A","B"]. Commons-lang split
			// yields null for a null column and drops empty tokens, so "A,,B" becomes ["A","B"].
			marsAuthority.setScopeValues(StringUtils.split(scopeCodes, ','));

			// 权限项目转换
			// 获取实体类中的数据
			Set<MarsAuthorityDetailEntity> marsAuthorityDetailEntitys = marsAuthorityEntity.getMarsSelectDetails();
			// 若为空，返回一个空集
			marsAuthorityDetailEntitys = ObjectUtils.defaultIfNull(marsAuthorityDetailEntitys, Sets.newHashSet());
			// map对，将项目Key与选择值绑定, 若项目选择数据为空，默认为""
			Map<String, String> marsAuthorityDetailMapping = marsAuthorityDetailEntitys.stream()
					.collect(Collectors.toMap(MarsAuthorityDetailEntity::getSelectModeKey,
							item -> StringUtils.isBlank(item.getSelectModeValues()) ? "" : item.getSelectModeValues(), (n, o) -> o));

			// 以下是对符合信息的集合进行转换
			Set<MarsAuthorityDetail> marsAuthorityDetails = marsAuthority.getMarsSelectDetails();
			// Only details already present on the target receive values. A key whose stored value
			// is blank leaves that detail's values as they were after the copy.
			if (!CollectionUtils.isEmpty(marsAuthorityDetails)) {
				// 实例中遍历值建立到对象中
				for (MarsAuthorityDetail marsAuthorityDetail : marsAuthorityDetails) {
					String selectModeKey = marsAuthorityDetail.getSelectModeKey();
					String selectModeValues = marsAuthorityDetailMapping.get(selectModeKey);
					if (StringUtils.isNotBlank(selectModeValues)) {
						marsAuthorityDetail.setSelectModeValues(StringUtils.split(selectModeValues, ','));
					}
				}
			}
		}
	}

	/**
	 * 根据id获取数据
	 * @param id 数据权限的技术编号id
	 * @return
	 */
	private MarsAuthority buildMarsAuthority(String id) {
		// Returns null for an unknown id. Otherwise it copies the header, then loads detail and
		// excluded-field rows through their own repositories and attaches each set only when it is
		// non-empty.
		MarsAuthorityEntity authorityEntity=marsAuthorityRepository.findById(id).orElse(null);
		if(Objects.isNull(authorityEntity)) {
			return null;
		}
		MarsAuthority marsAuthority = this.nebulaToolkitService.copyObjectByWhiteList(authorityEntity, MarsAuthority.class, LinkedHashSet.class, ArrayList.class);
		//数据项
		List<MarsAuthorityDetailEntity> detailEntities=marsAuthorityDetailRepository.findByMarsAuthorityId(id);
		if(!CollectionUtils.isEmpty(detailEntities)) {
			Collection<MarsAuthorityDetail> authorityDetails = this.nebulaToolkitService.copyCollectionByWhiteList(detailEntities, MarsAuthorityDetailEntity.class,
					MarsAuthorityDetail.class, LinkedHashSet.class, ArrayList.class);
			// Sets.newHashSet does not keep the repository order, so snapshot detail order is
			// unspecified.
			marsAuthority.setMarsSelectDetails(Sets.newHashSet(authorityDetails));
		}
		//排除字段数据项
		List<MarsAuthorityExcludedFieldDetailEntity> fieldDetailEntities=marsAuthorityExcludedFieldDetailRepository.findByMarsAuthorityId(id);
		if(!CollectionUtils.isEmpty(fieldDetailEntities)) {
			Collection<MarsAuthorityExcludedFieldDetail> fieldDetails = this.nebulaToolkitService.copyCollectionByWhiteList(fieldDetailEntities, MarsAuthorityExcludedFieldDetailEntity.class,
					MarsAuthorityExcludedFieldDetail.class, LinkedHashSet.class, ArrayList.class);
			// Excluded fields are attached only here, so findByCode and findDetailByCode results
			// never carry them.
			marsAuthority.setExcludedFieldDetails(Sets.newHashSet(fieldDetails));
		}
		return marsAuthority;
	}
}
