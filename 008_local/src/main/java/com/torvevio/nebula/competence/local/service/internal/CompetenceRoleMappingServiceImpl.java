/*
 * Manages the links between competences and roles within a tenant, stored as mapping rows through
 * CompetenceRoleMappingRepository. Each write method first checks through RoleVoService that the
 * role, or each role, exists in the tenant. It then resolves competences through
 * CompetenceRepository and adds mapping rows, deletes them, or deletes all of them and re-creates
 * them. A blank tenant code falls back to TenantUtils.getTenantCode(), and bindRole always uses
 * that value. The write methods are marked transactional, so a failed Validate check partway
 * through a loop, which throws an unchecked exception, rolls back the rows already saved or
 * deleted in that call.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceRoleMappingEntity;
import com.torvevio.nebula.competence.local.repository.CompetenceRepository;
import com.torvevio.nebula.competence.local.repository.CompetenceRoleMappingRepository;
import com.torvevio.nebula.competence.sdk.service.CompetenceRoleMappingService;
import com.torvevio.nebula.rbac.sdk.service.RoleVoService;
import com.torvevio.nebula.rbac.sdk.vo.RoleVo;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能与角色绑定/解绑服务实现类
 * 
 *
 */
@Service
public class CompetenceRoleMappingServiceImpl
    implements
      CompetenceRoleMappingService {

  @Autowired
  private CompetenceRoleMappingRepository competenceRoleMappingRepository;

  @Autowired
  private RoleVoService roleVoService;

  @Autowired
  private CompetenceRepository competenceRepository;

  @Override
  @Transactional
  public void bindRole(String roleCode, String[] competenceCodes) {
    Validate.notBlank(roleCode, "进行功能和角色绑定时，必须指定当前角色业务编号!!");
    // bindRole takes no tenant parameter, so it can only bind roles in the tenant of the current
    // context.
    String tenantCode = TenantUtils.getTenantCode();
    RoleVo role = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
    Validate.notNull(role, "进行功能和角色绑定时，未在当前二级租户下找到指定的角色信息，请检查!!");

    // An empty or null array is rejected here, whereas reBindRole treats it as a request to clear
    // every binding.
    Validate.isTrue(competenceCodes != null && competenceCodes.length > 0, "进行功能和角色绑定时，必须至少指定一个功能编号!!");
    for (String competenceCode : competenceCodes) {
      CompetenceEntity opCompetence = competenceRepository.findByCode(competenceCode);
      Validate.notNull(opCompetence, "没有发现指定的功能信息[%s]，请检查!!", competenceCode);

      // The existence check makes binding repeatable: for codes [A, A], or an A that is already
      // bound, only one row is ever saved for that role and tenant.
      long count = competenceRoleMappingRepository.countByRoleCodeAndCompetenceIdAndTenantCode(roleCode, opCompetence.getId(), tenantCode);
      if (count == 0) {
        CompetenceRoleMappingEntity newCompetenceRoleMapping = new CompetenceRoleMappingEntity();
        newCompetenceRoleMapping.setCompetence(opCompetence);
        newCompetenceRoleMapping.setRoleCode(roleCode);
        newCompetenceRoleMapping.setTenantCode(tenantCode);
        competenceRoleMappingRepository.save(newCompetenceRoleMapping);
      }
    }
  }

  @Override
  @Transactional
  public void unbindByRoleCodeAndCompetenceCodes(String roleCode, String tenantCode, String[] competenceCodes) {
    Validate.notBlank(roleCode, "进行功能和角色解绑时，必须指定当前角色业务编号!!");

    // A tenant code that is null, empty or only whitespace is replaced by the current context's
    // tenant.
    if (StringUtils.isBlank(tenantCode)) {
      tenantCode = TenantUtils.getTenantCode();
    }
    RoleVo role = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
    Validate.notNull(role, "进行功能和角色解绑时，未在当前二级租户下找到指定的角色信息，请检查!!");

    Validate.isTrue(competenceCodes != null && competenceCodes.length > 0, "进行功能和角色解绑时，必须至少指定一个功能编号!!");
    for (String competenceCode : competenceCodes) {
      CompetenceEntity opCompetence = competenceRepository.findByCode(competenceCode);
      Validate.notNull(opCompetence, "没有发现指定的功能信息[%s]，请检查!!", competenceCode);

      competenceRoleMappingRepository.unbindByRoleCodeAndCompetenceId(roleCode, tenantCode, opCompetence.getId());
    }
  }

  @Transactional
  public void unbindByRoleCode(String roleCode, String tenantCode) {
    // Unlike the other methods, this one has no fallback to the current tenant, so the caller must
    // always pass a tenant code.
    Validate.notBlank(tenantCode, "进行功能和角色解绑时，二级租户信息必须传入");
    Validate.notBlank(roleCode, "进行功能和角色解绑时，必须指定当前角色业务编号!!");
    RoleVo role = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
    Validate.notNull(role, "进行功能和角色解绑时，未在当前二级租户下找到指定的角色信息，请检查!!");
    competenceRoleMappingRepository.unbindByRoleCode(roleCode, tenantCode);
  }

  @Override
  @Transactional
  public void reBindRole(String roleCode, String tenantCode, String[] competenceCodes) {
    Validate.notBlank(roleCode, "进行功能和角色重新绑定时，必须指定当前角色业务编号!!");
    if (StringUtils.isBlank(tenantCode)) {
      tenantCode = TenantUtils.getTenantCode();
    }

    RoleVo role = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
    Validate.notNull(role, "进行功能和角色重绑定时，未在当前二级租户下找到指定的角色信息，请检查!!");

    // All of the role's existing mappings in this tenant are removed first, and the flush pushes
    // that removal to the database before the new rows are saved.
    competenceRoleMappingRepository.unbindByRoleCode(roleCode, tenantCode);
    competenceRoleMappingRepository.flush();

    // A null or empty array leaves the role with no competences after the delete above, which is
    // how callers clear a role.
    if (competenceCodes == null || competenceCodes.length == 0) {
      return;
    }
    for (String competenceCode : competenceCodes) {
      CompetenceEntity opCompetence = competenceRepository.findByCode(competenceCode);
      // An unknown code fails after the delete has run, and the transaction rollback then restores
      // the previous mappings.
      Validate.notNull(opCompetence, "没有发现指定的功能信息[%s]，请检查!!", competenceCode);

      CompetenceRoleMappingEntity newCompetenceRoleMapping = new CompetenceRoleMappingEntity();
      newCompetenceRoleMapping.setCompetence(opCompetence);
      newCompetenceRoleMapping.setRoleCode(roleCode);
      newCompetenceRoleMapping.setTenantCode(tenantCode);
      competenceRoleMappingRepository.save(newCompetenceRoleMapping);
    }
  }

  /**
   * This is the reverse form of reBindRole: it fixes one competence by its technical id and
   * replaces the whole set of roles bound to it in the tenant.
   */
  @Override
  @Transactional
  public void reBindRole(String[] roleCodes, String tenantCode, String competenceId) {
    Validate.notBlank(competenceId, "进行功能和角色重新绑定时，必须指定当前功能技术编号!!");
    if (StringUtils.isBlank(tenantCode)) {
      tenantCode = TenantUtils.getTenantCode();
    }
    CompetenceEntity opCompetence = competenceRepository.findById(competenceId).orElse(null);
    Validate.notNull(opCompetence, "进行功能和角色重绑定时，未找到指定的功能/菜单信息，请检查!!");

    competenceRoleMappingRepository.unbindByCompetenceId(competenceId, tenantCode);
    competenceRoleMappingRepository.flush();

    if (roleCodes == null || roleCodes.length == 0) {
      return;
    }
    for (String roleCode : roleCodes) {
      // Each role is looked up in the target tenant, and one unknown role code aborts the whole
      // rebind.
      RoleVo currentRole = roleVoService.findByTenantCodeAndRoleCode(tenantCode, roleCode);
      Validate.notNull(currentRole, "没有发现指定的角色信息[%s]，请检查!!", roleCode);

      CompetenceRoleMappingEntity newCompetenceRoleMapping = new CompetenceRoleMappingEntity();
      newCompetenceRoleMapping.setCompetence(opCompetence);
      newCompetenceRoleMapping.setRoleCode(roleCode);
      newCompetenceRoleMapping.setTenantCode(tenantCode);
      competenceRoleMappingRepository.save(newCompetenceRoleMapping);
    }
  }

  @Override
  public List<String> findCompetenceIdsByRoleCode(String copyRoleCode, String tenantCode) {
    // A blank role code returns an empty list without running a query.
    if (StringUtils.isBlank(copyRoleCode)) {
      return new ArrayList<>(0);
    }
    if (StringUtils.isBlank(tenantCode)) {
      tenantCode = TenantUtils.getTenantCode();
    }
    return competenceRoleMappingRepository.findCompetenceIdsByRoleCode(copyRoleCode, tenantCode);
  }
}
