/*
 * Part of the Elasticsearch stand-in (stubs/elasticsearch), not part of any program: a mapped field of an index
 * (its path in the document source, its type and date formats) and how its values are read, analysed and
 * compared, as Elasticsearch does for the field types text, keyword, numbers, date and boolean.
 */
package com.torvevio.nebula.stubs.elasticsearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class Field {

    enum Kind { TEXT, KEYWORD, NUMBER, DATE, BOOLEAN }

    static final List<String> DEFAULT_DATE_FORMATS = List.of("strict_date_optional_time", "epoch_millis");

    /** yyyy[-MM[-dd[Thh[:mm[:ss[.SSS]]][offset]]]] as strict_date_optional_time reads it. */
    private static final DateTimeFormatter ISO = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendValue(ChronoField.YEAR, 4)
            .optionalStart().appendLiteral('-').appendValue(ChronoField.MONTH_OF_YEAR, 2)
            .optionalStart().appendLiteral('-').appendValue(ChronoField.DAY_OF_MONTH, 2)
            .optionalStart().appendLiteral('T').appendValue(ChronoField.HOUR_OF_DAY, 2)
            .optionalStart().appendLiteral(':').appendValue(ChronoField.MINUTE_OF_HOUR, 2)
            .optionalStart().appendLiteral(':').appendValue(ChronoField.SECOND_OF_MINUTE, 2)
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd()
            .optionalEnd().optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .optionalEnd().optionalEnd().optionalEnd().toFormatter(Locale.ROOT);

    /** Strings that dynamic mapping takes for dates: strict_date_optional_time and the yyyy/MM/dd forms. */
    private static final Pattern ISO_DATE = Pattern.compile(
            "\\d{4}-\\d{2}-\\d{2}(T\\d{2}(:\\d{2}(:\\d{2}(\\.\\d{1,9})?)?)?(Z|[+-]\\d{2}:?\\d{2})?)?");
    private static final Pattern SLASH_DATE = Pattern.compile("\\d{4}/\\d{2}/\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    static final String SLASH_FORMATS = "yyyy/MM/dd HH:mm:ss||yyyy/MM/dd||epoch_millis";

    final String name;
    final String sourcePath;
    final String type;
    final Kind kind;
    final List<String> formats;
    final boolean fielddata;

    Field(String name, String sourcePath, JsonNode mapping) {
        this.name = name;
        this.sourcePath = sourcePath;
        this.type = mapping.path("type").asText("object");
        this.kind = kindOf(type);
        this.formats = mapping.has("format")
                ? Arrays.asList(mapping.get("format").asText().split("\\|\\|")) : DEFAULT_DATE_FORMATS;
        this.fielddata = mapping.path("fielddata").asBoolean(false);
    }

    static Kind kindOf(String type) {
        switch (type) {
            case "text": case "match_only_text": case "search_as_you_type": case "annotated_text":
                return Kind.TEXT;
            case "long": case "integer": case "short": case "byte": case "double": case "float":
            case "half_float": case "scaled_float": case "unsigned_long":
                return Kind.NUMBER;
            // A date_nanos value ends as epoch millis here, so any digits below the millisecond
            // are dropped, unlike Elasticsearch, which keeps nanosecond precision for date_nanos
            // fields.
            case "date": case "date_nanos":
                return Kind.DATE;
            case "boolean":
                return Kind.BOOLEAN;
            // Every other type, such as ip or geo_point, is read and compared as a plain keyword
            // string here, unlike Elasticsearch, which gives those types their own parsing and
            // comparison.
            default:
                return Kind.KEYWORD;
        }
    }

    /** The field's values in a document source; arrays (also of objects on the way) give several. */
    List<JsonNode> values(JsonNode source) {
        List<JsonNode> out = new ArrayList<>();
        collect(source, sourcePath.split("\\."), 0, out);
        return out;
    }

    private static void collect(JsonNode node, String[] path, int i, List<JsonNode> out) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return;
        }
        if (node.isArray()) {
            node.forEach(n -> collect(n, path, i, out));
        } else if (i == path.length) {
            out.add(node);
        } else if (node.isObject()) {
            collect(node.get(path[i]), path, i + 1, out);
        }
    }

    /**
     * The comparable form of a value: BigDecimal for numbers, epoch millis for dates, Boolean, else the
     * string. Null when the value does not fit the type.
     */
    Comparable<?> normalize(JsonNode v, List<String> dateFormats, ZoneId zone) {
        switch (kind) {
            case NUMBER:
                return number(v);
            case DATE:
                return date(v, dateFormats == null ? formats : dateFormats, zone);
            case BOOLEAN:
                if (v.isBoolean()) {
                    return v.asBoolean();
                }
                String s = v.asText();
                return "true".equals(s) ? Boolean.TRUE : "false".equals(s) || s.isEmpty() ? Boolean.FALSE : null;
            default:
                return v.isTextual() ? v.textValue() : v.toString();
        }
    }

    Comparable<?> normalize(JsonNode v) {
        return normalize(v, null, ZoneOffset.UTC);
    }

    /** The query's value in the field's terms; an unparsable one fails the query unless lenient. */
    Comparable<?> queryValue(JsonNode v, boolean lenient) {
        Comparable<?> c = normalize(v);
        if (c == null && !lenient) {
            throw new EsException(400, "query_shard_exception", "failed to create query: "
                    + (kind == Kind.DATE ? "failed to parse date field [" + v.asText() + "] with format ["
                    + String.join("||", formats) + "]" : "For input string: \"" + v.asText() + "\""));
        }
        return c;
    }

    /**
     * Fractions are kept for the integer types too, so 1.7 in a long field stays 1.7 here, unlike
     * Elasticsearch, which truncates it to 1 when it coerces the value.
     */
    static BigDecimal number(JsonNode v) {
        if (v.isNumber()) {
            return v.decimalValue();
        }
        try {
            return new BigDecimal(v.asText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Long date(JsonNode v, List<String> formats, ZoneId zone) {
        for (String f : formats) {
            try {
                switch (f) {
                    case "epoch_millis":
                        if (v.isNumber() || v.asText().matches("-?\\d+(\\.\\d+)?")) {
                            return number(v).longValue();
                        }
                        break;
                    case "epoch_second":
                        if (v.isNumber() || v.asText().matches("-?\\d+(\\.\\d+)?")) {
                            return number(v).multiply(BigDecimal.valueOf(1000)).longValue();
                        }
                        break;
                    default:
                        if (v.isTextual()) {
                            // Any named format not listed here, such as basic_date, goes to
                            // ofPattern, fails there and is skipped, so it never matches, unlike
                            // Elasticsearch, which knows many more named formats.
                            DateTimeFormatter formatter = f.contains("date_optional_time") || f.equals("date_time")
                                    || f.equals("strict_date_time") || f.equals("date") || f.equals("strict_date")
                                    ? ISO : DateTimeFormatter.ofPattern(f.replace('y', 'u'), Locale.ROOT);
                            return toMillis(formatter.parse(v.textValue().trim()), zone);
                        }
                }
            } catch (RuntimeException e) {
                // try the next format
            }
        }
        return null;
    }

    private static long toMillis(TemporalAccessor t, ZoneId zone) {
        LocalDate day = LocalDate.of(t.get(ChronoField.YEAR),
                t.isSupported(ChronoField.MONTH_OF_YEAR) ? t.get(ChronoField.MONTH_OF_YEAR) : 1,
                t.isSupported(ChronoField.DAY_OF_MONTH) ? t.get(ChronoField.DAY_OF_MONTH) : 1);
        LocalTime time = LocalTime.of(
                t.isSupported(ChronoField.HOUR_OF_DAY) ? t.get(ChronoField.HOUR_OF_DAY) : 0,
                t.isSupported(ChronoField.MINUTE_OF_HOUR) ? t.get(ChronoField.MINUTE_OF_HOUR) : 0,
                t.isSupported(ChronoField.SECOND_OF_MINUTE) ? t.get(ChronoField.SECOND_OF_MINUTE) : 0,
                t.isSupported(ChronoField.NANO_OF_SECOND) ? t.get(ChronoField.NANO_OF_SECOND) : 0);
        LocalDateTime local = LocalDateTime.of(day, time);
        Instant instant = t.isSupported(ChronoField.OFFSET_SECONDS)
                ? local.toInstant(ZoneOffset.ofTotalSeconds(t.get(ChronoField.OFFSET_SECONDS)))
                : local.atZone(zone).toInstant();
        return instant.toEpochMilli();
    }

    /** The date format dynamic mapping gives a string ("" for the default one), or null when it is no date. */
    static String dynamicDateFormat(String s) {
        if (ISO_DATE.matcher(s).matches() && date(TextNode.valueOf(s), DEFAULT_DATE_FORMATS, ZoneOffset.UTC) != null) {
            return "";
        }
        if (SLASH_DATE.matcher(s).matches()
                && date(TextNode.valueOf(s), List.of(SLASH_FORMATS.split("\\|\\|")), ZoneOffset.UTC) != null) {
            return SLASH_FORMATS;
        }
        return null;
    }

    /** Why the index refuses a value for this field, or null when it takes it. */
    String refusal(JsonNode v) {
        if (v.isObject() || (kind != Kind.TEXT && kind != Kind.KEYWORD && normalize(v) == null)) {
            return "failed to parse field [" + name + "] of type [" + type + "]";
        }
        return null;
    }
}
