/*
 * Exercises the event client against the running test program, which is itself the provider of
 * Recording through RecordingEventProvider. Each test sends a Note through one publish mode of the
 * client and checks both the answer and the provider's received list. That list is shared by every
 * test in the context and only grows, so each test uses a fresh UUID text and looks for it with
 * contains. The setup method runs before every test so that the service name resolves to this
 * program. The last test posts to the event server endpoint directly, without the client.
 */
package com.torvevio.nebula.venus.event;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvevio.nebula.event.sdk.dto.EventDto;
import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.EventClient;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.venus.VenusTestBase;
import com.torvevio.nebula.venus.event.Recording.Echo;
import com.torvevio.nebula.venus.event.Recording.Note;

import java.net.URI;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryProperties;

class EventClientTest extends VenusTestBase {

  @Autowired
  private EventClient eventClient;

  @Autowired
  private RecordingEventProvider provider;

  @Autowired
  private SimpleDiscoveryProperties discovery;

  /**
   * The method reference names which Recording method the event runs: record takes a Note and
   * answers with an Echo.
   */
  private final SerializableBiConsumer<Recording, Note> record = Recording::record;

  /**
   * transact is the method used for transactions: it receives the Note first and later the commit
   * or rollback message.
   */
  private final SerializableBiConsumer<Recording, NebulaEventDto> transact = Recording::transact;

  /**
   * The service name resolves through the simple discovery settings, whose uri names server.port:
   * under a random port that is 0 until it is pointed at the port the test program listens on.
   */
  @BeforeEach
  void pointTheServiceNameAtThisProgram() {
    // Every configured instance of nebula-venus gets the loopback address and the port this test
    // program listens on. A missing nebula-venus entry would make get return null and the call
    // fail.
    discovery.getInstances().get("nebula-venus").forEach(instance -> instance.setUri(URI.create("http://127.0.0.1:" + port)));
  }

  @Test
  void publishRunsTheProviderInThisProgram() {
    String text = UUID.randomUUID().toString();
    eventClient.publish(new Note(text), Recording.class, record);
    // The check follows the call directly, so the provider has run by the time publish returns.
    assertThat(provider.received).contains(text);
  }

  @Test
  void publishToApplicationCollectsTheProvidersResponse() {
    String text = UUID.randomUUID().toString();
    EventResponse response = eventClient.publishToApplication(new Note(text), Recording.class, record);
    // One provider is registered, so one response comes back. It arrives as a JSON string, which
    // is parsed to read the echo.
    assertThat(response.getEventResponses()).hasSize(1);
    assertThat(JSON.parseObject(response.getEventResponses().get(0)).getString("echo")).isEqualTo("echo:" + text);
  }

  @Test
  void directPublishCallsTheProviderOverTheEventServerEndpoint() {
    String text = UUID.randomUUID().toString();
    EventResponse response = eventClient.directPublish(new Note(text), Recording.class, record);
    // Unlike publishToApplication, the answer here is the provider's own return value, typed as
    // Echo.
    assertThat(response).isInstanceOf(Echo.class);
    assertThat(((Echo) response).getEcho()).isEqualTo("echo:" + text);
    assertThat(provider.received).contains(text);

    // The text "fail" makes the provider throw, and its message reaches the caller word for word
    // as the exception message.
    assertThatThrownBy(() -> eventClient.directPublish(new Note("fail"), Recording.class, record))
        .hasMessage("provider refused fail");
  }

  /** The provider in this program gets the call, then the commit (or the rollback) with the transaction id. */
  @Test
  void publishOnTransactionCommitsOrRollsBackWithTheTransactionId() {
    String text = UUID.randomUUID().toString();
    EventResponse response = eventClient.publishOnTransaction(new Note(text), Recording.class, transact);
    String transactionId = JSON.parseObject(response.getEventResponses().get(0)).getString("transactionId");
    assertThat(transactionId).isNotBlank();
    // containsSubsequence requires the text to come before the commit entry but allows other
    // entries in between.
    assertThat(provider.received).containsSubsequence(text, "commit " + transactionId);

    assertThatThrownBy(() -> eventClient.publishOnTransaction(new Note("fail"), Recording.class, transact))
        .hasMessageContaining("provider refused fail");
    // A null transaction id would be concatenated as "rollback null", which this check excludes.
    assertThat(provider.received.get(provider.received.size() - 1)).startsWith("rollback ").doesNotEndWith("null");
  }

  @Test
  void theEventServerEndpointRefusesWhatItCannotRun() {
    EventDto eventDto = new EventDto();
    eventDto.setName(Recording.class.getName());
    eventDto.setMethodName("record");
    eventDto.setDtoClass(Note.class);
    eventDto.setJsonData("{\"text\":\"fail\"}");
    // The jsonData "fail" reaches the provider, and its refusal comes back in the answer body
    // rather than as an exception.
    JSONObject failed = JSON.parseObject(restTemplate.postForObject("/v1/event/server", eventDto, String.class));
    assertThat(failed.getBoolean("success")).isFalse();
    assertThat(failed.getString("errorMsg")).isEqualTo("provider refused fail");

    JSONObject body = JSON.parseObject(JSON.toJSONString(eventDto));
    // Replaces the dto class with String, which the record method does not take; the endpoint
    // still answers with success false.
    body.put("dtoClass", String.class.getName());
    JSONObject wrongType = JSON.parseObject(restTemplate.postForObject("/v1/event/server", body, String.class));
    assertThat(wrongType.getBoolean("success")).isFalse();
  }
}
