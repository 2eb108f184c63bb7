/*
 * Spring Data repository for InterfaceInvokeMonitor rows, combining inherited CRUD, Specification
 * queries and the paged findByConditions search with native SQL lookups. The lookups by URL,
 * source system, remark or target are scoped by a tenantCode argument, while findDetailById and
 * deleteInId match on id alone. findByUrl and findByUrlAndFromSystem run the same filter.
 * Multi-row lookups return lists, which are empty when nothing matches.
 */
package com.torvevio.nebula.monitor.local.repository;

import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 接口调用信息(InterfaceInvokeMonitor)资源库操作接口
 */
@Repository("_InterfaceInvokeMonitorRepository")
public interface InterfaceInvokeMonitorRepository extends InterfaceInvokeMonitorConditionsRepository, JpaRepository<InterfaceInvokeMonitor, String>, JpaSpecificationExecutor<InterfaceInvokeMonitor> {

    /**
     * 根据urlPath和fromSystem查询
     * @param urlPath
     * @param fromSystem
     * @return
     */
    @Query(nativeQuery = true ,value = "select m.* from  interface_invoke_monitor m  where m.url_path = :urlPath and m.from_system = :fromSystem and m.tenant_code = :tenantCode")
    List<InterfaceInvokeMonitor> findByUrlAndFromSystem(@Param("urlPath") String urlPath,@Param("fromSystem") String fromSystem,@Param("tenantCode") String tenantCode);

    /**
     * 查询详细信息
     * @param id id
     * @return com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor
     */
    @Query(nativeQuery = true ,value = "select m.* from  interface_invoke_monitor m  where m.id = :id")
    InterfaceInvokeMonitor findDetailById(@Param("id") String id);

    /**
     * Matches source system, local system, exact URL and tenant, and requires a fixed
     * enable_status value. The methods column uses a substring match, so any stored methods value
     * containing the requestMethod text matches: for example, GET within a value GET,POST. All
     * five named parameters must be bound.
     */
    @Query(nativeQuery = true ,value = "select m.* from interface_invoke_monitor m where m.from_system = :sourceSysName and m.local_system = :targetSysName and m.url_path = :url and m.methods like CONCAT('%',CONCAT(:requestMethod,'%')) and m.tenant_code = :tenantCode and m.enable_status = '009'")
    List<InterfaceInvokeMonitor> findByTargetAndSourceNameAndUrl(@Param("targetSysName") String targetSysName, @Param("sourceSysName") String sourceSysName, @Param("url") String url,@Param("requestMethod") String requestMethod, @Param("tenantCode") String tenantCode);


    /**
     * 根据urlPath查询
     * @param urlPath urlPath
     * @param tenantCode tenantCode
     * @return java.util.List<com.torvevio.nebula.monitor.local.entity.InterfaceInvokeMonitor>
     */
    @Query(nativeQuery = true, value = "select m.* from interface_invoke_monitor m where m.url_path = :urlPath  and m.from_system = :fromSystem and m.tenant_code = :tenantCode")
    List<InterfaceInvokeMonitor> findByUrl(@Param("urlPath") String urlPath, @Param("fromSystem") String fromSystem,@Param("tenantCode") String tenantCode);

    /**
     * Matches the remark exactly within one tenant; several rows can share a remark, so the result
     * is a list.
     */
    @Query(nativeQuery = true, value = "select m.* from interface_invoke_monitor m where m.remark = :remark and m.tenant_code = :tenantCode")
    List<InterfaceInvokeMonitor> findByRemark(@Param("remark") String remark,@Param("tenantCode") String tenantCode);

    /**
     * 根据id删除
     * @param id id
     */
    @Modifying
    @Transactional
    @Query(nativeQuery = true, value = "delete from interface_invoke_monitor m where m.id = :id ")
    void deleteInId(@Param("id") String id);

}
