/*
 * Part of the Nacos stand-in (stubs/nacos), not part of any program: the naming registry held in memory.
 * Services per namespace and grouped name ("group@@name"), their instances (ip, port, cluster, weight,
 * health, metadata); an ephemeral instance is kept alive by its client's beats, turns unhealthy after the
 * heart-beat timeout and is removed after the delete timeout (15 s and 30 s unless its metadata says
 * otherwise), as a Nacos 1.4 server does. A client that lists a service with a UDP port is told of each
 * later change of that service by a UDP push ("dom" packet), which the 1.4 client's push receiver takes.
 */
package com.torvevio.nebula.stubs.nacos;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class NamingStore {

    static final String DEFAULT_GROUP = "DEFAULT_GROUP";
    static final String DEFAULT_CLUSTER = "DEFAULT";
    static final String GROUP_SEPARATOR = "@@";
    static final long BEAT_INTERVAL = 5000;
    static final long HEART_BEAT_TIMEOUT = 15000;
    static final long IP_DELETE_TIMEOUT = 30000;
    /** How long the clients cache a listed service before they list it again. */
    static final long CACHE_MILLIS = 10000;
    /** A subscriber that has not listed its service for this long gets no more pushes. */
    static final long SUBSCRIBER_TIMEOUT = 30000;

    private static final ObjectMapper JSON = new ObjectMapper();

    static final class Instance {
        String ip;
        int port;
        String clusterName;
        double weight = 1.0;
        boolean healthy = true;
        boolean enabled = true;
        boolean ephemeral = true;
        Map<String, String> metadata = new LinkedHashMap<>();
        long lastBeat = System.currentTimeMillis();

        String key() {
            return ip + "#" + port + "#" + clusterName;
        }

        long timeout(String metadataKey, long defaultValue) {
            String value = metadata.get(metadataKey);
            try {
                return value == null ? defaultValue : Long.parseLong(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    static final class Service {
        final String namespace;
        final String groupedName;
        final Map<String, Instance> instances = new LinkedHashMap<>();

        Service(String namespace, String groupedName) {
            this.namespace = namespace;
            this.groupedName = groupedName;
        }
    }

    private static final class Subscriber {
        final String clusters;
        final InetSocketAddress address;
        long lastSeen = System.currentTimeMillis();

        Subscriber(String clusters, InetSocketAddress address) {
            this.clusters = clusters;
            this.address = address;
        }
    }

    /** namespace -> grouped service name -> service */
    private final Map<String, Map<String, Service>> services = new TreeMap<>();
    /** namespace + "##" + grouped name -> push address -> subscriber */
    private final Map<String, Map<String, Subscriber>> subscribers = new LinkedHashMap<>();
    private final DatagramSocket pushSocket;

    NamingStore() throws IOException {
        pushSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    static String groupedName(String serviceName, String groupName) {
        if (serviceName.contains(GROUP_SEPARATOR)) {
            return serviceName;
        }
        return (groupName == null || groupName.isBlank() ? DEFAULT_GROUP : groupName) + GROUP_SEPARATOR + serviceName;
    }

    private static String groupOf(String groupedName) {
        return groupedName.substring(0, groupedName.indexOf(GROUP_SEPARATOR));
    }

    private static String nameOf(String groupedName) {
        return groupedName.substring(groupedName.indexOf(GROUP_SEPARATOR) + GROUP_SEPARATOR.length());
    }

    /** Adds the instance, or replaces the one at the same ip, port and cluster. */
    synchronized void register(String namespace, String groupedName, Instance instance) {
        Service service = services.computeIfAbsent(namespace, n -> new TreeMap<>())
                .computeIfAbsent(groupedName, n -> new Service(namespace, groupedName));
        service.instances.put(instance.key(), instance);
        changed(service);
    }

    /** Removes the instance; answers whether there was one. An emptied service goes too. */
    synchronized boolean deregister(String namespace, String groupedName, String ip, int port, String cluster) {
        Service service = find(namespace, groupedName);
        if (service == null || service.instances.remove(ip + "#" + port + "#" + cluster) == null) {
            return false;
        }
        dropIfEmpty(service);
        changed(service);
        return true;
    }

    /** A client's beat: the instance lives on (and is healthy again). Answers false for an unknown instance. */
    synchronized boolean beat(String namespace, String groupedName, String ip, int port, String cluster) {
        Service service = find(namespace, groupedName);
        Instance instance = service == null ? null : service.instances.get(ip + "#" + port + "#" + cluster);
        if (instance == null) {
            return false;
        }
        instance.lastBeat = System.currentTimeMillis();
        if (!instance.healthy) {
            instance.healthy = true;
            changed(service);
        }
        return true;
    }

    /**
     * The service as the client's host reactor reads it. A pushAddress (the client's address and UDP port)
     * subscribes the client to later changes of the service.
     */
    synchronized ObjectNode list(String namespace, String groupedName, String clusters, boolean healthyOnly,
                                 InetSocketAddress pushAddress) {
        if (pushAddress != null) {
            String clusterList = clusters == null ? "" : clusters;
            subscribers.computeIfAbsent(namespace + "##" + groupedName, k -> new LinkedHashMap<>())
                    .compute(pushAddress.toString() + "|" + clusterList, (k, old) -> new Subscriber(clusterList, pushAddress));
        }
        return serviceInfo(namespace, groupedName, clusters, healthyOnly);
    }

    /** The names (without group) of the services of a namespace and group, one page of them, and their count. */
    synchronized ObjectNode serviceList(String namespace, String groupName, int pageNo, int pageSize) {
        String group = groupName == null || groupName.isBlank() ? DEFAULT_GROUP : groupName;
        List<String> names = new ArrayList<>();
        for (String groupedName : services.getOrDefault(namespace, Map.of()).keySet()) {
            if (groupOf(groupedName).equals(group)) {
                names.add(nameOf(groupedName));
            }
        }
        ObjectNode out = JSON.createObjectNode();
        out.put("count", names.size());
        ArrayNode doms = out.putArray("doms");
        int from = Math.max(0, (pageNo - 1) * pageSize);
        for (int i = from; i < names.size() && i < from + pageSize; i++) {
            doms.add(names.get(i));
        }
        return out;
    }

    /** Marks ephemeral instances without beats unhealthy, then removes them, after their timeouts. */
    synchronized void expire() {
        long now = System.currentTimeMillis();
        for (Map<String, Service> byName : new ArrayList<>(services.values())) {
            for (Service service : new ArrayList<>(byName.values())) {
                boolean changed = false;
                for (Iterator<Instance> it = service.instances.values().iterator(); it.hasNext(); ) {
                    Instance instance = it.next();
                    if (!instance.ephemeral) {
                        continue;
                    }
                    long silent = now - instance.lastBeat;
                    if (silent > instance.timeout("preserved.ip.delete.timeout", IP_DELETE_TIMEOUT)) {
                        it.remove();
                        changed = true;
                    } else if (instance.healthy
                            && silent > instance.timeout("preserved.heart.beat.timeout", HEART_BEAT_TIMEOUT)) {
                        instance.healthy = false;
                        changed = true;
                    }
                }
                if (changed) {
                    dropIfEmpty(service);
                    changed(service);
                }
            }
        }
    }

    private Service find(String namespace, String groupedName) {
        Map<String, Service> byName = services.get(namespace);
        return byName == null ? null : byName.get(groupedName);
    }

    private void dropIfEmpty(Service service) {
        if (service.instances.isEmpty()) {
            Map<String, Service> byName = services.get(service.namespace);
            byName.remove(service.groupedName);
            if (byName.isEmpty()) {
                services.remove(service.namespace);
            }
        }
    }

    private ObjectNode serviceInfo(String namespace, String groupedName, String clusters, boolean healthyOnly) {
        List<String> clusterList = clusters == null || clusters.isBlank() ? List.of() : Arrays.asList(clusters.split(","));
        ObjectNode info = JSON.createObjectNode();
        info.put("name", groupedName);
        info.put("groupName", groupOf(groupedName));
        info.put("clusters", clusters == null ? "" : clusters);
        info.put("cacheMillis", CACHE_MILLIS);
        ArrayNode hosts = info.putArray("hosts");
        Service service = find(namespace, groupedName);
        if (service != null) {
            for (Instance instance : service.instances.values()) {
                if (!instance.enabled || (healthyOnly && !instance.healthy)
                        || (!clusterList.isEmpty() && !clusterList.contains(instance.clusterName))) {
                    continue;
                }
                ObjectNode host = hosts.addObject();
                host.put("instanceId", instance.ip + "#" + instance.port + "#" + instance.clusterName + "#" + groupedName);
                host.put("ip", instance.ip);
                host.put("port", instance.port);
                host.put("weight", instance.weight);
                host.put("healthy", instance.healthy);
                host.put("enabled", instance.enabled);
                host.put("ephemeral", instance.ephemeral);
                host.put("clusterName", instance.clusterName);
                host.put("serviceName", groupedName);
                ObjectNode metadata = host.putObject("metadata");
                instance.metadata.forEach(metadata::put);
            }
        }
        info.put("lastRefTime", System.currentTimeMillis());
        info.put("checksum", ConfigStore.md5(hosts.toString()));
        info.put("allIPs", false);
        info.put("reachProtectionThreshold", false);
        info.put("valid", true);
        return info;
    }

    /** Pushes the changed service to its live subscribers; those silent too long are dropped. */
    private void changed(Service service) {
        Map<String, Subscriber> subs = subscribers.get(service.namespace + "##" + service.groupedName);
        if (subs == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Iterator<Subscriber> it = subs.values().iterator(); it.hasNext(); ) {
            Subscriber sub = it.next();
            if (now - sub.lastSeen > SUBSCRIBER_TIMEOUT) {
                it.remove();
                continue;
            }
            ObjectNode packet = JSON.createObjectNode();
            packet.put("type", "dom");
            packet.put("data", serviceInfo(service.namespace, service.groupedName, sub.clusters, false).toString());
            packet.put("lastRefTime", System.nanoTime());
            byte[] bytes = packet.toString().getBytes(StandardCharsets.UTF_8);
            try {
                pushSocket.send(new DatagramPacket(bytes, bytes.length, sub.address));
            } catch (IOException e) {
                System.out.println("push to " + sub.address + " failed: " + e);
            }
        }
    }

    /** Reads a register call's metadata parameter (a JSON object of strings). */
    static Map<String, String> metadata(String json) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (json == null || json.isBlank()) {
            return out;
        }
        JsonNode node = JSON.readTree(json);
        if (node != null && node.isObject()) {
            node.fields().forEachRemaining(e -> out.put(e.getKey(), e.getValue().asText()));
        }
        return out;
    }
}
