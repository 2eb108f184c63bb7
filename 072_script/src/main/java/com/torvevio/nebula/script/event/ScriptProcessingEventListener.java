package com.torvevio.nebula.script.event;

import java.util.Map;

/**
 * 脚本夹杂参数初始化时提供处理的事件监听
 *
 */
public interface ScriptProcessingEventListener {

    /**
     * 脚本执行前对默认变量进行处理的事件
     *
     * @param vars 将要传递给脚本执行的参数
     */
    public void onBeforeScriptRunning(Map<String, Object> vars);

}
