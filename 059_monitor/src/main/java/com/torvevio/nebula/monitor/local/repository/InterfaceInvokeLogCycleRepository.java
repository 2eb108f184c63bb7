/*
 * Spring Data repository for log save cycle rows, with native SQL reads and deletes keyed on
 * target_system, the column the monitor search joins to local_system.
 */
package com.torvevio.nebula.monitor.local.repository;

import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeLogCycle;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface InterfaceInvokeLogCycleRepository extends JpaRepository<InterfaceInvokeLogCycle, String>,
        JpaSpecificationExecutor<InterfaceInvokeLogCycle> {

    @Query(nativeQuery = true, value = "select ic.* from interface_invoke_log_cycle ic where ic.target_system = :targetSystem")
    List<InterfaceInvokeLogCycle> findByTargetSystem(@Param("targetSystem") String targetSystem);

    /**
     * Deletes every row for the target system in one statement; it declares no transaction itself,
     * so it relies on one opened by the caller.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from interface_invoke_log_cycle where target_system = :targetSystem ")
    void deleteByTargetSystem(@Param("targetSystem") String targetSystem);
}
