package com.torvevio.nebula.event.sdk.dto;

import com.torvevio.nebula.event.sdk.service.NebulaEventDto;
import lombok.Data;

/**
 * <p>
 * Description: 事物事件的dto，用于同步检测事务类自定义事件
 * </p>
 */
@Data
public class TransactionEventDto implements NebulaEventDto {

    /**
     * 事务id：检测事务是否提交
     */
    private String transactionId;

    /**
     * 提交事务命名：是否强行提交事务
     */
    private Boolean commitCommand;

}
