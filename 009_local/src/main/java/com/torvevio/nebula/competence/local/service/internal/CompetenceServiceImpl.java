/*
 * A thin service over CompetenceRepository for reading competence entities: lookups by comment,
 * view item and parent, by a list of ids, and by paged conditions, plus counts and a full listing.
 * Most methods forward straight to the repository. Two of them guard blank or empty input by
 * returning null or an empty list before any query runs.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.competence.local.dto.CompetenceDto;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.repository.CompetenceRepository;
import com.torvevio.nebula.competence.local.service.CompetenceService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CompetenceServiceImpl implements CompetenceService {

    @Autowired
    private CompetenceRepository competenceRepository;

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    @Override
    public CompetenceEntity findByCommentAndViewItemAndParent(String comment, int viewItem, String parentId) {
        // A blank or null comment or parentId returns null without a query. viewItem is a
        // primitive int, so it is passed on as given.
        if (StringUtils.isAnyBlank(comment, parentId)) {
            return null;
        }
        CompetenceEntity competence = this.competenceRepository.findByCommentAndViewItemAndParent(comment, viewItem, parentId);
        if (competence == null) {
            return null;
        }
        // The caller receives the object returned by copyObjectByWhiteList, not the repository's
        // instance. It is built from the entity with CompetenceEntity, HashSet and ArrayList as
        // the type arguments.
        competence = nebulaToolkitService.copyObjectByWhiteList(
            competence,
            CompetenceEntity.class,
            HashSet.class,
            ArrayList.class
        );
        return competence;
    }

    @Override
    public List<CompetenceEntity> findAll() {
        return competenceRepository.findAll();
    }

    @Override
    public long countByViewItem(int viewItem) {
        return this.competenceRepository.countByViewItem(viewItem);
    }

    @Override
    public long count() {
        return competenceRepository.count();
    }

    @Override
    public List<CompetenceEntity> findByIds(List<String> ids) {
        // Null or empty ids give a new empty ArrayList, so the caller gets a list rather than null
        // and no query runs.
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<CompetenceEntity>();
        }
        return competenceRepository.findByIds(ids);
    }

    @Override
    public Page<CompetenceEntity> findByConditions(CompetenceDto competence, Pageable pageable) {
        // The repository takes pageable first and the dto second, the reverse of this method's
        // parameters. The dto is passed on unchecked, null included.
        return competenceRepository.findByConditions(pageable, competence);
    }
}
