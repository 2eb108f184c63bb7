/*
 * Each strategy names a source type string and an AbstractView subclass.
 */
package com.torvevio.nebula.europa.sdk.service.strategy;

import com.torvevio.nebula.europa.sdk.vo.AbstractView;

public interface ViewInfoConvertStrategy {

    String matchedSourceType();

    Class<? extends AbstractView> getAbstractViewClass();
}
