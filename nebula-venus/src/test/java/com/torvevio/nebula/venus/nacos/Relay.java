package com.torvevio.nebula.venus.nacos;

import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;

/**
 * Test fixture: an event interface whose providers the Nacos tests look up, with its event data
 * (a text, addressed to an application) and its response.
 */
public interface Relay extends NebulaEvent {

  Echo relay(Word word);

  class Word implements NebulaEventDto {
    private String text;
    private String appName;

    public Word() {
    }

    public Word(String text, String appName) {
      this.text = text;
      this.appName = appName;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

    @Override
    public String getAppName() {
      return appName;
    }

    public void setAppName(String appName) {
      this.appName = appName;
    }
  }

  class Echo extends EventResponse {
    private String echo;

    public String getEcho() {
      return echo;
    }

    public void setEcho(String echo) {
      this.echo = echo;
    }
  }
}
