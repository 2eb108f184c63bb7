/*
 * Part of the Nacos stand-in (stubs/nacos), not part of any program: the configs, held in memory per
 * tenant (namespace), group and dataId, with the MD5 of their content, and the long-polling check that the
 * 1.4 client's listeners use (POST /nacos/v1/cs/configs/listener): it answers at once with the configs whose
 * MD5 differs from the one the client holds, or waits until one of them changes or the client's timeout is up.
 */
package com.torvevio.nebula.stubs.nacos;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ConfigStore {

    /** Separators of the listener's probe and answer, as the client writes and reads them. */
    static final char WORD_SEPARATOR = '\u0002';
    static final char LINE_SEPARATOR = '\u0001';

    static final class Config {
        final String content;
        final String md5;
        final String type;
        final long modified;

        Config(String content, String type) {
            this.content = content;
            this.md5 = md5(content);
            this.type = type;
            this.modified = System.currentTimeMillis();
        }
    }

    /** One line of a listener's probe: what the client holds of one config. */
    private static final class Probe {
        final String dataId;
        final String group;
        final String md5;
        final String tenant;

        Probe(String dataId, String group, String md5, String tenant) {
            this.dataId = dataId;
            this.group = group;
            this.md5 = md5;
            this.tenant = tenant;
        }
    }

    private final Map<String, Config> configs = new HashMap<>();

    private static String key(String dataId, String group, String tenant) {
        return (tenant == null ? "" : tenant) + WORD_SEPARATOR + group + WORD_SEPARATOR + dataId;
    }

    synchronized Config get(String dataId, String group, String tenant) {
        return configs.get(key(dataId, group, tenant));
    }

    /** Stores the content (replacing what was there) and wakes the listeners waiting for a change. */
    synchronized void publish(String dataId, String group, String tenant, String content, String type) {
        configs.put(key(dataId, group, tenant), new Config(content, type));
        notifyAll();
    }

    /** Removes the config; the listeners of an existing one are told. Answers whether there was one. */
    synchronized boolean remove(String dataId, String group, String tenant) {
        boolean removed = configs.remove(key(dataId, group, tenant)) != null;
        if (removed) {
            notifyAll();
        }
        return removed;
    }

    synchronized int size() {
        return configs.size();
    }

    /**
     * The listener check. probe holds lines "dataId^2group^2md5[^2tenant]^1"; the answer lists the changed
     * ones as "dataId^2group[^2tenant]^1", URL-encoded, empty when none changed within timeoutMs (or at once
     * when the client asks not to be held).
     */
    String listen(String probe, long timeoutMs, boolean noHangUp) throws InterruptedException {
        List<Probe> probes = parse(probe);
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (this) {
            while (true) {
                String changed = changed(probes);
                if (!changed.isEmpty() || noHangUp) {
                    return URLEncoder.encode(changed, StandardCharsets.UTF_8);
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return "";
                }
                wait(left);
            }
        }
    }

    private String changed(List<Probe> probes) {
        StringBuilder out = new StringBuilder();
        for (Probe p : probes) {
            Config config = configs.get(key(p.dataId, p.group, p.tenant));
            String serverMd5 = config == null ? "" : config.md5;
            if (!serverMd5.equals(p.md5)) {
                out.append(p.dataId).append(WORD_SEPARATOR).append(p.group);
                if (p.tenant != null && !p.tenant.isEmpty()) {
                    out.append(WORD_SEPARATOR).append(p.tenant);
                }
                out.append(LINE_SEPARATOR);
            }
        }
        return out.toString();
    }

    private static List<Probe> parse(String probe) {
        List<Probe> out = new ArrayList<>();
        if (probe == null) {
            return out;
        }
        for (String line : probe.split(String.valueOf(LINE_SEPARATOR))) {
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split(String.valueOf(WORD_SEPARATOR), -1);
            if (words.length < 3) {
                throw new IllegalArgumentException("invalid probe line: " + line.replace(WORD_SEPARATOR, ' '));
            }
            out.add(new Probe(words[0], words[1], words[2], words.length > 3 ? words[3] : null));
        }
        return out;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, as the client computes it; "" for no content. */
    static String md5(String content) {
        if (content == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
