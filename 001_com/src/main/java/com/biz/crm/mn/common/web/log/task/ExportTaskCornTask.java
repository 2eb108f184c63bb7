/*
 * Scheduled job that updates stale export tasks and their details in the ie_export_task tables.
 * Scheduling is dynamic: @PostConstruct copies the configured cron into the cron field, and the
 * trigger re-reads that field each time it computes the next run. Each run checks the isOpen flag,
 * takes an optional Redis lock per application name, then runs three UPDATEs over a creation-time
 * window. If no RedisLockService bean exists, every instance runs without locking.
 */
package com.biz.crm.mn.common.web.log.task;

import com.biz.crm.mn.common.base.service.RedisLockService;
import com.biz.crm.mn.common.base.util.DateUtil;
import com.biz.crm.mn.common.web.log.config.ExportTaskConfig;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

/**
 * 导出任务自动重置任务
 *
 */

@EnableScheduling
@Component
public class ExportTaskCornTask implements SchedulingConfigurer {

  private static final Logger log = LoggerFactory.getLogger(ExportTaskCornTask.class);
  /** 默认每小时第2分钟起，每30分钟执行一次 */
  private static final String DEFAULT_CRON = "0 2/30 * * * ?";

  /**
   * Read by the trigger lambda on each scheduling pass, so a later setCron changes the run after
   * the next one.
   */
  private String cron = DEFAULT_CRON;

  @Resource
  private ExportTaskConfig exportTaskConfig;

  @Autowired(required = false)
  private RedisLockService redisLockService;
  @Autowired(required = false)
  private JdbcTemplate jdbcTemplate;

  @PostConstruct
  private void setDeleteMqLogCron() {
      // The property default matches DEFAULT_CRON, so the field keeps the same schedule unless the
      // property is set.
      this.setCron(exportTaskConfig.getCleanCron());
  }

  // 实现接口中的 configureTasks方法，可以通过 scheduledTaskRegistrar来添加相应的任务
  @Override
  public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
    // The trigger builds a fresh CronTrigger from the current field each time, rather than fixing
    // the expression at registration.
    taskRegistrar.addTriggerTask(
        this::exportTask,
        (context) -> {
          // 每次按当前保存的cron计算下次执行时间
          CronTrigger trigger = new CronTrigger(cron);
          return trigger.nextExecutionTime(context);
        });
  }

  public void setCron(String cron) {
    log.info(
        "====>     导出的异常任务自动重置任务:原来的cron：[{}]]更新后的cron：[{}]     <=====",
        this.cron,
        cron);
    // No validation here; an invalid expression fails only when the trigger next parses it.
    this.cron = cron;
  }

  public String getCron() {
    return cron;
  }

  /** 将超时未完成的导出任务及明细重置为失败状态 */
  private void exportTask() {
      // A null isOpen counts as disabled and falls through to the error log at the end.
      if(!Objects.isNull(exportTaskConfig.getIsOpen())&&exportTaskConfig.getIsOpen()){
          String lockKey = "export:task:lock:" + exportTaskConfig.getAppName();
          if (redisLockService!= null) {
              // The lock expires after 30 minutes. With the default cron's 30-minute spacing, an
              // unreleased lock has lapsed by the next run; if it is still held, this run is
              // skipped.
              boolean lock = this.redisLockService.tryLock(lockKey, TimeUnit.MINUTES, 30L);
              if (!lock) {
                log.error("=====>    导出的异常任务自动重置任务状态为失败日志 加锁失败    <=====");
                return;
              }
          }
          String mainTableName = "ie_export_task";
          String detailTableName = "ie_export_task_detail";
          // A null saveHour falls back to 4, the same as the property default.
          Integer hour = Objects.isNull(exportTaskConfig.getSaveHour())?4:exportTaskConfig.getSaveHour();
          // The window runs from one day back to saveHour hours back. With the default of 4 and a
          // run at 12:00, rows created after 12:00 yesterday and before 08:00 today qualify. A
          // saveHour of 24 or more leaves the window empty.
          Date startDate = DateUtil.dateAddDay(new Date(),-1);
          Date endDate = DateUtil.dateAddHour(new Date(),-hour);
          String startDateStr = DateUtil.date_yyyy_MM_dd_HH_mm_ss.format(startDate);
          String endDateStr = DateUtil.date_yyyy_MM_dd_HH_mm_ss.format(endDate);
          try{
              // Updates main tasks in status '0' or '5' to '25'. The two detail updates below use
              // the same window, but each is filtered only on its own status column.
              String sql = "UPDATE " + mainTableName +" t  SET t.exec_status = '25'  WHERE t.create_time > '"+startDateStr+"' and t.create_time < '"+endDateStr+"' AND t.exec_status in ('0','5')";
              int count = jdbcTemplate.update(sql);
              sql = "UPDATE " + detailTableName +" t  SET t.exec_status = '25'  WHERE t.create_time > '"+startDateStr+"' and t.create_time < '"+endDateStr+"' AND t.exec_status in ('0','5')";
              count = jdbcTemplate.update(sql);
              sql = "UPDATE " + detailTableName +" t  SET t.load_status = '1'  WHERE t.create_time > '"+startDateStr+"' and t.create_time < '"+endDateStr+"' AND t.load_status  = '0'";
              count = jdbcTemplate.update(sql);
          }catch (Exception e){
              log.error("=====>    异常导出任务自动重置任务状态未失败异常 {}    <=====",e.getMessage());
              log.error("",e);
          }

          // The catch above swallows update errors, so the lock is released even when an update
          // fails.
          if (redisLockService!= null)this.redisLockService.unlock(lockKey);
          return;
      }
      log.error("=====>    导出的异常任务自动重置配置文件未开启,不执行!    <=====");

    }
}
