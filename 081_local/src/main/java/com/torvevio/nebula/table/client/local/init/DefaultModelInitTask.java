/*
 * Runs once at application startup and builds the page-engine models. It scans classes under the
 * "com.biz." prefix for Swagger's ApiModel annotation and logs how long the scan took. It then
 * passes that same class set to every injected ModelAnalysisRegister, which first analyses it into
 * TableModelVo entries and then saves them.
 */
package com.torvevio.nebula.table.client.local.init;

import com.torvevio.nebula.table.client.sdk.register.ModelAnalysisRegister;
import com.torvevio.nebula.table.sdk.vo.model.TableModelVo;

import io.swagger.annotations.ApiModel;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.reflections.Reflections;
import org.reflections.scanners.Scanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 启动时扫描带ApiModel注解的模型类，交给各模型解析器解析并保存
 */

@Component
@Order
public class DefaultModelInitTask implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(DefaultModelInitTask.class);

    @Autowired
    private List<ModelAnalysisRegister> modelAnalysisRegisters;

    @Override
    public void run(String... args) throws Exception {

        long startTime = System.currentTimeMillis();
        Reflections reflections = new Reflections("com.biz.",new Scanner[0]);


        Set<Class<?>>  classSet = reflections.getTypesAnnotatedWith(ApiModel.class);
        // The logged time covers only the reflection scan and annotation lookup, not the analysis
        // and saving done below.
        long endTime = System.currentTimeMillis();
        log.info("================页面引擎模型初始化耗费时间:"+(endTime-startTime)+"毫秒=====================");


        // Startup stops with an exception here when the injected analyser list is empty, so no
        // models are built silently.
        Validate.notEmpty(modelAnalysisRegisters,"未查询到页面引擎模型解析器!请检查ModelAnalysisRegister接口实现类");
        // Every analyser receives the identical class set and saves its own result. Analysers run
        // one after another in the order of the injected list.
        for (ModelAnalysisRegister modelAnalysisRegister : modelAnalysisRegisters) {
            List<TableModelVo> modelVos = modelAnalysisRegister.analysisModel(classSet);
            //保存到本地缓存
            modelAnalysisRegister.saveModel(modelVos);
        }
    }

    /**
     * 描述信息: 遍历模型类，读取其属性与类名
     */
    private void analysis(Set<Class<?>> classSet) {
        if(CollectionUtils.isEmpty(classSet)){
            return;
        }
        for (Class<?> aClass : classSet) {
            Field[] declaredFields = aClass.getDeclaredFields();
            String name = aClass.getName();
        }
    }
}
