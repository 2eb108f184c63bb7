package com.torvevio.nebula.venus.event;

import static org.assertj.core.api.Assertions.assertThat;

import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.EventClient;
import com.torvevio.nebula.venus.VenusTestBase;
import com.torvevio.nebula.venus.event.Recording.Note;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class EventClientTest extends VenusTestBase {

  @Autowired
  private EventClient eventClient;

  @Autowired
  private RecordingEventProvider provider;

  private final SerializableBiConsumer<Recording, Note> record = Recording::record;

  @Test
  void publishRunsTheProviderInThisProgram() {
    String text = UUID.randomUUID().toString();
    eventClient.publish(new Note(text), Recording.class, record);
    assertThat(provider.received).contains(text);
  }

  @Test
  void publishToApplicationCollectsTheProvidersResponse() {
    String text = UUID.randomUUID().toString();
    EventResponse response = eventClient.publishToApplication(new Note(text), Recording.class, record);
    assertThat(response.getEventResponses()).hasSize(1);
    assertThat(response.getEventResponses().get(0)).contains("echo:" + text);
  }
}
