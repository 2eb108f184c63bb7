/*
 * Pairs the source type "database", the same value DatabaseEuropaInfoMaintainStrategy accepts,
 * with DatabaseViewVo as the concrete AbstractView class for views of that type.
 */
package com.torvevio.nebula.europa.database.local.service;

import com.torvevio.nebula.europa.database.sdk.vo.DatabaseViewVo;
import com.torvevio.nebula.europa.sdk.strategy.ViewInfoConvertStrategy;
import com.torvevio.nebula.europa.sdk.vo.AbstractView;

import org.springframework.stereotype.Component;

@Component("databaseViewInfoConvertStrategy")
public class DatabaseViewInfoConvertStrategy implements ViewInfoConvertStrategy {

    @Override
    public String matchedSourceType() {
        return "database";
    }

    @Override
    public Class<? extends AbstractView> getAbstractViewClass() {
        return DatabaseViewVo.class;
    }
}
