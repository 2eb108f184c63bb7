/*
 * Holds one shared string constant, used as a data-source type label.
 */
package com.torvevio.nebula.europa.database.enclosure.sdk.constant;

/**
 * Abstract, so it cannot be instantiated directly.
 */
public abstract class Constant {

    public final static String DATA_SOURCE_TYPE = "enclosure_database";
}
