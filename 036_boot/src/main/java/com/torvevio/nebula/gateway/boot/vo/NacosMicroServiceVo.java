/*
 * Holds the Nacos registry connection details, the healthy instances per service name and the
 * route allocation rule for one resource bucket. It is a plain mutable holder: setters store
 * values as given and getters return them unchanged, with no validation or defaults.
 */
package com.torvevio.nebula.gateway.boot.vo;

import com.alibaba.nacos.api.naming.pojo.Instance;
import com.torvevio.nebula.gateway.sdk.strategy.RouteAllocationRuleStrategy;
import com.torvevio.nebula.gateway.sdk.vo.MicroServiceVo;

import java.util.List;
import java.util.Map;

/**
 * 以nacos为注册中心的资源桶微服务信息：注册中心的访问信息，以及按服务名分组的健康节点
 */
public class NacosMicroServiceVo implements MicroServiceVo {

    /**
     * Registry connection settings, stored as given; none is checked or defaulted here.
     */
    private String nacosAddr;
    private String namespace;
    private String username;
    private String password;
    /**
     * 服务名 - 该服务当前的健康节点
     */
    private Map<String, List<Instance>> servceNodes;

    /**
     * Set and read only through the MicroServiceVo interface methods below.
     */
    private RouteAllocationRuleStrategy routeAllocationType;

    @Override
    public String getType() {
        // Constant tag that marks this implementation among MicroServiceVo types.
        return "nacos";
    }

    @Override
    public void setRouteAllocationType(RouteAllocationRuleStrategy rule) {
        this.routeAllocationType = rule;
    }

    @Override
    public RouteAllocationRuleStrategy getRouteAllocationType() {
        return routeAllocationType;
    }

    public String getNacosAddr() {
        return nacosAddr;
    }

    public void setNacosAddr(String nacosAddr) {
        this.nacosAddr = nacosAddr;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it are seen by every other
     * holder of this object.
     */
    public Map<String, List<Instance>> getServceNodes() {
        return servceNodes;
    }

    /**
     * Stores the given map by reference; a null map is kept as null.
     */
    public void setServceNodes(Map<String, List<Instance>> servceNodes) {
        this.servceNodes = servceNodes;
    }
}
