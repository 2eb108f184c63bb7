/*
 * Serves a model query event by filtering the models held by the DefaultModelAnalysisRegister. A
 * null dto returns null, and an empty register returns a response whose model list is unset. A
 * non-blank className filters by exact key and takes precedence over modelName. A non-blank
 * modelName filters by substring of the name, and with neither set the whole list is returned.
 */
package com.torvevio.nebula.table.client.local.service.notifer;

import com.torvevio.nebula.table.client.local.config.NebulaTableClientProperties;
import com.torvevio.nebula.table.client.sdk.register.ModelAnalysisRegister;
import com.torvevio.nebula.table.sdk.dto.TableModelConditionDto;
import com.torvevio.nebula.table.sdk.event.TableModelEventListener;
import com.torvevio.nebula.table.sdk.vo.model.TableModelEventResponse;
import com.torvevio.nebula.table.sdk.vo.model.TableModelVo;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * @Description 模型通过事件获取远程获取
 */
@Component
public class TableModelEventListenerImpl implements TableModelEventListener {

    private static final Logger log = LoggerFactory.getLogger(TableModelEventListenerImpl.class);

    @Autowired
    private NebulaTableClientProperties nebulaTableProperties;

    /**
     * The qualifier selects the register bean named DefaultModelAnalysisRegister, even when other
     * ModelAnalysisRegister beans are present.
     */
    @Autowired
    @Qualifier("DefaultModelAnalysisRegister")
    private ModelAnalysisRegister modelAnalysisRegister;

    /**
     * 按类名或模型名称筛选已注册的模型
     */
    @Override
    public TableModelEventResponse getRemoteModel(TableModelConditionDto dto) {
        TableModelEventResponse response = new TableModelEventResponse();
        // 获取配置文件应用名称
        String applicationName = nebulaTableProperties.getApplicationName();

        log.info("===页面引擎通过事件获取{}模型====", applicationName);

        // For a plain object, ObjectUtils.isEmpty is true only for null. The application name is
        // logged before this check, so a null request is still logged.
        if (ObjectUtils.isEmpty(dto)) {
            return null;
        }
        List<TableModelVo> res = modelAnalysisRegister.getModel();

        // modelVos is left unset here rather than set to an empty list.
        if (CollectionUtils.isEmpty(res)) {
            return response;
        }
        // When both filters are given, modelName is ignored. The key must equal className exactly,
        // so "com.x.Order" matches only the key "com.x.Order".
        if (StringUtils.isNotBlank(dto.getClassName())) {
            response.setModelVos(res.stream().filter(e -> e.getKey().equals(dto.getClassName())).collect(Collectors.toList()));
            return response;
        }
        if (StringUtils.isNotBlank(dto.getModelName())) {
            // The match is a case-sensitive substring test, so "Order" matches "SalesOrder" but
            // not "salesorder".
            response.setModelVos(res.stream().filter(e -> e.getName().contains(dto.getModelName())).collect(Collectors.toList()));
            return response;
        }
        // The register's own list is handed back without filtering.
        response.setModelVos(res);
        return response;
    }
}
