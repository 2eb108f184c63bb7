/*
 * Caps how many requests per tenant host run at once, using a Semaphore looked up by the request's
 * host name. filter reads the tenant info that other code stored in the exchange attributes and
 * lets the request through untouched when it is absent. Otherwise it takes one permit without
 * waiting, and any failure in the lookup or the acquire ends the request with status 408 and an
 * empty body. On success the response is wrapped in FlowControlResponseDecorator, so the permit
 * goes back exactly once, whether the status is set first or the stream ends first.
 */
package com.torvevio.nebula.gateway.local.filter;

import com.torvevio.nebula.gateway.local.config.GatewayProperties;
import com.torvevio.nebula.gateway.local.filter.bean.FilterOrder;
import com.torvevio.nebula.gateway.sdk.service.TenantInfoFlowService;
import com.torvevio.nebula.gateway.sdk.vo.TenantInfoVo;

import java.net.URI;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gateway.filter.GatewayFilterChain;
import org.springframework.cloud.gateway.filter.GlobalFilter;
import org.springframework.core.Ordered;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.http.server.reactive.ServerHttpResponseDecorator;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 租户信息流量过滤器，通过当前租户的状态进行流量拦截，同时还对租户流量进行控制
 */
public class TenantInfoFlowFilter implements GlobalFilter, Ordered {
	private static final Logger log = LoggerFactory.getLogger(TenantInfoFlowFilter.class);
	/**
	 * 过滤器顺序
	 */
	private static final int TENANT_INFO_FLOW_FILTER_ORDER = FilterOrder.TenantInfoFlowFilter;
	
	/**
	 * 租户信息流量的控制的 service 对象
	 * 保存租户当前流量控制的容器
	 */
	@Autowired
	private TenantInfoFlowService tenantInfoFlowService;
	
	/**
	 * 网关配置对象
	 */
	@Autowired
	private GatewayProperties gatewayProperties;
	
	@Override
	public int getOrder() {
		return TENANT_INFO_FLOW_FILTER_ORDER;
	}

	/**
	 * The checks run in this order: missing tenant info passes through with no permit taken; a
	 * missing semaphore or a refused permit yields 408; only a request that holds a permit reaches
	 * doForward, which then owns its release.
	 */
	@Override
	public Mono<Void> filter(ServerWebExchange exchange, GatewayFilterChain chain) {
		ServerHttpRequest request = exchange.getRequest();
		
		//获取当前请求的HOST
        URI originalUri = request.getURI();
        String hostName = originalUri.getHost();
		
		//每个过滤器都有用到
		TenantInfoVo tenantInfoVo = (TenantInfoVo) exchange.getAttributes().get("TENANT_INFO");
		//	找不到租户基本信息时，直接放行
        if(tenantInfoVo == null) {
        	return chain.filter(exchange);
        }
        
        Semaphore currentSemaphore = null;
        try {
        	//获取当前租户的出入流量大小控制
        	currentSemaphore = tenantInfoFlowService.findByDomain(hostName);
        	// Validate.notNull throws NullPointerException, which is a RuntimeException, so a host
        	// with no semaphore is answered by the catch below with 408 instead of the error
        	// propagating.
        	Validate.notNull(currentSemaphore, "not semaphore for tenant[%s]", tenantInfoVo.getTenantCode());
        	//将当前获取到的限流处理器保存到上下文对象中
        	exchange.getAttributes().put("semaphore", currentSemaphore);
        	
        	//如果处理器已经获取到，那么接下来，先通过信号量获取到信号量，如果信号量使用不了，会阻塞一下问题
            currentLimiting(currentSemaphore, tenantInfoVo);
		} catch (RuntimeException e) {
			/*
             * 408,客户端请求超时
             */
			DataBuffer buffer = write408(exchange);
			// No permit is held on this path, because either the lookup or the acquire failed, so
			// nothing has to be released here.
			return exchange.getResponse().writeWith(Flux.just(buffer));
        }
		
        return doForward(exchange, chain, currentSemaphore);
	}
	
	/**
     * 限流
     * @param semaphore
     * @param tenantInfoVo
     */
    private void currentLimiting(Semaphore semaphore, TenantInfoVo tenantInfoVo) {
    	String tenantCode = tenantInfoVo.getTenantCode();
        try {
        	// nextFloat returns a value in [0,1), so a sampling rate of 0.1 logs about one request
        	// in ten, a rate of 0 never logs, and a rate of 1 or more logs every request.
        	if (ThreadLocalRandom.current().nextFloat() < gatewayProperties.getSamplingRate()) {
        		//按采样率记录一次信号量
                log.info("befor (" + tenantCode + ") semaphore count = " + semaphore.availablePermits());
            }
        	//获取信号量
            boolean success = semaphore.tryAcquire(0, TimeUnit.MILLISECONDS);
            // The attempt does not wait. Rethrowing as a RuntimeException lets filter turn the
            // failure into a 408.
            if (!success) {
                log.error("has error semaphore !!");
                throw new IllegalArgumentException("has error semaphore !!");
            }
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
            //恢复线程的中断状态
            Thread.currentThread().interrupt();
            // The exception is rethrown unchecked so that the same catch in filter answers 408;
            // the interrupt flag has already been restored above.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    /**
     * HTTP请求超时
     * @param exchange
     * @return
     */
    private DataBuffer write408(ServerWebExchange exchange) {
        ServerHttpResponse serverHttpResponse = exchange.getResponse();
        serverHttpResponse.setStatusCode(HttpStatus.REQUEST_TIMEOUT);
        // The body is zero bytes, so only the 408 status tells the client what happened.
        DataBuffer buffer = exchange.getResponse().bufferFactory().wrap("".getBytes());
        return buffer;
    }
    
    /**
     * 转发
     * @param exchange
     * @param chain
     * @param semaphore
     * @return
     */
    private Mono<Void> doForward(ServerWebExchange exchange, GatewayFilterChain chain, Semaphore semaphore) {
    	if (semaphore != null) {
            exchange.getAttributes().put("semaphore", semaphore);
        }
    	// The response is wrapped so the permit taken in currentLimiting is returned once, when the
    	// status is set downstream or when the exchange ends.
    	FlowControlResponseDecorator decorator = new FlowControlResponseDecorator(exchange.getResponse(), semaphore);
    	// doFinally fires on completion, error or cancellation of the downstream chain, which
    	// covers requests where no status is ever set on the decorator.
    	return chain.filter(exchange.mutate()
    			.response(decorator).build())
    			.doFinally(signal -> decorator.releasePermit());
    }
    
    /**
     * 自定义返回的报文解装，专门用来释放信号量的
     * 
     */
    class FlowControlResponseDecorator extends ServerHttpResponseDecorator {
    	private Semaphore semaphore;
    	/**
    	 * Guards against a double release when both setStatusCode and doFinally fire; without it
    	 * each such request would add one extra permit and raise the tenant's effective limit.
    	 */
    	private final AtomicBoolean released = new AtomicBoolean(false);
    	
    	public FlowControlResponseDecorator(ServerHttpResponse delegate, Semaphore semaphore) {
    		super(delegate);
    		this.semaphore = semaphore;
    	}
    	
    	@Override
    	public boolean setStatusCode(HttpStatus status) {
    		// The first setStatusCode call returns the permit.
    		releasePermit();
    		return super.setStatusCode(status);
    	}
    	
    	private void releasePermit() {
    		// compareAndSet lets only the first caller, from any thread, release the permit; with
    		// a null semaphore this method does nothing.
    		if (semaphore != null && released.compareAndSet(false, true)) {
                //释放信号量
    			semaphore.release(1);
            }
    	}
    }
}
