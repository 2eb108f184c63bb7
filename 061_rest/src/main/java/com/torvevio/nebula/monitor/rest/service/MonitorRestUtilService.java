/*
 * Fetches CPU, memory, disk or combined monitor data from a remote host over HTTP and maps it onto
 * SDK beans. Each public getter passes its path suffix and target class to getObject. getObject
 * builds the URL with getFormatUrl and returns a stored entry from the shared in-memory map while
 * that entry is unexpired. Otherwise it calls the injected RestTemplate. A response whose code is
 * E0 has its data map copied into a new instance of the target class, which is stored under the
 * URL with a deadline 30 seconds ahead; any other code is logged and the method returns null.
 */
package com.torvevio.nebula.monitor.rest.service;

import com.torvevio.nebula.common.controller.model.ResponseCode;
import com.torvevio.nebula.common.controller.model.ResponseModel;
import com.torvevio.nebula.monitor.rest.config.MonitorRestTemplate;
import com.torvevio.nebula.monitor.rest.utils.MonitorCacheData;
import com.torvevio.nebula.monitor.sdk.bo.Cpu;
import com.torvevio.nebula.monitor.sdk.bo.Disk;
import com.torvevio.nebula.monitor.sdk.bo.Memory;
import com.torvevio.nebula.monitor.sdk.bo.MonitorAllBo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;

/**
 * Monitor远程请求工具类
 */
@Service
public class MonitorRestUtilService {

    /**
     * Reports failed remote calls with the URL and the error message from the response.
     */
    private static final Logger log = LoggerFactory.getLogger(MonitorRestUtilService.class);

    /**
     * Injected from the MonitorRestTemplate bean; getObject uses it for the GET request.
     */
    @Autowired
    private MonitorRestTemplate restTemplate;

    private static final String URL_TEMP = "%s://%s:%d";

    private static final String URL_TEMP_CPU = "v1/monitor/cpu";
    private static final String URL_TEMP_MEMORY = "v1/monitor/memory";
    private static final String URL_TEMP_DISK = "v1/monitor/disk";
    private static final String URL_TEMP_ALL = "v1/monitor";

    //1-缓存
    private Map<String, Object> cache = new ConcurrentHashMap<>();

    /**
     * 请求远程接口
     *
     * @param scheme    http/https
     * @param targetHost ip 地址
     * @param targetPort 端口
     * @param serviceId 微服务id
     */
    public Cpu getCpu(String scheme, String targetHost, int targetPort, String serviceId) {
        // The v1/monitor/cpu suffix is appended after the optional service id segment.
        return getObject(scheme, targetHost, targetPort, serviceId, URL_TEMP_CPU, Cpu.class);
    }

    /**
     * 请求
     */
    public Memory getMemory(String scheme, String targetHost, int targetPort, String serviceId) {
        return getObject(scheme, targetHost, targetPort, serviceId, URL_TEMP_MEMORY, Memory.class);
    }

    /**
     * 请求
     */
    public Disk getDisk(String scheme, String targetHost, int targetPort, String serviceId) {
        return getObject(scheme, targetHost, targetPort, serviceId, URL_TEMP_DISK, Disk.class);
    }

    /**
     * 获取全部数据
     */
    public MonitorAllBo getAll(String scheme, String targetHost, int targetPort, String serviceId) {
        // The bare v1/monitor path returns every metric in one MonitorAllBo.
        return getObject(scheme, targetHost, targetPort, serviceId, URL_TEMP_ALL, MonitorAllBo.class);
    }

    /**
     * 远程请求
     */
    private<T> T getObject(String scheme,
                           String targetHost,
                           int targetPort,
                           String serviceId,
                           String subUrlPath,
                           Class<T> responseType) {

        // The full URL is the cache key, so calls for the same host, port, service and path share
        // one entry.
        final String url = getFormatUrl(scheme, targetHost, targetPort, serviceId, subUrlPath);
        if (cache.containsKey(url)) {
            MonitorCacheData<T> cacheData = (MonitorCacheData<T>) cache.get(url);
            // An expired entry is not removed here; it falls through and is overwritten once a
            // fresh E0 response arrives.
            if (!cacheData.isExpired()) {
                return cacheData.getData();
            }
        }
        // The response is read as a generic ResponseModel first, because its data arrives as a map
        // and not as the target type.
        ResponseModel json = restTemplate.getForObject(url, ResponseModel.class);
        T data = null;
        if(json.getResponseCode()==ResponseCode.E0){
            // A BeanMap copies the data map's entries onto the bean, matching keys to property
            // names.
            final Map map = (Map)json.getData();
            try {
                // Needs an accessible no-argument constructor. If creating the instance fails, the
                // stack trace is printed and the null result is still cached for 30 seconds.
                data = responseType.newInstance();
                BeanMap.create(data).putAll(map);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
            //1-缓存
            cache.put(url, new MonitorCacheData<T>(data, System.currentTimeMillis() + 30 * 1000));
        }else{
            log.error("调用{}异常={}", url, json.getErrorMsg());
        }

        return data;
    }

    /**
     * 普通的http 或 https的请求
     * @param scheme http 或 https
     * @param serviceId 服务id
     * @param subUrlPath 子服务
     */
    private String getFormatUrl(String scheme, String targetHost, int targetPort, String serviceId,String subUrlPath){
        String urlStr = String.format(URL_TEMP, scheme, targetHost, targetPort);
        if(serviceId!=null){
            urlStr = urlStr+"/"+serviceId;
        }
        urlStr = urlStr+"/"+subUrlPath;
        return urlStr;
    }

}
