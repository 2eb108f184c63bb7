/*
 * Provides read-only lookups of competence entities by delegating to CompetenceRepository. Blank
 * or empty input returns early before any query runs.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.repository.CompetenceRepository;
import com.torvevio.nebula.competence.local.service.CompetenceService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 功能服务实现类
 * 
 *
 */
@Service
public class CompetenceServiceImpl
    implements
      CompetenceService {

  @Autowired
  private CompetenceRepository competenceRepository;
  @Autowired
  private NebulaToolkitService nebulaToolkitService;

  @Override
  public CompetenceEntity findByCommentAndViewItemAndParent(String comment, int viewItem, String parentId) {
    // If either the comment or the parent id is blank, the method returns null without querying;
    // viewItem is not checked.
    if (StringUtils.isAnyBlank(comment, parentId)) {
      return null;
    }
    CompetenceEntity competence = competenceRepository.findByCommentAndViewItemAndParent(comment, viewItem, parentId);
    // A match is passed through copyObjectByWhiteList, with HashSet and ArrayList as the
    // collection types, and that result is returned in place of the repository's entity; a miss
    // returns null.
    return competence == null ? null
        : nebulaToolkitService.copyObjectByWhiteList(competence, CompetenceEntity.class, HashSet.class, ArrayList.class);
  }

  @Override
  public List<CompetenceEntity> findAll() {
    return competenceRepository.findAll();
  }

  @Override
  public long countByViewItem(int viewItem) {
    return competenceRepository.countByViewItem(viewItem);
  }

  @Override
  public long count() {
    return competenceRepository.count();
  }

  @Override
  public List<CompetenceEntity> findByIds(List<String> ids) {
    // A null or empty id list returns a new empty list instead of querying the repository with no
    // ids.
    if (CollectionUtils.isEmpty(ids)) {
      return new ArrayList<>();
    }
    return competenceRepository.findByIds(ids);
  }

}
