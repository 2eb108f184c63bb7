/*
 * Carries one event call's result: an event class name and response strings, plus, for
 * transactional events, the registered transaction id and the handling server's address and port.
 * Every accessor only reads or writes its own field, with no checks.
 */
package com.torvevio.nebula.event.sdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder; the fields are null (the port 0) until set, and setEventResponses keeps the caller's
 * list, not a copy.
 */
public class EventResponse implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 7108717733818884076L;

    /**
     * Name of the event class the responses belong to.
     */
    private String subClassName;

    private List<String> eventResponses;

    /**
     * 事务事件中，事件服务端登记的事务id
     */
    private String transactionId;

    /**
     * 事务事件中，处理本次事件的服务端地址与端口
     */
    private String serverIP;

    private int serverPort;

    public String getSubClassName() {
        return this.subClassName;
    }

    public List<String> getEventResponses() {
        return this.eventResponses;
    }

    public void setSubClassName(final String subClassName) {
        this.subClassName = subClassName;
    }

    public void setEventResponses(final List<String> eventResponses) {
        this.eventResponses = eventResponses;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    public String getServerIP() {
        return this.serverIP;
    }

    /**
     * Stored as given; the address string is not parsed or validated.
     */
    public void setServerIP(final String serverIP) {
        this.serverIP = serverIP;
    }

    public int getServerPort() {
        return this.serverPort;
    }

    /**
     * No range check, so values outside 0 to 65535 are kept as is.
     */
    public void setServerPort(final int serverPort) {
        this.serverPort = serverPort;
    }
}
