package com.torvevio.nebula.task.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个spring bean上的无参方法为动态任务，按cornExpression（cron表达式，秒在最前）定时运行
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DynamicTaskService {

    /**
     * 任务运行的cron表达式
     */
    String cornExpression();

    /**
     * 任务说明
     */
    String taskDesc() default "";
}
