package com.torvevio.nebula.event.local.service.internal;

import com.torvevio.nebula.common.util.JsonUtils;
import com.torvevio.nebula.event.sdk.dto.TransactionEventDto;
import com.torvevio.nebula.event.sdk.model.EventProvider;
import com.torvevio.nebula.event.sdk.model.EventResponse;
import com.torvevio.nebula.event.sdk.service.EventConsumerChain;
import com.torvevio.nebula.event.sdk.service.LocalEventContainerManagement;
import com.torvevio.nebula.event.sdk.service.NebulaEvent;
import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import com.torvevio.nebula.event.sdk.service.ResponseEventConsumer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Prototype bound to one provider; it calls in-process beans registered under the provider's data
 * id, and keeps the EventResponse each bean returns.
 */
@Lazy
@Scope("prototype")
@Component
public class LocalEventConsumer implements ResponseEventConsumer {

	private final EventProvider eventProvider;

	private final List<EventResponse> eventResponses = new ArrayList<>();

	private boolean isTransaction = false;

	/**
	 * Registered at the first call of a transactional event; the commit or rollback that follows on
	 * the same instance (a TransactionEventDto) carries it to the beans, and the response names it.
	 */
	private String transactionId;

	@Autowired
	private LocalEventContainerManagement localEventContainerManagement;

	public LocalEventConsumer(EventProvider eventProvider) {
		this.eventProvider = eventProvider;
	}

	@Override
	public void execute(NebulaEventDto nebulaEventDto, EventConsumerChain eventConsumerChain) {
		if (isTransaction) {
			if (transactionId == null) {
				transactionId = UUID.randomUUID().toString();
			} else if (nebulaEventDto instanceof TransactionEventDto) {
				((TransactionEventDto) nebulaEventDto).setTransactionId(transactionId);
			}
		}
		String name = eventProvider.getDataId();
		String methodName = eventProvider.getMethodName();

		Set<NebulaEvent> eventList = localEventContainerManagement.getEventImplByClassName(name);
		// When no bean is registered, the method returns without calling the rest of the chain.
		if (CollectionUtils.isEmpty(eventList)) {
			return;
		}
		for (NebulaEvent nebulaEvent : eventList) {
			Class<? extends NebulaEvent> eventClass = nebulaEvent.getClass();
			// getMethods lists public methods, including inherited ones. Among overloads with the
			// configured name, which one comes first is unspecified.
			Method[] methods = eventClass.getMethods();
			if (ArrayUtils.isEmpty(methods)) {
				continue;
			}
			// invoke only the first method with the configured name
			for (Method method : methods) {
				if (!method.getName().equals(methodName)) {
					continue;
				}
				try {
					Object result = method.invoke(nebulaEvent, nebulaEventDto);
					if (result instanceof EventResponse) {
						eventResponses.add((EventResponse) result);
					}
				} catch (Exception e) {
					// The exception thrown inside the event method, or else the reflection error,
					// supplies the message, and the original is kept as the cause.
					String message = e instanceof InvocationTargetException
							? ((InvocationTargetException) e).getTargetException().getMessage() : e.getMessage();
					throw new RuntimeException(message, e);
				}
				break;
			}
		}
		// The chain continues only after every registered bean has handled the event.
		eventConsumerChain.execute(nebulaEventDto);
	}

	/**
	 * One returned response is handed on as it is, named by its own class; several are merged into
	 * one EventResponse holding each as JSON. Null when no bean returned a response, except in a
	 * transaction: its response (an empty one if none was returned) carries the transaction id.
	 */
	@Override
	public EventResponse getEventResponse() {
		if (eventResponses.isEmpty() && transactionId == null) {
			return null;
		}
		if (eventResponses.size() == 1) {
			EventResponse eventResponse = eventResponses.get(0);
			eventResponse.setSubClassName(eventResponse.getClass().getName());
			return withTransactionId(eventResponse);
		}
		List<String> responseList = new ArrayList<>();
		for (EventResponse eventResponse : eventResponses) {
			eventResponse.setSubClassName(eventResponse.getClass().getName());
			responseList.add(JsonUtils.obj2JsonString(eventResponse));
		}
		EventResponse eventResponse = new EventResponse();
		eventResponse.setEventResponses(responseList);
		eventResponse.setSubClassName(EventResponse.class.getName());
		return withTransactionId(eventResponse);
	}

	private EventResponse withTransactionId(EventResponse eventResponse) {
		if (transactionId != null) {
			eventResponse.setTransactionId(transactionId);
		}
		return eventResponse;
	}

	@Override
	public void isTransaction(boolean isTransaction) {
		this.isTransaction = isTransaction;
	}
}
