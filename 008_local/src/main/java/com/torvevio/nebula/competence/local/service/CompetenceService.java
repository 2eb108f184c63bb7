package com.torvevio.nebula.competence.local.service;

import com.torvevio.nebula.competence.local.dto.CompetenceDto;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Entity-level competence queries; viewItem is an int here, whereas the cache service finders take
 * a Boolean and return CompetenceVo.
 */
public interface CompetenceService {

    /**
     * 通过批注、是否显示、父级权限查询权限信息
     *
     * @param comment
     * @param viewItem
     * @param parent
     * @return
     */
    public CompetenceEntity findByCommentAndViewItemAndParent(String comment, int viewItem, String parent);

    /**
     * 查询所有的权限
     *
     * @return
     */
    public List<CompetenceEntity> findAll();

    /**
     * 按是否显示统计权限数量
     *
     * @param viewItem
     * @return
     */
    public long countByViewItem(int viewItem);

    /**
     * 统计权限总数
     *
     * @return
     */
    public long count();

    /**
     * 根据权限ID列表获取权限集合
     *
     * @param ids
     * @return
     */
    public List<CompetenceEntity> findByIds(List<String> ids);

    /**
     * 按条件分页查询权限
     *
     * @param competence
     * @param pageable
     * @return
     */
    public Page<CompetenceEntity> findByConditions(CompetenceDto competence, Pageable pageable);
}
