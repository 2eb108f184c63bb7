/*
 * Stand-in for an Elasticsearch 7.17 server (stubs/elasticsearch), not part of any program. No registry here
 * serves a runnable Elasticsearch, so this small server answers the REST calls that the gateway (request
 * logs), the monitor (interface logs and their archive) and the photo-wall documents of the file service make
 * through the 7.17 high-level REST client and Spring Data Elasticsearch 4.4: the root info the client checks
 * when it starts, index exists/create, get/put mapping, get settings, index/get/delete a document, _bulk,
 * _search, _count, _delete_by_query and _refresh. Documents live in memory, per index; queries are evaluated on
 * them (see Query). Analyzer names it does not know (ik_max_word) are accepted.
 *
 * Start: java -jar stubs/elasticsearch/target/stub-elasticsearch.jar [port [host]]   (127.0.0.1:9200)
 */
package com.torvevio.nebula.stubs.elasticsearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class ElasticsearchStub {

    static final String VERSION = "7.17.15";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final int MAX_RESULT_WINDOW = 10000;

    private final Map<String, Index> indices = new TreeMap<>();
    private final String clusterUuid = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    /** An answer: status and JSON body (null for HEAD). */
    private static final class Reply {
        final int status;
        final JsonNode body;

        Reply(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 64);
        ElasticsearchStub stub = new ElasticsearchStub();
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("Elasticsearch stand-in " + VERSION + " listening on http://" + host + ":" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        Map<String, String> params = queryParams(exchange.getRequestURI().getRawQuery());
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            List<String> path = new ArrayList<>();
            for (String s : exchange.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    path.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            synchronized (indices) {
                reply = route(method, path, params, body);
            }
        } catch (EsException e) {
            reply = new Reply(e.status, error(e));
        } catch (IOException e) {
            reply = new Reply(400, error(new EsException(400, "x_content_parse_exception", e.getMessage())));
        } catch (RuntimeException e) {
            reply = new Reply(500, error(new EsException(500, "exception", String.valueOf(e))));
        }
        System.out.println(method + " " + exchange.getRequestURI() + " " + reply.status);
        exchange.getResponseHeaders().set("X-elastic-product", "Elasticsearch");
        exchange.getResponseHeaders().set("content-type", "application/json; charset=UTF-8");
        if (method.equals("HEAD") || reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
            exchange.close();
            return;
        }
        byte[] out = params.containsKey("pretty") ? JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(reply.body)
                : JSON.writeValueAsBytes(reply.body);
        exchange.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> queryParams(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static JsonNode error(EsException e) {
        ObjectNode cause = JSON.createObjectNode().put("type", e.type).put("reason", e.getMessage());
        if (e.index != null) {
            cause.put("index", e.index);
        }
        ObjectNode error = JSON.createObjectNode();
        error.putArray("root_cause").add(cause);
        error.setAll(cause.deepCopy());
        ObjectNode body = JSON.createObjectNode();
        body.set("error", error);
        return body.put("status", e.status);
    }

    private Reply route(String method, List<String> path, Map<String, String> params, byte[] body) throws IOException {
        if (path.isEmpty()) {
            if (method.equals("GET") || method.equals("HEAD")) {
                return new Reply(200, info());
            }
        } else {
            boolean api = path.get(0).startsWith("_") && !path.get(0).equals("_all");
            String target = api ? null : path.get(0);
            List<String> rest = path.subList(api ? 0 : 1, path.size());
            Reply r = rest.isEmpty() ? indexLevel(method, target, params, body) : api(method, target, rest, params, body);
            if (r != null) {
                return r;
            }
        }
        ObjectNode none = JSON.createObjectNode();
        none.put("error", "no handler found for uri [/" + String.join("/", path) + "] and method [" + method + "]");
        return new Reply(400, none.put("status", 400));
    }

    private Reply api(String method, String target, List<String> rest, Map<String, String> params, byte[] body)
            throws IOException {
        String name = rest.get(0);
        boolean read = method.equals("GET") || method.equals("POST");
        boolean write = method.equals("PUT") || method.equals("POST");
        if (name.equals("_doc") && target != null) {
            if (rest.size() == 1 && method.equals("POST")) {
                return indexDocument(target, null, json(body));
            }
            if (rest.size() == 2) {
                String id = rest.get(1);
                switch (method) {
                    case "GET": case "HEAD": return getDocument(target, id, params);
                    // Query parameters such as op_type are not passed to indexDocument, so PUT
                    // with op_type=create on an existing id overwrites the document and answers
                    // 200, while Elasticsearch refuses it with 409.
                    case "PUT": case "POST": return indexDocument(target, id, json(body));
                    case "DELETE": return deleteDocument(target, id);
                    default: return null;
                }
            }
            return null;
        }
        if (rest.size() != 1) {
            return null;
        }
        switch (name) {
            case "_bulk": return write ? bulk(target, body) : null;
            case "_search": return read ? search(target, json(body), params) : null;
            case "_count": return read ? count(target, json(body), params) : null;
            case "_delete_by_query": return method.equals("POST") ? deleteByQuery(target, json(body), params) : null;
            case "_refresh": return read ? refresh(target) : null;
            case "_mapping":
                if (method.equals("GET")) {
                    return perIndex(target, params, i -> JSON.createObjectNode().set("mappings", i.mappings));
                }
                if (write && target != null) {
                    JsonNode mapping = json(body);
                    List<Index> found = resolve(target, params, false);
                    found.forEach(i -> i.putMapping(mapping.deepCopy()));
                    return acknowledged();
                }
                return null;
            case "_settings":
                return method.equals("GET") ? perIndex(target, params, i -> settingsOf(i, params)) : null;
            default: return null;
        }
    }

    private Reply indexLevel(String method, String target, Map<String, String> params, byte[] body) throws IOException {
        switch (method) {
            case "HEAD":
                return new Reply(resolveQuietly(target).isEmpty() ? 404 : 200, null);
            case "PUT": {
                if (indices.containsKey(target)) {
                    Index old = indices.get(target);
                    throw new EsException(400, "resource_already_exists_exception", "index [" + target + "/"
                            + old.uuid + "] already exists", target);
                }
                JsonNode request = json(body);
                indices.put(target, new Index(target, request.get("settings"), request.get("mappings")));
                ObjectNode out = JSON.createObjectNode().put("acknowledged", true).put("shards_acknowledged", true);
                return new Reply(200, out.put("index", target));
            }
            // Any other index-level method, including DELETE of an index, ends in the no-handler
            // 400 reply, while Elasticsearch deletes the index.
            default:
                return null;
        }
    }

    private static Reply acknowledged() {
        return new Reply(200, JSON.createObjectNode().put("acknowledged", true));
    }

    private static JsonNode json(byte[] body) throws IOException {
        if (body.length == 0) {
            return JSON.createObjectNode();
        }
        JsonNode node = JSON.readTree(body);
        return node == null ? JSON.createObjectNode() : node;
    }

    private ObjectNode info() {
        ObjectNode root = JSON.createObjectNode().put("name", "stand-in").put("cluster_name", "elasticsearch")
                .put("cluster_uuid", clusterUuid);
        root.putObject("version").put("number", VERSION).put("build_flavor", "default").put("build_type", "tar")
                .put("build_hash", "0000000000000000000000000000000000000000")
                .put("build_date", "2023-11-10T22:03:46.987399016Z").put("build_snapshot", false)
                .put("lucene_version", "8.11.1").put("minimum_wire_compatibility_version", "6.8.0")
                .put("minimum_index_compatibility_version", "6.0.0-beta1");
        return root.put("tagline", "You Know, for Search");
    }

    private static ObjectNode settingsOf(Index i, Map<String, String> params) {
        ObjectNode o = JSON.createObjectNode();
        o.set("settings", i.settingsJson("true".equals(params.get("flat_settings"))));
        if ("true".equals(params.get("include_defaults"))) {
            // include_defaults gives an empty defaults object, while Elasticsearch fills it with
            // the index's default settings.
            o.putObject("defaults");
        }
        return o;
    }

    private interface PerIndex {
        JsonNode of(Index index);
    }

    private Reply perIndex(String target, Map<String, String> params, PerIndex each) {
        ObjectNode out = JSON.createObjectNode();
        resolve(target, params, false).forEach(i -> out.set(i.name, each.of(i)));
        return new Reply(200, out);
    }

    // ---------------------------------------------------------------- index names

    private List<Index> resolveQuietly(String target) {
        try {
            return resolve(target, Map.of(), false);
        } catch (EsException e) {
            return List.of();
        }
    }

    /** Index names, comma lists, wildcards and _all; a missing concrete name fails unless ignore_unavailable. */
    private List<Index> resolve(String target, Map<String, String> params, boolean search) {
        if (target == null || target.equals("_all") || target.equals("*")) {
            return new ArrayList<>(indices.values());
        }
        boolean ignoreUnavailable = "true".equals(params.get("ignore_unavailable"));
        List<Index> out = new ArrayList<>();
        for (String part : target.split(",")) {
            if (part.contains("*")) {
                Pattern p = Pattern.compile(Query.globRegex(part));
                indices.values().stream().filter(i -> p.matcher(i.name).matches() && !out.contains(i)).forEach(out::add);
            } else if (indices.containsKey(part)) {
                if (!out.contains(indices.get(part))) {
                    out.add(indices.get(part));
                }
            } else if (!ignoreUnavailable) {
                throw EsException.noIndex(part);
            }
        }
        if (out.isEmpty() && search && "false".equals(params.get("allow_no_indices"))) {
            throw EsException.noIndex(target);
        }
        return out;
    }

    private Index existing(String name) {
        Index i = indices.get(name);
        if (i == null) {
            throw EsException.noIndex(name);
        }
        return i;
    }

    /** Writing to a missing index creates it, as action.auto_create_index allows by default. */
    private Index autoCreate(String name) {
        return indices.computeIfAbsent(name, n -> new Index(n, null, null));
    }

    // ---------------------------------------------------------------- documents

    private static ObjectNode shards(int total, int successful) {
        return JSON.createObjectNode().put("total", total).put("successful", successful).put("failed", 0);
    }

    private static ObjectNode writeResult(Index index, String id, long version, String result, long seqNo) {
        ObjectNode o = JSON.createObjectNode().put("_index", index.name).put("_type", "_doc").put("_id", id)
                .put("_version", version).put("result", result);
        o.set("_shards", shards(1 + index.replicas(), 1));
        return o.put("_seq_no", seqNo).put("_primary_term", 1);
    }

    private Reply indexDocument(String indexName, String id, JsonNode source) {
        if (!source.isObject()) {
            throw new EsException(400, "mapper_parsing_exception", "failed to parse, document is empty");
        }
        Index.checkName(indexName);
        Index index = autoCreate(indexName);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        }
        Index.Doc doc = index.docs.get(id);
        index.mapDocument(id, (ObjectNode) source);
        boolean created = doc == null;
        if (created) {
            doc = new Index.Doc(id);
            index.docs.put(id, doc);
        }
        doc.source = (ObjectNode) source;
        doc.version++;
        doc.seqNo = index.nextSeqNo++;
        return new Reply(created ? 201 : 200, writeResult(index, id, doc.version, created ? "created" : "updated",
                doc.seqNo));
    }

    private Reply getDocument(String indexName, String id, Map<String, String> params) {
        Index index = existing(indexName);
        Index.Doc doc = index.docs.get(id);
        ObjectNode o = JSON.createObjectNode().put("_index", indexName).put("_type", "_doc").put("_id", id);
        if (doc == null) {
            return new Reply(404, o.put("found", false));
        }
        o.put("_version", doc.version).put("_seq_no", doc.seqNo).put("_primary_term", 1).put("found", true);
        if (!"false".equals(params.get("_source"))) {
            o.set("_source", doc.source);
        }
        return new Reply(200, o);
    }

    private Reply deleteDocument(String indexName, String id) {
        Index index = existing(indexName);
        Index.Doc doc = index.docs.remove(id);
        long seqNo = index.nextSeqNo++;
        if (doc == null) {
            return new Reply(404, writeResult(index, id, 1, "not_found", seqNo));
        }
        return new Reply(200, writeResult(index, id, doc.version + 1, "deleted", seqNo));
    }

    private Reply bulk(String target, byte[] body) throws IOException {
        long start = System.currentTimeMillis();
        String[] lines = new String(body, StandardCharsets.UTF_8).split("\n");
        ArrayNode items = JSON.createArrayNode();
        boolean errors = false;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].isBlank()) {
                continue;
            }
            JsonNode action = JSON.readTree(lines[i]);
            if (!action.isObject() || action.size() != 1) {
                throw EsException.badRequest("Malformed action/metadata line [" + (i + 1) + "]");
            }
            String op = action.fieldNames().next();
            JsonNode meta = action.get(op);
            String indexName = meta.path("_index").asText(target);
            String id = meta.hasNonNull("_id") ? meta.get("_id").asText() : null;
            JsonNode source = null;
            if (!op.equals("delete")) {
                if (++i >= lines.length) {
                    throw EsException.badRequest("The bulk request must be terminated by a newline [\\n]");
                }
                source = JSON.readTree(lines[i]);
            }
            if (indexName == null) {
                throw new EsException(400, "action_request_validation_exception", "Validation Failed: 1: index is missing;");
            }
            // Only index and delete lines are accepted, and a create or update line makes the
            // whole request fail with 400. Elasticsearch supports all four and reports a failure
            // per item.
            if (!op.equals("index") && !op.equals("delete")) {
                throw EsException.badRequest("Malformed action/metadata line [" + (i + 1)
                        + "], expected one of [delete, index] but found [" + op + "]");
            }
            Reply r;
            try {
                r = op.equals("index") ? indexDocument(indexName, id, source) : deleteDocument(indexName, id);
            } catch (EsException e) {
                ObjectNode failed = JSON.createObjectNode().put("_index", indexName).put("_type", "_doc")
                        .put("_id", id).put("status", e.status);
                failed.set("error", error(e).get("error").deepCopy());
                ((ObjectNode) failed.get("error")).remove("root_cause");
                r = new Reply(e.status, failed);
            }
            ((ObjectNode) r.body).put("status", r.status);
            items.add(JSON.createObjectNode().set(op, r.body));
            errors |= r.status >= 300 && !(op.equals("delete") && r.status == 404);
        }
        ObjectNode out = JSON.createObjectNode().put("took", System.currentTimeMillis() - start).put("errors", errors);
        out.set("items", items);
        return new Reply(200, out);
    }

    /**
     * Refresh only reports shard counts. Documents can be searched as soon as they are written,
     * while Elasticsearch search sees new documents only after a refresh.
     */
    private Reply refresh(String target) {
        int n = target == null ? indices.size() : resolve(target, Map.of(), false).size();
        ObjectNode out = JSON.createObjectNode();
        out.set("_shards", shards(n * 2, n));
        return new Reply(200, out);
    }

    // ---------------------------------------------------------------- search

    private static final class Hit {
        final Index index;
        final Index.Doc doc;
        final double score;
        final int order;
        Comparable<?>[] sortValues;

        Hit(Index index, Index.Doc doc, double score, int order) {
            this.index = index;
            this.doc = doc;
            this.score = score;
            this.order = order;
        }
    }

    /** The documents of the targeted indices that the query matches, in index order. */
    private List<Hit> matching(List<Index> targets, JsonNode query) {
        List<Hit> hits = new ArrayList<>();
        int order = 0;
        for (Index index : targets) {
            Query.Scorer scorer = Query.compile(query, index);
            for (Index.Doc doc : index.docs.values()) {
                double score = scorer.score(doc);
                if (score >= 0) {
                    hits.add(new Hit(index, doc, score, order));
                }
                order++;
            }
        }
        return hits;
    }

    private ObjectNode searchShards(int n) {
        return JSON.createObjectNode().put("total", n).put("successful", n).put("skipped", 0).put("failed", 0);
    }

    private Reply count(String target, JsonNode request, Map<String, String> params) {
        List<Index> targets = resolve(target, params, true);
        ObjectNode out = JSON.createObjectNode().put("count", matching(targets, request.get("query")).size());
        out.set("_shards", searchShards(targets.size()));
        return new Reply(200, out);
    }

    private Reply deleteByQuery(String target, JsonNode request, Map<String, String> params) {
        long start = System.currentTimeMillis();
        if (!request.has("query")) {
            throw new EsException(400, "action_request_validation_exception", "Validation Failed: 1: query is missing;");
        }
        List<Index> targets = resolve(target, params, true);
        List<Hit> hits = matching(targets, request.get("query"));
        long max = request.has("max_docs") ? request.get("max_docs").asLong()
                : params.containsKey("max_docs") ? Long.parseLong(params.get("max_docs")) : Long.MAX_VALUE;
        long deleted = 0;
        for (Hit hit : hits) {
            if (deleted >= max) {
                break;
            }
            hit.index.docs.remove(hit.doc.id);
            hit.index.nextSeqNo++;
            deleted++;
        }
        ObjectNode out = JSON.createObjectNode().put("took", System.currentTimeMillis() - start).put("timed_out", false)
                .put("total", deleted).put("deleted", deleted).put("batches", deleted == 0 ? 0 : 1)
                .put("version_conflicts", 0).put("noops", 0);
        out.putObject("retries").put("bulk", 0).put("search", 0);
        out.put("throttled_millis", 0).put("requests_per_second", -1.0).put("throttled_until_millis", 0);
        out.putArray("failures");
        return new Reply(200, out);
    }

    private Reply search(String target, JsonNode request, Map<String, String> params) {
        long start = System.currentTimeMillis();
        // Any request with aggregations is refused here, while Elasticsearch runs them.
        if (request.has("aggregations") || request.has("aggs")) {
            throw EsException.badRequest("aggregations are not answered by this Elasticsearch stand-in");
        }
        List<Index> targets = resolve(target, params, true);
        int from = request.has("from") ? request.get("from").asInt() : Integer.parseInt(params.getOrDefault("from", "0"));
        int size = request.has("size") ? request.get("size").asInt() : Integer.parseInt(params.getOrDefault("size", "10"));
        if (from < 0 || size < 0) {
            throw EsException.badRequest("[from] and [size] must not be negative");
        }
        if (from + size > MAX_RESULT_WINDOW) {
            throw EsException.badRequest("Result window is too large, from + size must be less than or equal to: ["
                    + MAX_RESULT_WINDOW + "] but was [" + (from + size) + "]. See the scroll api for a more efficient "
                    + "way to request large data sets. This limit can be set by changing the "
                    + "[index.max_result_window] index level setting.");
        }
        List<Hit> hits = matching(targets, request.get("query"));
        List<SortKey> sort = sortKeys(request.get("sort"));
        sortHits(hits, sort);
        boolean scored = sort.isEmpty() || sort.stream().anyMatch(k -> k.field.equals("_score"))
                || request.path("track_scores").asBoolean(false);

        ObjectNode out = JSON.createObjectNode().put("took", System.currentTimeMillis() - start).put("timed_out", false);
        out.set("_shards", searchShards(targets.size()));
        ObjectNode hitsNode = out.putObject("hits");
        JsonNode track = request.has("track_total_hits") ? request.get("track_total_hits")
                : params.containsKey("track_total_hits") ? JSON.getNodeFactory().textNode(params.get("track_total_hits"))
                : null;
        long upTo = track == null ? MAX_RESULT_WINDOW : track.isNumber() ? track.asLong()
                : track.asText().matches("\\d+") ? Long.parseLong(track.asText())
                : "false".equals(track.asText()) ? -1 : Long.MAX_VALUE;
        if (upTo >= 0) {
            hitsNode.putObject("total").put("value", Math.min(hits.size(), upTo))
                    .put("relation", hits.size() > upTo ? "gte" : "eq");
        }
        double max = hits.stream().mapToDouble(h -> h.score).max().orElse(Double.NaN);
        if (scored && !hits.isEmpty()) {
            hitsNode.put("max_score", max);
        } else {
            hitsNode.putNull("max_score");
        }
        boolean withSource = !"false".equals(params.get("_source")) && request.path("_source").asBoolean(true);
        boolean version = request.path("version").asBoolean(false) || "true".equals(params.get("version"));
        boolean seqNo = request.path("seq_no_primary_term").asBoolean(false)
                || "true".equals(params.get("seq_no_primary_term"));
        ArrayNode list = hitsNode.putArray("hits");
        for (Hit h : hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()))) {
            ObjectNode o = list.addObject().put("_index", h.index.name).put("_type", "_doc").put("_id", h.doc.id);
            if (version) {
                o.put("_version", h.doc.version);
            }
            if (seqNo) {
                o.put("_seq_no", h.doc.seqNo).put("_primary_term", 1);
            }
            if (scored) {
                o.put("_score", h.score);
            } else {
                o.putNull("_score");
            }
            if (withSource) {
                o.set("_source", h.doc.source);
            }
            if (!sort.isEmpty()) {
                ArrayNode values = o.putArray("sort");
                for (Comparable<?> v : h.sortValues) {
                    values.add(sortValueJson(v));
                }
            }
        }
        return new Reply(200, out);
    }

    private static JsonNode sortValueJson(Comparable<?> v) {
        if (v == null) {
            return JSON.getNodeFactory().nullNode();
        }
        if (v instanceof BigDecimal) {
            BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
            return d.scale() <= 0 ? JSON.getNodeFactory().numberNode(d.longValue())
                    : JSON.getNodeFactory().numberNode(d.doubleValue());
        }
        if (v instanceof Long) {
            return JSON.getNodeFactory().numberNode((Long) v);
        }
        if (v instanceof Double) {
            return JSON.getNodeFactory().numberNode((Double) v);
        }
        if (v instanceof Boolean) {
            return JSON.getNodeFactory().numberNode((Boolean) v ? 1 : 0);
        }
        return JSON.getNodeFactory().textNode(v.toString());
    }

    private static final class SortKey {
        String field;
        boolean desc;
        JsonNode missing;
        String unmappedType;
    }

    /** "f", {"f":"desc"}, {"f":{"order":..,"missing":..,"unmapped_type":..}}, alone or in a list. */
    private static List<SortKey> sortKeys(JsonNode sort) {
        List<SortKey> keys = new ArrayList<>();
        List<JsonNode> entries = new ArrayList<>();
        if (sort != null && sort.isArray()) {
            sort.forEach(entries::add);
        } else if (sort != null && !sort.isNull()) {
            entries.add(sort);
        }
        for (JsonNode e : entries) {
            Iterator<Map.Entry<String, JsonNode>> fields = e.isObject() ? e.fields()
                    : List.of(Map.<String, JsonNode>entry(e.asText(), JSON.getNodeFactory().nullNode())).iterator();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> f = fields.next();
                SortKey k = new SortKey();
                k.field = f.getKey();
                JsonNode o = f.getValue();
                String order = o.isObject() ? o.path("order").asText(null) : o.isNull() ? null : o.asText();
                k.desc = order == null ? k.field.equals("_score") : order.equalsIgnoreCase("desc");
                if (o.isObject()) {
                    k.missing = o.get("missing");
                    k.unmappedType = o.path("unmapped_type").asText(null);
                }
                keys.add(k);
            }
        }
        return keys;
    }

    private static void sortHits(List<Hit> hits, List<SortKey> keys) {
        for (Hit h : hits) {
            h.sortValues = new Comparable<?>[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                h.sortValues[i] = sortValue(h, keys.get(i));
            }
        }
        Comparator<Hit> byKeys = (a, b) -> {
            if (keys.isEmpty()) {
                return Double.compare(b.score, a.score);
            }
            for (int i = 0; i < keys.size(); i++) {
                SortKey k = keys.get(i);
                Comparable<?> x = a.sortValues[i];
                Comparable<?> y = b.sortValues[i];
                int c;
                if (x == null || y == null) {
                    boolean first = k.missing != null && k.missing.asText().equals("_first");
                    c = x == y ? 0 : (x == null) == first ? -1 : 1;
                } else {
                    c = Query.compare(x, y) * (k.desc ? -1 : 1);
                }
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        };
        hits.sort(byKeys.thenComparingInt(h -> h.order));
    }

    private static Comparable<?> sortValue(Hit h, SortKey k) {
        if (k.field.equals("_score")) {
            return h.score;
        }
        if (k.field.equals("_doc")) {
            return (long) h.order;
        }
        Field f = h.index.field(k.field);
        if (f == null) {
            if (k.unmappedType == null) {
                throw new EsException(400, "query_shard_exception", "No mapping found for [" + k.field
                        + "] in order to sort on", h.index.name);
            }
            return missingValue(k, null);
        }
        if (f.kind == Field.Kind.TEXT && !f.fielddata) {
            throw EsException.badRequest("Text fields are not optimised for operations that require per-document "
                    + "field data like aggregations and sorting, so these operations are disabled by default. Please "
                    + "use a keyword field instead. Alternatively, set fielddata=true on [" + k.field + "] in order to "
                    + "load field data by uninverting the inverted index. Note that this can use significant memory.");
        }
        Comparable<?> chosen = null;
        boolean max = k.desc;
        for (JsonNode v : f.values(h.doc.source)) {
            List<Comparable<?>> candidates = new ArrayList<>();
            if (f.kind == Field.Kind.TEXT) {
                candidates.addAll(Query.analyze(v.asText()));
            } else {
                candidates.add(f.normalize(v));
            }
            for (Comparable<?> c : candidates) {
                if (c != null && (chosen == null || Query.compare(c, chosen) * (max ? 1 : -1) > 0)) {
                    chosen = c;
                }
            }
        }
        return chosen != null ? chosen : missingValue(k, f);
    }

    private static Comparable<?> missingValue(SortKey k, Field f) {
        if (k.missing == null || k.missing.asText().equals("_last") || k.missing.asText().equals("_first")) {
            return null;
        }
        return f == null ? k.missing.asText() : f.normalize(k.missing);
    }
}
