/*
 * Creates, updates and bulk-deletes icon records, checking input with Validate (which throws
 * IllegalArgumentException on failure) and writing through IconRepository, each method in its own
 * transaction. Create fills a missing icon code from the code generator or rejects a code already
 * in use. Update requires an existing row and a code held by no other row, then rebuilds the
 * entity from the dto while keeping the stored creator and creation time. Audit account names come
 * from the Spring Security context.
 */
package com.torvevio.nebula.icon.local.service.internal;

import com.torvevio.nebula.common.service.CodeGeneratorService;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.icon.local.entity.IconEntity;
import com.torvevio.nebula.icon.local.repository.IconRepository;
import com.torvevio.nebula.icon.local.service.IconService;
import com.torvevio.nebula.icon.sdk.dto.IconDto;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * nebula-icon
 *
 */
@Service
public class IconServiceImpl implements IconService {

    @Autowired
    @Qualifier("CodeGeneratorService")
    private CodeGeneratorService codeGeneratorService;
    @Autowired
    private IconRepository iconRepository;
    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Transactional
    @Override
    public void createByIconDto(IconDto iconDto) {
        // A blank code is replaced by one from the code generator; a given code must not match any
        // stored row, and a null count counts as unused.
        if(StringUtils.isEmpty(iconDto.getIconCode())) {
            String code = this.codeGeneratorService.generate(String.format("icon:code:index"), "ICON", null, 1L, 6);
            iconDto.setIconCode(code);
        } else {
            Integer count = this.iconRepository.countByIconCode(iconDto.getIconCode());
            Validate.isTrue(count == null || count < 1, "图标编码已存在");
        }
        IconEntity mdmIconEntity = this.nebulaToolkitService.copyObjectByBlankList(iconDto, IconEntity.class, HashSet.class, LinkedList.class);
        // Creation sets the create time and both audit accounts but leaves the modify time unset.
        mdmIconEntity.setCreateAccount(this.findCurrentAccount());
        mdmIconEntity.setCreateTime(new Date());
        mdmIconEntity.setModifyAccount(this.findCurrentAccount());
        // saveAndFlush writes the row at once, so database errors surface inside this call.
        iconRepository.saveAndFlush(mdmIconEntity);
    }

    @Transactional
    @Override
    public void updateByIconDto(IconDto iconDto) {
        Validate.notBlank(iconDto.getId(), "数据主键不能为空");
        Validate.notBlank(iconDto.getIconCode(), "图标编码不能为空");
        Optional<IconEntity> iconOpt = iconRepository.findById(iconDto.getId());
        Validate.isTrue(iconOpt.isPresent(), "图标不存在");

        // The row being edited is left out of the duplicate check, so keeping its own code passes.
        // Example: if the code is held only by row A and the dto id is A, the count is 0; if row B
        // also holds it, the count is 1 and the update fails.
        List<IconEntity> list = iconRepository.findIdByIconCode(iconDto.getIconCode());
        long codeCount = list.stream().filter(x -> !iconDto.getId().equals(x.getId())).count();
        Validate.isTrue(codeCount < 1, "图标编码重复");

        IconEntity entity = this.nebulaToolkitService.copyObjectByBlankList(iconDto, IconEntity.class, HashSet.class, LinkedList.class);
        entity.setModifyTime(new Date());
        entity.setModifyAccount(this.findCurrentAccount());
        // The creation audit fields come from the stored row, so an update never changes them.
        IconEntity iconDB = iconOpt.get();
        entity.setCreateAccount(iconDB.getCreateAccount());
        entity.setCreateTime(iconDB.getCreateTime());
        iconRepository.saveAndFlush(entity);
    }

    @Transactional
    @Override
    public void deleteByIdIn(List<String> ids) {
        // A null or empty id list is rejected before any delete runs.
        Validate.isTrue(!CollectionUtils.isEmpty(ids), "id集合不能为空");
        iconRepository.deleteByIdIn(ids);
    }

    /**
     * Returns the current authentication's name, or "admin" when none is set; create calls it once
     * for each audit field.
     */
    private String findCurrentAccount() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        String account = "admin";
        if(authentication != null) {
            account = authentication.getName();
        }
        return account;
    }

}
