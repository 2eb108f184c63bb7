/*
 * Checks the provider registry kept in Redis for Recording. Entries are written at startup, hidden
 * once their reset time is too old, refreshed by the validity reset task and removed by the exit
 * process. The test edits the shared registry directly and ends each step with a reset, so the
 * providers are offered again to later tests.
 */
package com.torvevio.nebula.venus.event;

import static org.assertj.core.api.Assertions.assertThat;

import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.local.process.exit.EventContainerExitProcess;
import com.torvevio.nebula.event.local.task.EventDataValidityReset;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.service.EventContainerManagement;
import com.torvevio.nebula.venus.VenusTestBase;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

class EventRegistryTest extends VenusTestBase {

  /**
   * The class name has its dots turned into colons, so a class a.b.Recording gives the key
   * nebula:event:default:a:b:Recording.
   */
  private static final String KEY = "nebula:event:default:" + Recording.class.getName().replace('.', ':');

  @Autowired
  private StringRedisTemplate redis;

  @Autowired
  private EventContainerManagement eventContainerManagement;

  @Autowired
  private EventContainerExitProcess exitProcess;

  @Autowired
  private EventDataValidityReset eventDataValidityReset;

  private List<EventProvider> stored() {
    // Parses the stored JSON list with the same type the registry management uses.
    return JsonUtils.json2Obj(redis.opsForValue().get(KEY), EventContainerManagement.TYPE);
  }

  @Test
  void providersAreRegisteredAtStartRemovedAtExitAndKeptValidByTheReset() {
    assertThat(stored()).anySatisfy(provider -> {
      assertThat(provider.getServiceName()).isEqualTo("nebula-venus");
      assertThat(provider.getClassUrl()).isEqualTo("/v1/event/server");
    });
    assertThat(eventContainerManagement.getEventProvider(Recording.class)).isNotEmpty();

    // a provider not reset within event.effective-interval (4 minutes) is no longer offered
    List<EventProvider> providers = stored();
    // Five minutes back is 300000 ms, past the four-minute interval, so every entry counts as
    // stale.
    providers.forEach(provider -> provider.setResetTime(new Date(System.currentTimeMillis() - 5 * 60 * 1000)));
    redis.opsForValue().set(KEY, JsonUtils.obj2JsonString(providers));
    assertThat(eventContainerManagement.getEventProvider(Recording.class)).isEmpty();
    eventDataValidityReset.run();
    assertThat(eventContainerManagement.getEventProvider(Recording.class)).isNotEmpty();

    // what the shutdown does: this program's providers leave the registry; the reset puts them back
    exitProcess.onApplicationEvent(null);
    // The whole key is gone, not just emptied, so getEventProvider finds nothing until the reset
    // writes it again.
    assertThat(redis.hasKey(KEY)).isFalse();
    eventDataValidityReset.run();
    assertThat(eventContainerManagement.getEventProvider(Recording.class)).isNotEmpty();
  }
}
