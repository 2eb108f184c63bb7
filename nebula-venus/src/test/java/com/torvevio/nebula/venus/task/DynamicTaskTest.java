/*
 * Checks that EverySecondTask's marked method is run repeatedly on the scheduler's own threads.
 */
package com.torvevio.nebula.venus.task;

import static org.assertj.core.api.Assertions.assertThat;

import com.torvevio.nebula.venus.VenusTestBase;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DynamicTaskTest extends VenusTestBase {

  @Autowired
  private EverySecondTask task;

  @Test
  void aMethodMarkedDynamicTaskServiceRunsOnItsCron() throws InterruptedException {
    // The latch starts at 2, so this passes only once the task has run at least twice within 10
    // seconds.
    assertThat(task.runs.await(10, TimeUnit.SECONDS)).isTrue();
    // The name is the one recorded by the most recent run, and it must come from the scheduler's
    // named pool.
    assertThat(task.threadName).startsWith("platform_DynamicTask_");
  }
}
