package com.torvevio.nebula.venus.event;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.EventClient;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.venus.VenusTestBase;
import com.torvevio.nebula.venus.boot.ApplicationBootstrap;
import com.torvevio.nebula.venus.event.Recording.Note;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.client.DefaultServiceInstance;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryProperties;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Events to a provider in a second program: the servlet program once more, with a context path and
 * service name of its own, started here beside the test program (in a JVM of its own, see the pom).
 */
class SecondProgramEventTest extends VenusTestBase {

  @Autowired
  private EventClient eventClient;

  @Autowired
  private RecordingEventProvider provider;

  @Autowired
  private SimpleDiscoveryProperties discovery;

  private final SerializableBiConsumer<Recording, NebulaEventDto> transact = Recording::transact;

  /**
   * The provider of the second program gets the call over /v1/event/server, then the commit at the
   * address its answer names, with the transaction id.
   */
  @Test
  void publishOnTransactionReachesAProviderInASecondProgram() {
    ConfigurableApplicationContext second = new SpringApplicationBuilder(ApplicationBootstrap.class).run(
        "--server.port=0", "--server.servlet.context-path=/crm-second", "--spring.application.name=nebula-second");
    try {
      int secondPort = Integer.parseInt(second.getEnvironment().getProperty("local.server.port"));
      discovery.getInstances().put("nebula-second", List.of(new DefaultServiceInstance(null, "nebula-second", "127.0.0.1", secondPort, false)));
      String text = UUID.randomUUID().toString();
      EventResponse response = eventClient.publishOnTransaction(new Note(text), Recording.class, transact);

      JSONObject answer = response.getEventResponses().stream().map(JSON::parseObject)
          .filter(json -> json.getIntValue("serverPort") == secondPort).findFirst().orElseThrow();
      String transactionId = answer.getString("transactionId");
      assertThat(transactionId).isNotBlank();
      assertThat(second.getBean(RecordingEventProvider.class).received).containsExactly(text, "commit " + transactionId);
      assertThat(provider.received).contains(text);
    } finally {
      discovery.getInstances().remove("nebula-second");
      second.close();
    }
  }
}
