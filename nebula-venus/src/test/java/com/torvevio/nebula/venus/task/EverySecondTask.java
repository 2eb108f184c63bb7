/*
 * Fixture bean whose tick method the dynamic task scheduler runs every second; each run records
 * its thread name and counts the latch down for DynamicTaskTest.
 */
package com.torvevio.nebula.venus.task;

import com.torvevio.nebula.task.annotations.DynamicTaskService;

import java.util.concurrent.CountDownLatch;

import org.springframework.stereotype.Component;

/**
 * Test fixture: a dynamic task that runs every second.
 */
@Component
public class EverySecondTask {

  /**
   * Two counts, so the test proves that the task repeats, not just that it ran once.
   */
  final CountDownLatch runs = new CountDownLatch(2);

  /**
   * Volatile because a scheduler thread writes it and the test thread reads it.
   */
  volatile String threadName;

  /**
   * A six-field cron with a seconds field, so "* * * * * ?" fires every second; the attribute name
   * is spelled cornExpression, as the annotation defines it.
   */
  @DynamicTaskService(cornExpression = "* * * * * ?", taskDesc = "test task, every second")
  public void tick() {
    threadName = Thread.currentThread().getName();
    runs.countDown();
  }
}
