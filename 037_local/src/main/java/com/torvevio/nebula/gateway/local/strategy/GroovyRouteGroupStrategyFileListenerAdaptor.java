/*
 * Commons-io file listener that empties the optional GroovyInvokeCachedService cache, then defers
 * to the base adaptor. The cache is cleared at the start of each observer pass and on each file
 * creation, change and deletion. Because onStart fires at the beginning of every check, the cache
 * is cleared on every poll even when no file changed.
 */
package com.torvevio.nebula.gateway.local.strategy;

import com.torvevio.nebula.gateway.sdk.service.GroovyInvokeCachedService;

import java.io.File;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 使用 Apache commons-io提供的一套文件监听机制，一旦检测到有相关文件被创建、删除、修改、变化等操作的时候，
 * 清空groovy调用结果缓存，以便重新获取脚本中返回的域名分组信息; <br/>
 */
@Component("groovyRouteGroupStrategyFileListenerAdaptor")
public class GroovyRouteGroupStrategyFileListenerAdaptor extends FileAlterationListenerAdaptor {

	/**
	 * Optional bean; when it is absent, each callback only calls the superclass.
	 */
	@Autowired(required = false)
	private GroovyInvokeCachedService groovyResultCachedService;

	@Override
	public void onStart(FileAlterationObserver observer) {
		if (groovyResultCachedService != null) {
			groovyResultCachedService.clear();
		}
		super.onStart(observer);
	}

	@Override
	public void onFileCreate(File file) {
		if (groovyResultCachedService != null) {
			groovyResultCachedService.clear();
		}
		super.onFileCreate(file);
	}

	@Override
	public void onFileChange(File file) {
		if (groovyResultCachedService != null) {
			groovyResultCachedService.clear();
		}
		super.onFileChange(file);
	}

	@Override
	public void onFileDelete(File file) {
		if (groovyResultCachedService != null) {
			groovyResultCachedService.clear();
		}
		super.onFileDelete(file);
	}

}
