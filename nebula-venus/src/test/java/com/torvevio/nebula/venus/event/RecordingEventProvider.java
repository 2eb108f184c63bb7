package com.torvevio.nebula.venus.event;

import com.torvevio.nebula.event.sdk.dto.TransactionEventDto;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * Test fixture: the provider of {@link Recording} in this program; it records what it receives
 * and answers with an echo, or refuses the text "fail"; of a transaction it records the commit or
 * rollback with its transaction id.
 */
@Component
public class RecordingEventProvider implements Recording {

  final List<String> received = new CopyOnWriteArrayList<>();

  @Override
  public Echo record(Note note) {
    if ("fail".equals(note.getText())) {
      throw new IllegalStateException("provider refused " + note.getText());
    }
    received.add(note.getText());
    Echo echo = new Echo();
    echo.setEcho("echo:" + note.getText());
    return echo;
  }

  @Override
  public Echo transact(NebulaEventDto dto) {
    if (dto instanceof TransactionEventDto) {
      TransactionEventDto end = (TransactionEventDto) dto;
      received.add((end.getCommitCommand() ? "commit " : "rollback ") + end.getTransactionId());
      return null;
    }
    return record((Note) dto);
  }
}
