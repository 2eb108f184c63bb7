/*
 * Declares an event listener, extending NebulaEvent, that takes a TableVisibilityStrategyEvenDto
 * and answers with either a list of strategy infos or a Boolean result.
 */
package com.torvevio.nebula.table.sdk.event;

import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.table.sdk.dto.visibility.TableVisibilityStrategyEvenDto;
import com.torvevio.nebula.table.sdk.vo.visibility.TableVisibilityStrategyExecuteEventResponse;
import com.torvevio.nebula.table.sdk.vo.visibility.TableVisibilityStrategyInfoEventResponse;

public interface NebulaTableVisibilityEventListener extends NebulaEvent {

    public TableVisibilityStrategyInfoEventResponse getStrategyInfoEventVoList(TableVisibilityStrategyEvenDto eventDto);

    /**
     * The Boolean travels in the executeRes field of the returned response.
     */
    TableVisibilityStrategyExecuteEventResponse execute(TableVisibilityStrategyEvenDto eventDto);

    TableVisibilityStrategyExecuteEventResponse preExecute(TableVisibilityStrategyEvenDto eventDto);
}
