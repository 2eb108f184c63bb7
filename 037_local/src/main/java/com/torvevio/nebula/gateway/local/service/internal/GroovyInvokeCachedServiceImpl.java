/*
 * Routes an incoming gateway request to a target name by running each cached Groovy route strategy
 * in turn. clear() rebuilds the shared static cache: it parses the .groovy-named files in the
 * configured directory and, keyed by class name, instantiates each class that implements
 * ScriptRouteStrategy. invoke() walks that cache under a read lock and returns the first non-blank
 * answer from invokeOne. invokeOne asks the script first and otherwise derives a group code from
 * the Base64 tenant header and the URL path. clear() holds the write lock, so an invoke on this
 * instance never sees a half-rebuilt cache, and until clear() has run the cache is empty and
 * invoke returns null.
 */
package com.torvevio.nebula.gateway.local.service.internal;

import com.alibaba.fastjson.JSON;
import com.torvevio.nebula.gateway.local.config.GatewayProperties;
import com.torvevio.nebula.gateway.sdk.service.GroovyInvokeCachedService;
import com.torvevio.nebula.gateway.sdk.strategy.ScriptRouteStrategy;
import com.torvevio.nebula.gateway.sdk.vo.GatewayDomainVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantDomainVo;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;
import com.google.common.collect.Maps;

import groovy.lang.GroovyClassLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;
import org.springframework.web.server.ServerWebExchange;

public class GroovyInvokeCachedServiceImpl implements GroovyInvokeCachedService {

    private final static Logger log = LoggerFactory.getLogger(GroovyInvokeCachedServiceImpl.class);

    /**
     * Name of the request header holding the Base64-encoded tenant JSON that invokeOne falls back
     * to.
     */
    private final String TENANT = "tenant";


    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private GatewayProperties gatewayProperties;

    /**
     * Maps class name to strategy instance and is filled only by clear(); being static, it is
     * shared by all instances of this class.
     */
    private static Map<String, Object> groovyObjectMapping = Maps.newConcurrentMap();

    /**
     * clear() takes the write side to rebuild the cache and invoke() takes the read side, so
     * lookups wait while a rebuild is in progress.
     */
    private ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();

