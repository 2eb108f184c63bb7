package com.torvevio.nebula.mars.local.repository;

import com.torvevio.nebula.mars.local.entity.MarsAuthorityEntity;
import com.torvevio.nebula.mars.local.repository.internal.MarsAuthorityRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Every lookup is scoped by tenantCode as well as code or listCode. The derived finders leave
 * marsSelectDetails unloaded, while the findDetail queries fetch-join them. The left join keeps
 * authorities that have no details. Fetching a collection repeats the root once per detail row,
 * and the Set returned by findDetailByListCode collapses those repeats.
 */
@Repository("MarsAuthorityRepository")
public interface MarsAuthorityRepository extends MarsAuthorityRepositoryCustom, JpaRepository<MarsAuthorityEntity, String>, JpaSpecificationExecutor<MarsAuthorityEntity> {
    /**
     * <p>根据权限的代码和租户的代码进行权限的查找</p>
     *
     * @param code       权限的代码信息
     * @param tenantCode 当前租户的代码信息
     * @return 如果没有找到匹配的权限，则返回null值，否则返回具体的权限信息实体
     */
    MarsAuthorityEntity findByCodeAndTenantCode(String code, String tenantCode);

    /**
     * <p>根据权限的代码和租户的代码进行权限的详细信息的查找</p>
     *
     * @param code       权限的代码信息
     * @param tenantCode 当前租户的代码信息
     * @return 如果没有找到匹配的权限，则返回null值，否则返回具体的权限信息实体
     */
    @Query("from MarsAuthorityEntity m " +
            " left join fetch m.marsSelectDetails msd " +
            " where m.code = :code and m.tenantCode = :tenantCode")
    MarsAuthorityEntity findDetailByCode(@Param("code") String code, @Param("tenantCode") String tenantCode);

    /**
     * <p>
     * 根据权限的数据权限的分类编号（权限类型编号）和租户编号进行权限的集合的查找
     * </p>
     *
     * @param listCode   权限的数据权限类型编号代码
     * @param tenantCode 当前租户的代码编号
     * @return 返回权限集合，但是权限集合中仅仅包含一些基本的属性，不能获得关联的其它属性
     */
    Set<MarsAuthorityEntity> findByListCodeAndTenantCode(String listCode, String tenantCode);

    /**
     * <p>根据权限的数据权限的分类编号（权限类型编号）和租户编号进行权限详细信息的集合的查找</p>
     *
     * @param listCode   权限的数据权限类型编号代码
     * @param tenantCode 当前租户的代码编号
     * @return 返回权限集合，其中包含关联的marsSelectDetails信息
     */
    @Query("from MarsAuthorityEntity m " +
            " left join fetch m.marsSelectDetails msd " +
            " where m.listCode = :listCode AND m.tenantCode = :tenantCode ")
    Set<MarsAuthorityEntity> findDetailByListCode(@Param("listCode") String listCode, @Param("tenantCode") String tenantCode);

    /**
     * <p>根据权限的数据权限类型编号、租户编号和是否为默认业务范围进行权限的集合的查找</p>
     *
     * @param listCode     权限的数据权限类型编号代码
     * @param tenantCode   当前租户的代码编号
     * @param defaultScope 是否为默认业务范围的数据权限
     * @return 返回权限集合，仅包含基本的属性
     */
    List<MarsAuthorityEntity> findByListCodeAndTenantCodeAndDefaultScope(String listCode, String tenantCode, Boolean defaultScope);
}
