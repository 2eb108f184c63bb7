/*
 * Part of the Elasticsearch stand-in (stubs/elasticsearch), not part of any program: one index held in memory,
 * with its settings, its mapping (given at creation, by PUT _mapping, and grown by dynamic mapping as
 * documents come in) and its documents in the order they were written.
 */
package com.torvevio.nebula.stubs.elasticsearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class Index {

    static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    static final class Doc {
        final String id;
        ObjectNode source;
        long version;
        long seqNo;

        Doc(String id) {
            this.id = id;
        }
    }

    final String name;
    final String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    /** Flat settings, "index.number_of_shards" and so on. */
    final Map<String, JsonNode> settings = new TreeMap<>();
    ObjectNode mappings = NODES.objectNode();
    final Map<String, Doc> docs = new LinkedHashMap<>();
    long nextSeqNo;

    Index(String name, JsonNode settingsBody, JsonNode mappingsBody) {
        checkName(name);
        this.name = name;
        settings.put("index.number_of_shards", TextNode.valueOf("1"));
        settings.put("index.number_of_replicas", TextNode.valueOf("1"));
        if (settingsBody != null && settingsBody.isObject()) {
            flatten(settingsBody, "", settings);
        }
        settings.put("index.uuid", TextNode.valueOf(uuid));
        settings.put("index.provided_name", TextNode.valueOf(name));
        settings.put("index.creation_date", TextNode.valueOf(String.valueOf(System.currentTimeMillis())));
        // This is a fixed value in this stub. Elasticsearch records the version of the node that
        // created the index.
        settings.put("index.version.created", TextNode.valueOf("7171599"));
        if (mappingsBody != null && mappingsBody.isObject()) {
            putMapping(mappingsBody);
        }
    }

    /**
     * Unlike Elasticsearch, this check does not refuse the names "." and "..", and it does not
     * refuse names longer than 255 bytes.
     */
    static void checkName(String name) {
        String why = null;
        if (!name.equals(name.toLowerCase(java.util.Locale.ROOT))) {
            why = "must be lowercase";
        } else if (name.isEmpty() || name.startsWith("_") || name.startsWith("-") || name.startsWith("+")) {
            why = "must not start with '_', '-', or '+'";
        } else if (name.matches(".*[\\\\/*?\"<>| ,#:].*")) {
            why = "must not contain the following characters [ , \", *, \\, <, |, ,, >, /, ?]";
        }
        if (why != null) {
            throw new EsException(400, "invalid_index_name_exception", "Invalid index name [" + name + "], " + why, name);
        }
    }

    private static void flatten(JsonNode node, String prefix, Map<String, JsonNode> out) {
        node.fields().forEachRemaining(e -> {
            String key = prefix + e.getKey();
            if (e.getValue().isObject()) {
                flatten(e.getValue(), key + ".", out);
            } else {
                out.put(key.startsWith("index.") ? key : "index." + key,
                        e.getValue().isArray() ? e.getValue() : TextNode.valueOf(e.getValue().asText()));
            }
        });
    }

    JsonNode settingsJson(boolean flat) {
        ObjectNode out = NODES.objectNode();
        settings.forEach((key, value) -> {
            if (flat) {
                out.set(key, value);
                return;
            }
            ObjectNode at = out;
            String[] parts = key.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                JsonNode next = at.get(parts[i]);
                at = next instanceof ObjectNode ? (ObjectNode) next : at.putObject(parts[i]);
            }
            at.set(parts[parts.length - 1], value);
        });
        return out;
    }

    int replicas() {
        return settings.getOrDefault("index.number_of_replicas", TextNode.valueOf("1")).asInt(1);
    }

    /** PUT _mapping and the mappings of a new index: new fields are added, a changed type is refused. */
    void putMapping(JsonNode body) {
        if (body.size() == 1 && body.has("_doc") && body.get("_doc").isObject()) {
            body = body.get("_doc");
        }
        ObjectNode merged = mappings.deepCopy();
        mergeMapping(merged, body, "");
        mappings = merged;
    }

    private static void mergeMapping(ObjectNode into, JsonNode add, String path) {
        add.fields().forEachRemaining(e -> {
            String key = e.getKey();
            JsonNode value = e.getValue();
            JsonNode old = into.get(key);
            if (key.equals("properties") || key.equals("fields")) {
                ObjectNode props = old instanceof ObjectNode ? (ObjectNode) old : into.putObject(key);
                value.fields().forEachRemaining(p -> {
                    JsonNode oldField = props.get(p.getKey());
                    String oldType = oldField == null ? null : oldField.path("type").asText("object");
                    String newType = p.getValue().path("type").asText("object");
                    if (oldField == null) {
                        props.set(p.getKey(), p.getValue().deepCopy());
                    } else if (!oldType.equals(newType)) {
                        throw EsException.badRequest("mapper [" + path + p.getKey() + "] cannot be changed from type ["
                                + oldType + "] to [" + newType + "]");
                    } else {
                        mergeMapping((ObjectNode) oldField, p.getValue(), path + p.getKey() + ".");
                    }
                });
            } else {
                // Other parameters of an existing field, such as analyzer or format, are simply
                // overwritten here. Elasticsearch refuses most such changes to a mapped field.
                into.set(key, value.deepCopy());
            }
        });
    }

    /** The mapped field a query names ("a.b", or a multi-field such as "name.keyword"); null if unmapped. */
    Field field(String name) {
        JsonNode props = mappings.path("properties");
        String[] parts = name.split("\\.");
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            JsonNode m = props.get(parts[i]);
            if (m == null) {
                return null;
            }
            path.append(i == 0 ? "" : ".").append(parts[i]);
            if (i == parts.length - 1) {
                return m.has("type") || !m.has("properties") ? new Field(name, path.toString(), m) : null;
            }
            if (m.has("properties")) {
                props = m.get("properties");
            } else {
                String rest = String.join(".", java.util.Arrays.copyOfRange(parts, i + 1, parts.length));
                JsonNode sub = m.path("fields").get(rest);
                return sub == null ? null : new Field(name, path.toString(), sub);
            }
        }
        return null;
    }

    /** Every mapped leaf field (not the multi-fields), as "*" and field patterns expand to. */
    List<String> leafFields() {
        List<String> out = new ArrayList<>();
        leaves(mappings.path("properties"), "", out);
        return out;
    }

    private static void leaves(JsonNode props, String prefix, List<String> out) {
        props.fields().forEachRemaining(e -> {
            if (e.getValue().has("properties")) {
                leaves(e.getValue().get("properties"), prefix + e.getKey() + ".", out);
            } else {
                out.add(prefix + e.getKey());
            }
        });
    }

    /**
     * Checks a document against the mapping and maps its new fields as dynamic mapping does (strings to
     * text with a keyword sub-field, or to date; whole numbers to long, others to float; booleans; objects).
     * Nothing changes when the document is refused.
     */
    void mapDocument(String id, ObjectNode source) {
        ObjectNode grown = mappings.deepCopy();
        mapObject(id, source, grown, "");
        mappings = grown;
    }

    private void mapObject(String id, JsonNode source, ObjectNode holder, String prefix) {
        for (Iterator<Map.Entry<String, JsonNode>> it = source.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            List<JsonNode> values = new ArrayList<>();
            if (e.getValue().isArray()) {
                e.getValue().forEach(values::add);
            } else {
                values.add(e.getValue());
            }
            for (JsonNode v : values) {
                if (!v.isNull()) {
                    mapValue(id, e.getKey(), v, holder, prefix);
                }
            }
        }
    }

    private void mapValue(String id, String key, JsonNode v, ObjectNode holder, String prefix) {
        String full = prefix + key;
        JsonNode props = holder.get("properties");
        JsonNode m = props == null ? null : props.get(key);
        if (m == null) {
            if (v.isArray()) {
                return;
            }
            // A new field is mapped here whatever "dynamic" setting the mapping holds.
            // Elasticsearch refuses new fields under "strict" and leaves them unmapped under
            // false.
            m = dynamicMapping(v);
            (props instanceof ObjectNode ? (ObjectNode) props : holder.putObject("properties")).set(key, m);
        }
        if (m.has("properties") || (!m.has("type") && v.isObject())) {
            if (!v.isObject()) {
                throw new EsException(400, "mapper_parsing_exception", "object mapping for [" + full
                        + "] tried to parse field [" + key + "] as object, but found a concrete value");
            }
            mapObject(id, v, (ObjectNode) m, full + ".");
            return;
        }
        String refusal = new Field(full, full, m).refusal(v);
        if (refusal != null) {
            String preview = v.isTextual() ? v.textValue() : v.toString();
            throw new EsException(400, "mapper_parsing_exception", refusal + " in document with id '" + id
                    + "'. Preview of field's value: '" + preview + "'");
        }
    }

    private static ObjectNode dynamicMapping(JsonNode v) {
        ObjectNode m = NODES.objectNode();
        if (v.isObject()) {
            m.putObject("properties");
        } else if (v.isBoolean()) {
            m.put("type", "boolean");
        } else if (v.isIntegralNumber()) {
            m.put("type", "long");
        } else if (v.isNumber()) {
            m.put("type", "float");
        } else {
            String dateFormat = Field.dynamicDateFormat(v.asText());
            if (dateFormat != null) {
                m.put("type", "date");
                if (!dateFormat.isEmpty()) {
                    m.put("format", dateFormat);
                }
            } else {
                m.put("type", "text");
                m.putObject("fields").putObject("keyword").put("type", "keyword").put("ignore_above", 256);
            }
        }
        return m;
    }
}
