/*
 * At startup, watches the directory named by the groovy file path property and passes file change
 * events to the injected Groovy route group strategy listener. A blank property turns the feature
 * off. A path that does not exist fails startup. The commons-io monitor starts its own background
 * thread, which compares the directory with its last snapshot on every interval.
 */
package com.torvevio.nebula.gateway.local.init;

import com.torvevio.nebula.gateway.local.config.GatewayProperties;
import com.torvevio.nebula.gateway.local.strategy.GroovyRouteGroupStrategyFileListenerAdaptor;

import java.io.File;

import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component(value = "routeGroupStrategyInit")
public class RouteGroupStrategyInit implements ApplicationRunner {

    @Autowired
    private GatewayProperties gatewayProperties;
    @Autowired
    private GroovyRouteGroupStrategyFileListenerAdaptor groovyRouteGroupStrategyFileListenerAdaptor;

    @Override
    public void run(final ApplicationArguments args) throws Exception {
        //读取属性内容
        String groovyFilePath = gatewayProperties.getGroovyFilePath();

        //针对配置文件路径内容进行判断
        //如果为空，则表示不需要对groovy进行处理
        if (StringUtils.isBlank(groovyFilePath)) {
            // Blank means null, empty or whitespace only; in that case no observer or monitor is
            // created.
            return;
        }
        //将groovy文件目录地址组装为File对象
        File directory = new File(groovyFilePath);
        // Validate.isTrue throws an IllegalArgumentException with this message, which escapes run
        // and aborts startup.
        Validate.isTrue(directory.exists(), "指定的路由策略脚本（groovy）文件的管理目录不存在，请检查!!");

        // 设置文件变化监听器
        FileAlterationObserver fileAlterationObserver = new FileAlterationObserver(directory);
        // The monitor initialises the observer's snapshot when it starts. Each later check calls
        // the listener for files created, changed or deleted since the previous check. The
        // interval is 5 * 60 * 1000 = 300000 ms, so an edited script can take up to five minutes
        // to be noticed.
        fileAlterationObserver.addListener(groovyRouteGroupStrategyFileListenerAdaptor);
        // 每隔5分钟轮询监听文件目录
        FileAlterationMonitor fileMonitor = new FileAlterationMonitor(5 * 60 * 1000, fileAlterationObserver);
        //开始启动执行
        fileMonitor.start();
    }

}