    @Override
    public void clear() {
        String groovyFilePath = this.gatewayProperties.getGroovyFilePath();
        // With no directory configured, clear() returns before locking and leaves the current
        // cache untouched.
        if(StringUtils.isBlank(groovyFilePath)) {
            return;
        }

        ReentrantReadWriteLock.WriteLock writeLock = this.reentrantReadWriteLock.writeLock();
        writeLock.lock();
        // The class loader is closed when the block ends, but instances already created stay in
        // the cache.
        try(GroovyClassLoader groovyClassLoader = new GroovyClassLoader(applicationContext.getClassLoader())) {
            //清理缓存
            this.groovyObjectMapping.clear();

            File groovyFileDir = new File(groovyFilePath);
            // The catch below does not handle the IllegalArgumentException thrown for a missing
            // directory; the cache is already empty by then, and the finally still unlocks.
            Validate.isTrue(groovyFileDir.exists(), "groovy脚本文件的加载路径没有找到，请检查!!");

            //遍历groovy目录下的所有文件
            File[] childFiles = groovyFileDir.listFiles();
            // listFiles() returns null when the path is not a readable directory; that case, like
            // an empty directory, leaves the cache empty.
            if(childFiles == null || childFiles.length == 0) {
                return;
            }

            //筛选出类型为文件的，且文件类型为.groovy的文件
            File[] groovyFiles = Arrays.stream(childFiles)
                .filter(fileItem -> {return fileItem.isFile() && (StringUtils.lastIndexOf(fileItem.getName(), ".groovy") != -1);})
                .toArray(File[]::new);
            // The filter above keeps regular files whose name contains .groovy at any position, so
            // a.groovy.bak is kept too.
            if(groovyFiles == null || groovyFiles.length == 0) {
                return;
            }

            //遍历所有的groovy文件
            for(File groovyFile : groovyFiles) {
                // Classes not implementing ScriptRouteStrategy are compiled but not cached, and a
                // later file defining the same class name replaces the earlier entry.
                Class<?> groovyClass = groovyClassLoader.parseClass(groovyFile);
                //必须继承于ScriptRouteStrategy组件
                if(ScriptRouteStrategy.class.isAssignableFrom(groovyClass)) {
                    //类名是用来作为唯一性标识判定的依据
                    String className = groovyClass.getName();
                    //利用反射器创建该组件的实例对象
                    this.groovyObjectMapping.put(className, groovyClass.newInstance());
                }
            }
        } catch (IOException | IllegalAccessException | InstantiationException e) {
            // An IOException or a failed instantiation ends the loop, so only the files handled
            // before the failure stay cached.
            log.error(e.getMessage(), e);
        }finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns the first non-blank result from the strategies, or null when none yields one. The
     * concurrent map's iteration order is not defined, so which of several answering scripts wins
     * is not fixed.
     */
    public String invoke(ServerWebExchange exchange, GatewayDomainVo gatewayDomain) {
        ServerHttpRequest serverHttpRequest = exchange.getRequest();
        HttpHeaders headers = serverHttpRequest.getHeaders();
        Thread currentThread = Thread.currentThread();
        String threadName = currentThread.getName();
        ReentrantReadWriteLock.ReadLock readLock = this.reentrantReadWriteLock.readLock();
        readLock.lock();
        try {
            Map<String, Object> params = Maps.newHashMap();
            params.put("request", serverHttpRequest);
            params.put("headers", headers);

            //分开所有的groovy文件执行脚本
            for(Map.Entry<String, Object> entryItem : this.groovyObjectMapping.entrySet()) {
                String fileName = entryItem.getKey();
                Object groovyObject = entryItem.getValue();
                // The key joins thread name and class name, e.g. worker-1_com.x.RouteA.
                String result = invokeOne(StringUtils.join(new String[]{threadName, "_", fileName}), (ScriptRouteStrategy) groovyObject, serverHttpRequest, headers);
                // A blank or null result means this strategy had no answer, so the next one is
                // tried.
                if(StringUtils.isBlank(result)) {
                    continue;
                }
                return result;
            }

            return null;
        }finally {
            readLock.unlock();
        }
    }

    /**
     * The script's own answer wins. Otherwise the tenant header is Base64-decoded and parsed as
     * TenantInfoVo JSON, and the first path segment is returned only when the request host equals
     * a tenant domain whose external flag is false.
     */
    private String invokeOne(String key, ScriptRouteStrategy scriptRouteStrategy, ServerHttpRequest request,
                             HttpHeaders headers) {
        //配置匹配：请求的来源和groupcode
        //获取请求头信息：
        try{
            log.info("---开始执行Groovy脚本");
            // 脚本给出的服务优先；脚本没有给出时，按下方的租户域名规则取路径中的groupCode
            String scriptResult = scriptRouteStrategy.route(request, headers);
            if (StringUtils.isNotBlank(scriptResult)) {
                return scriptResult;
            }

            List<String> tenantList = request.getHeaders().get(TENANT);
            // Without the tenant header there is nothing to fall back on, so the result is null.
            if(CollectionUtils.isEmpty(tenantList)){
               log.info("---头信息无tenant信息");
               return null;
            }
            // Only the first value of a repeated tenant header is used.
            String encodeTenant = tenantList.get(0);

            //base64解码
            byte[] encodedBytes = Base64Utils.decodeFromString(encodeTenant);
            String decodeHeaders = new String(encodedBytes, StandardCharsets.UTF_8);

            //json转对象
            TenantInfoVo tenantInfoVo = JSON.parseObject(decodeHeaders,TenantInfoVo.class);
            //是否调用接口内
            Boolean isCallInterface = false;

            List<TenantDomainVo> tenantDomains = tenantInfoVo.getTenantDomains();
            // A tenant with no domains cannot match the host, so null is returned.
            if(CollectionUtils.isEmpty(tenantDomains)){
                return null;
            }
            //是否匹配
            String host = request.getURI().getHost();
            String url = request.getURI().getPath();
            // Every domain is checked, and any non-external domain equal to the host sets the
            // flag.
            for(TenantDomainVo tenantDomainVo : tenantDomains){
                if(StringUtils.equals(host,tenantDomainVo.getDomain())
                        &&  !tenantDomainVo.getExternal()){
                    isCallInterface = true;
                }
            }
            if(!isCallInterface){
                return null;
            }

            //获取groupcode
            //截取第一个路径
            String[] parts = url.split("/");
            // Splitting on / gives an empty first element, so parts[1] is the first segment:
            // /crm/api/list gives [, crm, api, list] and returns crm. A path of / or an empty path
            // gives fewer than two parts and null.
            if(parts.length < 2){
                return null;
            }
            //第一个有效值
            log.info("contains groupCode="+parts[1]);
            return  parts[1];
        }catch (RuntimeException e) {
            // Runtime failures such as invalid Base64, malformed JSON or a null field are logged
            // and end in null, so invoke goes on to the remaining strategies.
            log.error("脚本执行异常 e：{}",e.getMessage(),e);
            e.printStackTrace();
        }

        return null;
    }
}
