package com.torvevio.nebula.event.sdk.service;

import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;
import com.torvevio.nebula.event.sdk.model.EventResponse;

/**
 * <p>
 * Description:事件客户端，用于发布各类事件
 * </p>
 */
public interface EventClient {

    /**
     * 发送事件:根据配置来自动选择本系统或是远程系统发送
     * @param dto 发送事件需要传递的dto
     * @param clazz 发送不同事件dto的区别信息
     * @param resultConsumer 事件接口上要执行的方法
     */
    void publish(NebulaEventDto dto, Class<? extends NebulaEvent> clazz, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> resultConsumer);

    /**
     * 直接发送消息，各个事件进行本应用内消息同步,deprecated交由publish代替
     * @param dto 发送事件需要传递的dto
     * @param clazz 发送不同事件dto的区别信息
     * @param resultConsumer 事件接口上要执行的方法
     * @return 事件处理结果
     */
    @Deprecated
    EventResponse directPublish(NebulaEventDto dto, Class<? extends NebulaEvent> clazz, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> resultConsumer);

    /**
     * 应用与应用之间发布事件
     * @param dto 发送事件需要传递的dto
     * @param clazz 发送不同事件dto的区别信息
     * @param resultConsumer 事件接口上要执行的方法
     * @return 事件处理结果
     */
    EventResponse publishToApplication(NebulaEventDto dto, Class<? extends NebulaEvent> clazz, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> resultConsumer);

    /**
     * 应用内事件发布，采用事物进行控制
     * @param dto 发送事件需要传递的dto
     * @param clazz 发送不同事件dto的区别信息
     * @param resultConsumer 事件接口上要执行的方法
     * @return 事件处理结果
     */
    EventResponse publishOnTransaction(NebulaEventDto dto, Class<? extends NebulaEvent> clazz, SerializableBiConsumer<? extends NebulaEvent, ? extends NebulaEventDto> resultConsumer);


}
