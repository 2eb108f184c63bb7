/*
 * Stores and reads how long logs are kept for each target system, as a count plus a unit string,
 * through a repository looked up by system name. updateLogSaveCycle validates the input, then
 * either inserts a new row or overwrites every existing row for that system, inside one
 * transaction. findByApplicationName returns the rows or an empty list.
 * findLogSaveCycleByLocalSystem copies the first row into a view object, or returns an empty one
 * when there is none.
 */
package com.torvevio.nebula.monitor.local.service.internal;

import com.torvevio.nebula.monitor.local.dto.InterfaceInvokeLogCycleDto;
import com.torvevio.nebula.monitor.local.entity.InterfaceInvokeLogCycle;
import com.torvevio.nebula.monitor.local.repository.InterfaceInvokeLogCycleRepository;
import com.torvevio.nebula.monitor.local.service.InterfaceInvokeLogCycleService;
import com.torvevio.nebula.monitor.sdk.enums.LogSaveCycleUnitEnum;
import com.torvevio.nebula.monitor.sdk.vo.InterfaceLogSaveCycleVo;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Transactional;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 接口日志保存周期实现
 *
 */
@Service
public class InterfaceInvokeLogCycleServiceImpl implements InterfaceInvokeLogCycleService {

    @Autowired
    private InterfaceInvokeLogCycleRepository interfaceInvokeLogCycleRepository;

    /**
     * 用户修改日志保存周期
     *
     * @param interfaceInvokeLogCycleDto 日志周期保存Dto
     */
    @Override
    @Transactional
    public void updateLogSaveCycle(InterfaceInvokeLogCycleDto interfaceInvokeLogCycleDto) {
        // A null DTO becomes an empty one, so the checks below fail with their own messages rather
        // than with a bare NullPointerException.
        if(interfaceInvokeLogCycleDto == null){
            interfaceInvokeLogCycleDto = new InterfaceInvokeLogCycleDto();
        }
        String localSystem = interfaceInvokeLogCycleDto.getLocalSystem();
        Integer logSaveCycle = interfaceInvokeLogCycleDto.getLogSaveCycle();
        String cycleUnit = interfaceInvokeLogCycleDto.getCycleUnit();
        // Validate.notNull throws NullPointerException and Validate.isTrue throws
        // IllegalArgumentException. Either one aborts the transaction before any write.
        Validate.notNull(localSystem, "变更日志周期时 对应系统不能为空");
        Validate.notNull(logSaveCycle, "变更日志周期时 日志保存周期不能为空");
        // Runs after the null check so unboxing cannot fail. A value of 0 or less is rejected,
        // while 1 passes.
        Validate.isTrue(logSaveCycle >= 1, "日志周期必须大于等于1");
        Validate.notNull(cycleUnit, "变更日志周期时 日志保存周期单位不能为空");
        // An unknown unit key gives null and is rejected on the next line. The raw unit string,
        // not the enum, is what gets stored.
        LogSaveCycleUnitEnum enumByKey = LogSaveCycleUnitEnum.findEnumByKey(cycleUnit);
        Validate.notNull(enumByKey, "日志保存周期单位不是有效的单位 请检查");

        List<InterfaceInvokeLogCycle> interfaceInvokeLogCycles = this.interfaceInvokeLogCycleRepository.findByTargetSystem(localSystem);
        // No row exists yet for this system, so one is created and flushed at once.
        if(CollectionUtils.isEmpty(interfaceInvokeLogCycles)){
            InterfaceInvokeLogCycle interfaceInvokeLogCycle = new InterfaceInvokeLogCycle();
            interfaceInvokeLogCycle.setTargetSystem(localSystem);
            interfaceInvokeLogCycle.setLogSaveCycle(logSaveCycle);
            interfaceInvokeLogCycle.setCycleUnit(cycleUnit);
            interfaceInvokeLogCycleRepository.saveAndFlush(interfaceInvokeLogCycle);
        } else {
            // Each existing row gets the new values. The whole list is saved and flushed on each
            // pass, so after the loop every row holds the new count and unit.
            interfaceInvokeLogCycles.forEach(interfaceInvokeLogCycle1 -> {
                interfaceInvokeLogCycle1.setTargetSystem(localSystem);
                interfaceInvokeLogCycle1.setLogSaveCycle(logSaveCycle);
                interfaceInvokeLogCycle1.setCycleUnit(cycleUnit);
                interfaceInvokeLogCycleRepository.saveAllAndFlush(interfaceInvokeLogCycles);
            });
        }
    }

    /**
     * 根据系统名称查询配置信息
     *
     * @param sourceSysName 系统名称
     */
    @Override
    public List<InterfaceInvokeLogCycle> findByApplicationName(String sourceSysName) {
        // A null name throws before the repository is queried.
        Validate.notNull(sourceSysName, "根据系统服务名称查询配置时，服务名称不能为空！");
        List<InterfaceInvokeLogCycle> interfaceInvokeLogCycles = this.interfaceInvokeLogCycleRepository.findByTargetSystem(sourceSysName);
        // A null or empty repository result is replaced by a new empty list, so callers never
        // receive null.
        if(CollectionUtils.isEmpty(interfaceInvokeLogCycles)){
            return new ArrayList<>(0);
        }
        return interfaceInvokeLogCycles;
    }

    /**
     * 根据服务系统名称，查询保存时间周期
     *
     * @param localSystem 系统服务名称
     */
    @Override
    public InterfaceLogSaveCycleVo findLogSaveCycleByLocalSystem(String localSystem) {
        Validate.notNull(localSystem,"服务系统名称不能为空");
        List<InterfaceInvokeLogCycle> interfaceInvokeLogCycles = this.interfaceInvokeLogCycleRepository.findByTargetSystem(localSystem);
        InterfaceLogSaveCycleVo interfaceLogSaveCycleVo = new InterfaceLogSaveCycleVo();
        // With no row, the caller gets a view object whose id, cycle and unit are all unset.
        if(CollectionUtils.isEmpty(interfaceInvokeLogCycles)){
            return interfaceLogSaveCycleVo;
        }
        // When several rows exist, only the first one in repository order is used.
        InterfaceInvokeLogCycle interfaceInvokeLogCycle = interfaceInvokeLogCycles.get(0);
        interfaceLogSaveCycleVo.setId(interfaceInvokeLogCycle.getId());
        interfaceLogSaveCycleVo.setLogSaveCycle(interfaceInvokeLogCycle.getLogSaveCycle());
        interfaceLogSaveCycleVo.setCycleUnit(interfaceInvokeLogCycle.getCycleUnit());
        return interfaceLogSaveCycleVo;
    }
}
