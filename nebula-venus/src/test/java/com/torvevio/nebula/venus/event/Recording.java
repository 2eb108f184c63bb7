package com.torvevio.nebula.venus.event;

import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;

/**
 * Test fixture: an event interface, its event data and its response.
 */
public interface Recording extends NebulaEvent {

  Echo record(Note note);

  /** The event of publishOnTransaction: a Note, then the commit or rollback (TransactionEventDto). */
  Echo transact(NebulaEventDto dto);

  class Note implements NebulaEventDto {
    private String text;

    public Note() {
    }

    public Note(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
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
