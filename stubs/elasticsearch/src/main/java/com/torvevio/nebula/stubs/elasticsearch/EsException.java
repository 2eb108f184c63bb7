/*
 * Part of the Elasticsearch stand-in (stubs/elasticsearch), not part of any program: an error answered in
 * Elasticsearch's error shape ({"error":{"root_cause":[..],"type","reason"},"status"}).
 */
package com.torvevio.nebula.stubs.elasticsearch;

/**
 * Holds an Elasticsearch-style error's HTTP status, type, reason and optional index; factories
 * preset 400 or 404.
 */
class EsException extends RuntimeException {

    final int status;
    final String type;
    final String index;

    EsException(int status, String type, String reason) {
        this(status, type, reason, null);
    }

    EsException(int status, String type, String reason, String index) {
        super(reason);
        this.status = status;
        this.type = type;
        this.index = index;
    }

    static EsException badRequest(String reason) {
        return new EsException(400, "illegal_argument_exception", reason);
    }

    static EsException parsing(String reason) {
        return new EsException(400, "parsing_exception", reason);
    }

    static EsException noIndex(String name) {
        return new EsException(404, "index_not_found_exception", "no such index [" + name + "]", name);
    }
}
