/*
 * Part of the Elasticsearch stand-in (stubs/elasticsearch), not part of any program: turns the query DSL the
 * callers send (bool, term, terms, match, multi_match, query_string, range, ids, match_all, and wrapper, which
 * Spring Data uses for string queries and ids for deletes) into a scorer evaluated on the documents of one index. Text fields
 * are analysed like the standard analyzer (lower-cased words, each CJK ideograph a token), whatever analyzer
 * name the mapping gives; keyword fields match whole values.
 */
package com.torvevio.nebula.stubs.elasticsearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Scores here are sums of boosts and of counts of matched terms. They carry none of the
 * term-frequency and document-frequency weighting of Elasticsearch's BM25 scoring, so which
 * documents match follows the real engine more closely than the order they come in.
 */
final class Query {

    /** Scores a document: a negative score means it does not match. */
    interface Scorer {
        double score(Index.Doc doc);
    }

    static final double NO = -1;

    private final Index index;

    private Query(Index index) {
        this.index = index;
    }

    static Scorer compile(JsonNode query, Index index) {
        return new Query(index).compile(query);
    }

    private Scorer compile(JsonNode q) {
        if (q == null || q.isNull() || q.isMissingNode()) {
            return d -> 1.0;
        }
        if (!q.isObject() || q.size() != 1) {
            throw EsException.parsing("[_na] query malformed, must start with start_object and hold one query");
        }
        String type = q.fieldNames().next();
        JsonNode body = q.get(type);
        double boost = body.path("boost").asDouble(1.0);
        switch (type) {
            case "match_all":
                return d -> boost;
            case "match_none":
                return d -> NO;
            case "bool":
                return bool(body, boost);
            case "wrapper":
                try {
                    return compile(new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                            java.util.Base64.getDecoder().decode(body.path("query").asText())));
                } catch (java.io.IOException | IllegalArgumentException e) {
                    throw EsException.parsing("[wrapper] query malformed: " + e.getMessage());
                }
            case "ids": {
                Set<String> ids = new HashSet<>();
                body.path("values").forEach(v -> ids.add(v.asText()));
                return d -> ids.contains(d.id) ? boost : NO;
            }
            case "terms":
                return terms(body, boost);
            case "multi_match":
                return multiMatch(body, boost);
            case "query_string":
                return queryString(body, boost);
            case "term": case "match": case "range":
                return fieldQuery(type, body);
            default:
                throw EsException.parsing("unknown query [" + type + "]");
        }
    }

    private List<JsonNode> clauses(JsonNode node) {
        List<JsonNode> out = new ArrayList<>();
        if (node != null && node.isArray()) {
            node.forEach(out::add);
        } else if (node != null && node.isObject()) {
            out.add(node);
        }
        return out;
    }

    private Scorer bool(JsonNode body, double boost) {
        List<Scorer> must = new ArrayList<>();
        List<Scorer> filter = new ArrayList<>();
        List<Scorer> should = new ArrayList<>();
        List<Scorer> mustNot = new ArrayList<>();
        clauses(body.get("must")).forEach(c -> must.add(compile(c)));
        clauses(body.get("filter")).forEach(c -> filter.add(compile(c)));
        clauses(body.get("should")).forEach(c -> should.add(compile(c)));
        clauses(body.get("must_not")).forEach(c -> mustNot.add(compile(c)));
        int minShould = body.hasNonNull("minimum_should_match")
                ? minimumShouldMatch(body.get("minimum_should_match").asText(), should.size())
                : must.isEmpty() && filter.isEmpty() && !should.isEmpty() ? 1 : 0;
        boolean empty = must.isEmpty() && filter.isEmpty() && should.isEmpty();
        return d -> {
            double score = empty ? 1.0 : 0;
            for (Scorer s : must) {
                double r = s.score(d);
                if (r < 0) {
                    return NO;
                }
                score += r;
            }
            for (Scorer s : filter) {
                if (s.score(d) < 0) {
                    return NO;
                }
            }
            for (Scorer s : mustNot) {
                if (s.score(d) >= 0) {
                    return NO;
                }
            }
            int matched = 0;
            for (Scorer s : should) {
                double r = s.score(d);
                if (r >= 0) {
                    matched++;
                    score += r;
                }
            }
            return matched < minShould ? NO : score * boost;
        };
    }

    /** "2", "-1", "75%", "-25%": how many of the given optional clauses must match. */
    static int minimumShouldMatch(String spec, int total) {
        spec = spec.trim();
        int n;
        if (spec.endsWith("%")) {
            int pct = Integer.parseInt(spec.substring(0, spec.length() - 1));
            n = pct < 0 ? total - (int) Math.floor(total * -pct / 100.0) : (int) Math.floor(total * pct / 100.0);
        } else {
            int v = Integer.parseInt(spec);
            n = v < 0 ? total + v : v;
        }
        return Math.max(0, Math.min(n, total));
    }

    private Scorer terms(JsonNode body, double boost) {
        Map.Entry<String, JsonNode> e = fieldEntry(body);
        Field f = index.field(e.getKey());
        if (f == null) {
            return d -> NO;
        }
        if (!e.getValue().isArray()) {
            throw EsException.parsing("[terms] query does not support [" + e.getKey() + "] as an object here");
        }
        List<Comparable<?>> wanted = new ArrayList<>();
        e.getValue().forEach(v -> wanted.add(f.kind == Field.Kind.TEXT ? v.asText() : f.queryValue(v, false)));
        return d -> {
            for (Comparable<?> w : wanted) {
                if (termMatches(f, d, w, false)) {
                    return boost;
                }
            }
            return NO;
        };
    }

    /** The one field entry of term, match, range...: {"field": value-or-options}, next to boost/_name. */
    private static Map.Entry<String, JsonNode> fieldEntry(JsonNode body) {
        var it = body.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if (!e.getKey().equals("boost") && !e.getKey().equals("_name")) {
                return e;
            }
        }
        throw EsException.parsing("query does not name a field");
    }

    private Scorer fieldQuery(String type, JsonNode body) {
        Map.Entry<String, JsonNode> e = fieldEntry(body);
        JsonNode opts = e.getValue().isObject() ? e.getValue() : null;
        double boost = opts == null ? 1.0 : opts.path("boost").asDouble(1.0);
        Field f = index.field(e.getKey());
        if (f == null) {
            return d -> NO;
        }
        boolean ci = opts != null && opts.path("case_insensitive").asBoolean(false);
        // "term", "match", "range"
        switch (type) {
            case "term": {
                JsonNode v = opts == null ? e.getValue() : opts.get("value");
                Comparable<?> want = f.kind == Field.Kind.TEXT ? v.asText() : f.queryValue(v, false);
                return d -> termMatches(f, d, want, ci) ? boost : NO;
            }
            case "match": {
                JsonNode v = opts == null ? e.getValue() : opts.get("query");
                boolean and = opts != null && "and".equalsIgnoreCase(opts.path("operator").asText());
                String msm = opts == null || !opts.hasNonNull("minimum_should_match") ? null
                        : opts.get("minimum_should_match").asText();
                boolean allOnNoTerms = opts != null && "all".equalsIgnoreCase(opts.path("zero_terms_query").asText());
                boolean lenient = opts != null && opts.path("lenient").asBoolean(false);
                // Options such as fuzziness, analyzer and prefix_length are not read. A misspelt
                // word therefore never matches here, whereas Elasticsearch with fuzziness set
                // would find close terms.
                return match(f, v, false, and, msm, allOnNoTerms, lenient, boost);
            }
            default:
                return range(f, opts, boost);
        }
    }

    private Scorer match(Field f, JsonNode v, boolean phrase, boolean and, String msm, boolean allOnNoTerms,
                         boolean lenient, double boost) {
        if (f.kind != Field.Kind.TEXT) {
            Comparable<?> want = f.queryValue(v, lenient);
            return d -> want != null && termMatches(f, d, want, false) ? boost : NO;
        }
        List<String> wanted = analyze(v.asText());
        if (wanted.isEmpty()) {
            return d -> allOnNoTerms ? boost : NO;
        }
        // Phrase tokens must stand side by side with no gap, because no slop is read. In
        // Elasticsearch a slop lets the words stand apart.
        if (phrase) {
            return d -> {
                for (JsonNode value : f.values(d.source)) {
                    if (containsRun(analyze(value.asText()), wanted)) {
                        return boost * wanted.size();
                    }
                }
                return NO;
            };
        }
        Set<String> distinct = new LinkedHashSet<>(wanted);
        int need = and ? distinct.size() : msm == null ? 1 : Math.max(1, minimumShouldMatch(msm, distinct.size()));
        return d -> {
            Set<String> tokens = new HashSet<>();
            f.values(d.source).forEach(value -> tokens.addAll(analyze(value.asText())));
            int hits = 0;
            for (String w : distinct) {
                if (tokens.contains(w)) {
                    hits++;
                }
            }
            return hits >= need ? boost * hits : NO;
        };
    }

    private Scorer multiMatch(JsonNode body, double boost) {
        JsonNode query = body.get("query");
        String type = body.path("type").asText("best_fields");
        // phrase_prefix is taken as a plain phrase, so its last word must match whole rather than
        // as a prefix. cross_fields and bool_prefix are scored like best_fields, and tie_breaker
        // is not read.
        boolean phrase = type.startsWith("phrase");
        boolean and = "and".equalsIgnoreCase(body.path("operator").asText());
        String msm = body.hasNonNull("minimum_should_match") ? body.get("minimum_should_match").asText() : null;
        List<String> names = new ArrayList<>();
        body.path("fields").forEach(n -> names.add(n.asText()));
        boolean lenient = body.path("lenient").asBoolean(false) || names.isEmpty()
                || names.stream().anyMatch(n -> n.contains("*"));
        List<Scorer> perField = new ArrayList<>();
        for (String name : expandFields(names.isEmpty() ? List.of("*") : names)) {
            Field f = index.field(name);
            if (f != null) {
                perField.add(match(f, query, phrase, and, msm, false, lenient, 1.0));
            }
        }
        boolean sum = type.equals("most_fields");
        return d -> {
            double best = NO;
            double total = 0;
            for (Scorer s : perField) {
                double r = s.score(d);
                if (r >= 0) {
                    best = Math.max(best, r);
                    total += r;
                }
            }
            return best < 0 ? NO : boost * (sum ? total : best);
        };
    }

    /** Field names with "^boost" dropped and patterns such as "*" or "request*" expanded over the mapping. */
    private List<String> expandFields(List<String> names) {
        Set<String> out = new LinkedHashSet<>();
        for (String raw : names) {
            // The "^" boost after a field name is dropped, so it does not weigh on the score as it
            // does in Elasticsearch.
            String name = raw.replaceAll("\\^[0-9.]*$", "");
            if (name.contains("*")) {
                Pattern p = glob(globRegex(name), false);
                index.leafFields().stream().filter(n -> p.matcher(n).matches()).forEach(out::add);
            } else {
                out.add(name);
            }
        }
        return new ArrayList<>(out);
    }

    private Scorer range(Field f, JsonNode opts, double boost) {
        if (opts == null) {
            throw EsException.parsing("[range] query malformed, no start_object after query name");
        }
        List<String> formats = opts.hasNonNull("format") ? Arrays.asList(opts.get("format").asText().split("\\|\\|"))
                : null;
        ZoneId zone = opts.hasNonNull("time_zone") ? ZoneId.of(opts.get("time_zone").asText()) : ZoneOffset.UTC;
        Comparable<?> lower = null;
        Comparable<?> upper = null;
        boolean lowerIn = opts.path("include_lower").asBoolean(true);
        boolean upperIn = opts.path("include_upper").asBoolean(true);
        for (String key : new String[]{"from", "gt", "gte", "to", "lt", "lte"}) {
            JsonNode v = opts.get(key);
            if (v == null || v.isNull()) {
                continue;
            }
            Comparable<?> c = rangeValue(f, v, formats, zone);
            if (key.equals("from") || key.startsWith("gt")) {
                lower = c;
                lowerIn = key.equals("from") ? lowerIn : key.equals("gte");
            } else {
                upper = c;
                upperIn = key.equals("to") ? upperIn : key.equals("lte");
            }
        }
        Comparable<?> lo = lower;
        Comparable<?> hi = upper;
        boolean loIn = lowerIn;
        boolean hiIn = upperIn;
        return d -> {
            for (JsonNode v : f.values(d.source)) {
                List<Comparable<?>> candidates = new ArrayList<>();
                if (f.kind == Field.Kind.TEXT) {
                    candidates.addAll(analyze(v.asText()));
                } else {
                    candidates.add(f.normalize(v));
                }
                for (Comparable<?> c : candidates) {
                    if (c == null) {
                        continue;
                    }
                    int a = lo == null ? 1 : compare(c, lo);
                    int b = hi == null ? -1 : compare(c, hi);
                    if ((a > 0 || (loIn && a == 0)) && (b < 0 || (hiIn && b == 0))) {
                        return boost;
                    }
                }
            }
            return NO;
        };
    }

    private static Comparable<?> rangeValue(Field f, JsonNode v, List<String> formats, ZoneId zone) {
        if (f.kind == Field.Kind.DATE && v.isTextual() && v.textValue().equals("now")) {
            return System.currentTimeMillis();
        }
        Comparable<?> c = f.kind == Field.Kind.TEXT ? v.asText() : f.normalize(v, formats, zone);
        if (c == null) {
            throw new EsException(400, "parse_exception", "failed to parse [" + v.asText() + "] for field ["
                    + f.name + "] of type [" + f.type + "]");
        }
        return c;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Comparable a, Comparable b) {
        if (a.getClass() != b.getClass()) {
            return a.toString().compareTo(b.toString());
        }
        return a.compareTo(b);
    }

    /** Whether a value of the field equals the query's term (a token of a text field, else a whole value). */
    private static boolean termMatches(Field f, Index.Doc d, Comparable<?> want, boolean caseInsensitive) {
        for (JsonNode v : f.values(d.source)) {
            if (f.kind == Field.Kind.TEXT) {
                for (String token : analyze(v.asText())) {
                    if (caseInsensitive ? token.equalsIgnoreCase((String) want) : token.equals(want)) {
                        return true;
                    }
                }
            } else {
                Comparable<?> c = f.normalize(v);
                if (c != null && (caseInsensitive && c instanceof String ? ((String) c).equalsIgnoreCase(
                        String.valueOf(want)) : compare(c, want) == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesPattern(Field f, Index.Doc d, Pattern p) {
        for (JsonNode v : f.values(d.source)) {
            if (f.kind == Field.Kind.TEXT) {
                for (String token : analyze(v.asText())) {
                    if (p.matcher(token).matches()) {
                        return true;
                    }
                }
            } else if (p.matcher(v.isTextual() ? v.textValue() : v.toString()).matches()) {
                return true;
            }
        }
        return false;
    }

    /** A wildcard term ("*" any run, "?" one char, "\" escapes) as a regular expression. */
    static String globRegex(String glob) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (c == '\\' && i + 1 < glob.length()) {
                re.append(Pattern.quote(String.valueOf(glob.charAt(++i))));
            } else if (c == '*') {
                re.append(".*");
            } else if (c == '?') {
                re.append('.');
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return re.toString();
    }

    static Pattern glob(String regex, boolean caseInsensitive) {
        return Pattern.compile(regex, Pattern.DOTALL | (caseInsensitive ? Pattern.CASE_INSENSITIVE
                | Pattern.UNICODE_CASE : 0));
    }

    /**
     * The standard analyzer's tokens: runs of letters and digits (joined by "_", or by "." and "'" between
     * them), lower-cased; each CJK ideograph, kana or hangul character is a token of its own.
     */
    static List<String> analyze(String text) {
        // Elasticsearch's standard tokenizer keeps "1,000" as one token and splits tokens longer
        // than 255 characters. Here the comma splits the number, and long words stay whole.
        List<String> tokens = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        int n = text.length();
        for (int i = 0; i < n; ) {
            int cp = text.codePointAt(i);
            int len = Character.charCount(cp);
            if (Character.isLetterOrDigit(cp) && isIdeographic(cp)) {
                flush(word, tokens);
                tokens.add(new String(Character.toChars(cp)));
            } else if (Character.isLetterOrDigit(cp) || cp == '_' || Character.getType(cp) == Character.NON_SPACING_MARK) {
                word.appendCodePoint(Character.toLowerCase(cp));
            } else if ((cp == '.' || cp == '\'') && word.length() > 0 && i + len < n
                    && Character.isLetterOrDigit(text.codePointAt(i + len)) && !isIdeographic(text.codePointAt(i + len))) {
                word.appendCodePoint(cp);
            } else {
                flush(word, tokens);
            }
            i += len;
        }
        flush(word, tokens);
        return tokens;
    }

    private static boolean isIdeographic(int cp) {
        Character.UnicodeScript s = Character.UnicodeScript.of(cp);
        return s == Character.UnicodeScript.HAN || s == Character.UnicodeScript.HIRAGANA
                || s == Character.UnicodeScript.KATAKANA || s == Character.UnicodeScript.HANGUL;
    }

    private static void flush(StringBuilder word, List<String> tokens) {
        if (word.length() > 0) {
            tokens.add(word.toString());
            word.setLength(0);
        }
    }

    // ---------------------------------------------------------------- query_string

    private Scorer queryString(JsonNode body, double boost) {
        List<String> names = new ArrayList<>();
        body.path("fields").forEach(n -> names.add(n.asText()));
        if (names.isEmpty()) {
            names.add(body.path("default_field").asText("*"));
        }
        boolean lenient = body.path("lenient").asBoolean(false) || names.stream().anyMatch(n -> n.contains("*"));
        boolean and = "and".equalsIgnoreCase(body.path("default_operator").asText("or"));
        Scorer s = new QueryStringParser(body.path("query").asText(), expandFields(names), and, lenient).parse();
        return d -> {
            double r = s.score(d);
            return r < 0 ? NO : r * boost;
        };
    }

    /** The Lucene query syntax: terms, "phrases", field:term, (groups), AND/OR/NOT, +/-, wildcards. */
    private final class QueryStringParser {
        private final String text;
        private final List<String> fields;
        private final boolean defaultAnd;
        private final boolean lenient;
        private int pos;

        QueryStringParser(String text, List<String> fields, boolean defaultAnd, boolean lenient) {
            this.text = text;
            this.fields = fields;
            this.defaultAnd = defaultAnd;
            this.lenient = lenient;
        }

        /**
         * Range syntax such as [1 TO 5], "~" fuzzy and proximity suffixes, "^" boosts, /regex/ and
         * _exists_ are not parsed here; their characters stay part of the term. Elasticsearch's
         * query_string interprets all of them.
         */
        Scorer parse() {
            Scorer s = group(fields);
            skipSpaces();
            if (pos < text.length()) {
                throw fail("unexpected [" + text.charAt(pos) + "]");
            }
            return s;
        }

        private EsException fail(String why) {
            return new EsException(400, "query_shard_exception", "Failed to parse query [" + text + "]: " + why);
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean keyword(String word) {
            if (text.startsWith(word, pos)) {
                int end = pos + word.length();
                boolean symbol = !Character.isLetter(word.charAt(0));
                if (symbol || end == text.length() || Character.isWhitespace(text.charAt(end))
                        || text.charAt(end) == '(') {
                    pos = end;
                    return true;
                }
            }
            return false;
        }

        /** Clauses as Lucene's classic parser adds them: MUST (+, AND), MUST_NOT (-, !, NOT), else SHOULD. */
        private Scorer group(List<String> flds) {
            List<Scorer> scorers = new ArrayList<>();
            List<Character> occurs = new ArrayList<>();
            while (true) {
                skipSpaces();
                if (pos >= text.length() || text.charAt(pos) == ')') {
                    break;
                }
                int conj = keyword("AND") || keyword("&&") ? 1 : keyword("OR") || keyword("||") ? 2 : 0;
                skipSpaces();
                char mod = 0;
                if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                    mod = text.charAt(pos++);
                } else if (keyword("!") || keyword("NOT")) {
                    mod = '-';
                }
                Scorer s = primary(flds);
                int last = occurs.size() - 1;
                if (last >= 0 && occurs.get(last) != '-') {
                    if (conj == 1) {
                        occurs.set(last, '+');
                    } else if (conj == 2 && defaultAnd) {
                        occurs.set(last, '?');
                    }
                }
                boolean prohibited = mod == '-';
                boolean required = defaultAnd ? !prohibited && conj != 2 : mod == '+' || (conj == 1 && !prohibited);
                scorers.add(s);
                occurs.add(prohibited ? '-' : required ? '+' : '?');
            }
            if (scorers.size() == 1 && occurs.get(0) != '-') {
                return scorers.get(0);
            }
            boolean anyRequired = occurs.contains('+');
            boolean anyOptional = occurs.contains('?');
            return d -> {
                double score = 0;
                boolean optionalHit = false;
                for (int i = 0; i < scorers.size(); i++) {
                    double r = scorers.get(i).score(d);
                    char o = occurs.get(i);
                    if (o == '+' && r < 0 || o == '-' && r >= 0) {
                        return NO;
                    }
                    if (o != '-' && r >= 0) {
                        score += r;
                        optionalHit |= o == '?';
                    }
                }
                // optional clauses count only when nothing is required; only prohibited ones match the rest
                return anyRequired || !anyOptional || optionalHit ? score : NO;
            };
        }

        private Scorer primary(List<String> flds) {
            skipSpaces();
            if (pos >= text.length()) {
                throw fail("a clause is missing at the end");
            }
            if (text.charAt(pos) == '(') {
                pos++;
                Scorer s = group(flds);
                if (pos >= text.length() || text.charAt(pos) != ')') {
                    throw fail("missing ')'");
                }
                pos++;
                return s;
            }
            if (text.charAt(pos) != '"') {
                int start = pos;
                String raw = rawTerm();
                if (pos < text.length() && text.charAt(pos) == ':' && !raw.isEmpty()) {
                    pos++;
                    skipSpaces();
                    return value(expandFields(List.of(unescape(raw))));
                }
                pos = start;
            }
            return value(flds);
        }

        private Scorer value(List<String> flds) {
            boolean phrase = pos < text.length() && text.charAt(pos) == '"';
            String raw;
            if (phrase) {
                int end = pos + 1;
                while (end < text.length() && text.charAt(end) != '"') {
                    end += text.charAt(end) == '\\' ? 2 : 1;
                }
                if (end >= text.length()) {
                    throw fail("unterminated phrase");
                }
                raw = text.substring(pos + 1, end);
                pos = end + 1;
            } else {
                raw = rawTerm();
                if (raw.isEmpty()) {
                    throw fail("a term is missing at [" + pos + "]");
                }
            }
            boolean wildcard = !phrase && hasWildcard(raw);
            String term = unescape(raw);
            List<Scorer> perField = new ArrayList<>();
            for (String name : flds) {
                Field f = index.field(name);
                if (f != null) {
                    perField.add(termOnField(f, raw, term, phrase, wildcard));
                }
            }
            return d -> {
                double best = NO;
                for (Scorer s : perField) {
                    best = Math.max(best, s.score(d));
                }
                return best;
            };
        }

        private Scorer termOnField(Field f, String raw, String term, boolean phrase, boolean wildcard) {
            if (wildcard) {
                if (raw.equals("*")) {
                    return d -> f.values(d.source).isEmpty() ? NO : 1.0;
                }
                if (f.kind != Field.Kind.TEXT && f.kind != Field.Kind.KEYWORD) {
                    if (lenient) {
                        return d -> NO;
                    }
                    throw new EsException(400, "query_shard_exception", "Can only use wildcard queries on keyword "
                            + "and text fields - not on [" + f.name + "] which is of type [" + f.type + "]");
                }
                String pattern = f.kind == Field.Kind.TEXT ? raw.toLowerCase(Locale.ROOT) : raw;
                Pattern p = glob(globRegex(pattern), false);
                return d -> matchesPattern(f, d, p) ? 1.0 : NO;
            }
            // a term that the analyzer splits into several tokens needs all of them under AND, one under OR
            return match(f, TextNode.valueOf(term), phrase, defaultAnd, null, false, lenient, 1.0);
        }

        /** A term as written (escapes kept), up to a space or one of ( ) : ". */
        private String rawTerm() {
            int start = pos;
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (c == '\\' && pos + 1 < text.length()) {
                    pos += 2;
                    continue;
                }
                if (Character.isWhitespace(c) || "():\"".indexOf(c) >= 0) {
                    break;
                }
                pos++;
            }
            return text.substring(start, pos);
        }

        private boolean hasWildcard(String raw) {
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (c == '\\') {
                    i++;
                } else if (c == '*' || c == '?') {
                    return true;
                }
            }
            return false;
        }

        private String unescape(String raw) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (c == '\\' && i + 1 < raw.length()) {
                    c = raw.charAt(++i);
                }
                out.append(c);
            }
            return out.toString();
        }
    }

    /** Whether the tokens hold the phrase's tokens one after the other. */
    private static boolean containsRun(List<String> tokens, List<String> run) {
        for (int i = 0; i + run.size() <= tokens.size(); i++) {
            if (tokens.subList(i, i + run.size()).equals(run)) {
                return true;
            }
        }
        return false;
    }
}
