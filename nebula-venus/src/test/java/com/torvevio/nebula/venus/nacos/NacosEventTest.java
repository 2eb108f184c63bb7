/*
 * Starts a second copy of the program whose event registry lives in Nacos, then uses its own Nacos
 * config and naming clients to see what that program stored and registered. The three tests share
 * the static program and clients and run in a fixed order. The first publishes through each way of
 * NebulaNetEventClient and checks what RelayProvider recorded and answered. The second briefly
 * stores a second provider whose service has no instance, and puts the stored list back in a
 * finally block. The third checks the single stored provider and then closes the program, so it
 * has to run last.
 */
package com.torvevio.nebula.venus.nacos;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSON;
import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.EventClient;
import com.torvevio.nebula.event.sdk.service.EventContainerManagement;
import com.torvevio.nebula.event.sdk.service.NebulaNetEventClient;
import com.torvevio.nebula.venus.boot.ApplicationBootstrap;
import com.torvevio.nebula.venus.nacos.Relay.Echo;
import com.torvevio.nebula.venus.nacos.Relay.Word;

import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The servlet program started with its event registry in Nacos (event.scheme=nacos, Nacos discovery
 * on), against the Nacos stand-in of stubs/nacos. It is a program of its own, started and stopped
 * here, so that the shared context of the other job tests stays one; its port is a random one, which
 * only Nacos naming knows (the simple discovery settings name server.port, 0 here).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NacosEventTest {

  /**
   * The service name the program registers under in Nacos naming, and the application each Word is
   * addressed to; test 3 expects the stored provider to carry it as its service name.
   */
  private static final String APP = "nebula-venus";
  private static final String GROUP = "default";
  /**
   * The config data id that holds the provider list of the Relay event is the interface's full
   * class name, under the group above.
   */
  private static final String DATA_ID = Relay.class.getName();
  /**
   * Passed with Relay.class to every publish call to name the method of the event that a provider
   * runs.
   */
  private static final SerializableBiConsumer<Relay, Word> RELAY = Relay::relay;

  private static ConfigurableApplicationContext program;
  /** The test's own clients of the stand-in, which outlive the program. */
  private static ConfigService configService;
  /**
   * Used only by test 1, to find the program's instance in Nacos naming.
   */
  private static NamingService namingService;

  @BeforeAll
  static void startTheProgramWithItsEventRegistryInNacos() throws NacosException {
    // With server.port=0 the program takes a random port, so only Nacos naming and
    // local.server.port tell where it listens.
    program = new SpringApplicationBuilder(ApplicationBootstrap.class).run(
        "--event.scheme=nacos",
        "--spring.cloud.nacos.discovery.enabled=true",
        "--server.port=0",
        // the stand-in drops the stopped program's instance 5 s after its last beat (Nacos: 30 s)
        "--spring.cloud.nacos.discovery.ip-delete-timeout=5000");
    Properties properties = new Properties();
    // The test's clients reach the same Nacos server as the program by reading the address from
    // the program's own environment.
    properties.put("serverAddr", program.getEnvironment().getProperty("spring.cloud.nacos.discovery.server-addr"));
    configService = NacosFactory.createConfigService(properties);
    namingService = NacosFactory.createNamingService(properties);
  }

  @AfterAll
  static void stop() throws NacosException {
    // The null checks keep a failed @BeforeAll from turning into a NullPointerException here.
    if (program != null) {
      program.close();
    }
    if (configService != null) {
      configService.shutDown();
    }
  }

  private static List<EventProvider> registered() throws NacosException {
    // Reads the stored provider list with a 5000 ms timeout and decodes it into EventProvider
    // objects through EventContainerManagement.TYPE.
    return JsonUtils.json2Obj(configService.getConfig(DATA_ID, GROUP, 5000), EventContainerManagement.TYPE);
  }

  @Test
  @Order(1)
  void nebulaNetClientPublishesToProvidersFoundThroughNacosNaming() throws NacosException {
    // local.server.port holds the port actually bound. The assertion needs a healthy instance of
    // APP in Nacos naming at that port.
    int port = Integer.parseInt(program.getEnvironment().getProperty("local.server.port"));
    assertThat(namingService.selectInstances(APP, true)).anySatisfy(instance -> assertThat(instance.getPort()).isEqualTo(port));

    NebulaNetEventClient client = program.getBean(NebulaNetEventClient.class);
    // received keeps growing across all three tests, so a random run id keeps this run's texts
    // apart from any other.
    String run = UUID.randomUUID().toString();
    client.publish(new Word("chain " + run, APP), Relay.class, RELAY);
    client.publishWithNoBreak(new Word("no-break " + run, APP), Relay.class, RELAY);
    client.publishToService(new Word("service " + run, APP), Relay.class, RELAY);
    EventResponse direct = client.directPublish(new Word("direct " + run, APP), Relay.class, RELAY);
    EventResponse application = client.publishToApplication(new Word("application " + run, APP), Relay.class, RELAY);

    // containsSubsequence needs these five texts in this order, though other entries may come
    // between them.
    assertThat(program.getBean(RelayProvider.class).received).containsSubsequence(
        "chain " + run, "no-break " + run, "service " + run, "direct " + run, "application " + run);
    // A direct publish returns the provider's Echo itself, while a publish to the application
    // returns one JSON string per answer, here exactly one.
    assertThat(((Echo) direct).getEcho()).isEqualTo("echo:direct " + run);
    assertThat(application.getEventResponses()).singleElement()
        .satisfies(json -> assertThat(JSON.parseObject(json).getString("echo")).isEqualTo("echo:application " + run));
  }

  /**
   * A second provider of the event, ordered first, whose service has no instance in Nacos naming:
   * the chain stops at it, the no-break chain goes on to this program; a direct publish refuses two
   * services, and a publish to a service without a provider is refused.
   */
  @Test
  @Order(2)
  void aProviderWithoutInstancesStopsTheChainButNotTheNoBreakChain() throws NacosException {
    // The original text is kept so the finally block can store it back unchanged.
    String stored = configService.getConfig(DATA_ID, GROUP, 5000);
    List<EventProvider> providers = JsonUtils.json2Obj(stored, EventContainerManagement.TYPE);
    // A JSON round trip copies the first provider, so changing the copy leaves the original entry
    // as it was.
    EventProvider gone = JsonUtils.json2Obj(JsonUtils.obj2JsonString(providers.get(0)), EventProvider.class);
    gone.setServiceName("nebula-gone");
    gone.setContextPath("/gone");
    // Order "1" puts this provider ahead of the program's own in the chain.
    gone.setOrder("1");
    providers.add(gone);
    // publishConfig must report success; the assertions below depend on the program working from
    // this two-provider list.
    assertThat(configService.publishConfig(DATA_ID, GROUP, JsonUtils.obj2JsonString(providers), "json")).isTrue();
    try {
      NebulaNetEventClient client = program.getBean(NebulaNetEventClient.class);
      List<String> received = program.getBean(RelayProvider.class).received;
      String run = UUID.randomUUID().toString();

      // The plain chain fails at the provider without instances, and the message names its
      // service.
      assertThatThrownBy(() -> client.publish(new Word("chain " + run, APP), Relay.class, RELAY))
          .hasMessageContaining("nebula-gone");
      assertThat(received).doesNotContain("chain " + run);
      client.publishWithNoBreak(new Word("no-break " + run, APP), Relay.class, RELAY);
      assertThat(received).contains("no-break " + run);

      // With two services providing the event, a direct publish is refused.
      assertThatThrownBy(() -> client.directPublish(new Word("direct " + run, APP), Relay.class, RELAY))
          .isInstanceOf(IllegalArgumentException.class);
      // The Word is addressed to an application that has no provider, so a publish to the service
      // is refused.
      assertThatThrownBy(() -> client.publishToService(new Word("service " + run, "nebula-elsewhere"), Relay.class, RELAY))
          .isInstanceOf(IllegalArgumentException.class);
    } finally {
      // Without this restore, test 3 would find two providers instead of one.
      configService.publishConfig(DATA_ID, GROUP, stored, "json");
    }
  }

  @Test
  @Order(3)
  void eventProvidersAreRegisteredInNacosAtStartFoundCalledAndRemovedAtShutdown() throws NacosException {
    // Only the program's own provider is stored, with the program as its service and
    // "/v1/event/server" as its class URL.
    assertThat(registered()).singleElement().satisfies(provider -> {
      assertThat(provider.getServiceName()).isEqualTo(APP);
      assertThat(provider.getClassUrl()).isEqualTo("/v1/event/server");
    });

    String text = "event client " + UUID.randomUUID();
    program.getBean(EventClient.class).publish(new Word(text, APP), Relay.class, RELAY);
    assertThat(program.getBean(RelayProvider.class).received).contains(text);

    // Closing the program must remove its provider list from Nacos, so getConfig returns null.
    program.close();
    assertThat(configService.getConfig(DATA_ID, GROUP, 5000)).isNull();
  }
}
