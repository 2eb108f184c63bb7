/*
 * Logs each call to a public method of any controller package under com, and how long it took.
 * Before the call, doBefore creates a WebLogVo with a random id and a start time and parks it in a
 * per-thread map through addLogVo. It then logs the user, headers with credential values masked,
 * and the arguments or form parameters. After the call, the returning or throwing advice takes
 * that entry back out through getLogVo, which also removes it. The advice then logs the same id
 * with the elapsed time, formatted by millisecondToStr, together with the result or the exception.
 */
package com.biz.crm.mn.common.web.log.aspect;

import com.alibaba.fastjson.JSON;
import com.biz.crm.business.common.sdk.model.Result;
import com.biz.crm.business.common.sdk.service.LoginUserService;
import com.biz.crm.mn.common.web.log.vo.WebLogVo;
import com.torvevio.nebula.security.sdk.login.UserIdentity;

import io.swagger.annotations.ApiOperation;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jodd.util.StringUtil;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * WEB日志
 */

@Aspect
@Component
public class WebLogAspect {

    private static final Logger log = LoggerFactory.getLogger(WebLogAspect.class);


    /**
     * 保存现成变量ThreadLocal
     */
    protected static final ThreadLocal<ConcurrentHashMap<String, WebLogVo>> THREAD_LOCAL_REQ = new ThreadLocal<>();

    /**
     * Optional dependency. With no such bean this stays null, and the user is logged as the
     * not-found placeholder text.
     */
    @Autowired(required = false)
    private LoginUserService loginUserService;


    /**
     * Matches public methods in any class whose package has a controller segment anywhere under a
     * package starting with com.
     */
    @Pointcut("execution(public * com..*.controller..*.*(..))")
    public void openApiLog() {
    }

    /**
     * Must run before the after-advice of the same call, because it stores the entry that those
     * methods read and time against.
     */
    @Before("openApiLog()")
    public void doBefore(JoinPoint joinPoint) {
        // Any failure while gathering log data is only logged here, never rethrown, so logging
        // can't block the controller call.
        try {
            // 获取请求
            ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            //获取当前请求唯一标记
            String uuid = UUID.randomUUID().toString();
            //获取当前请求入参对象
            WebLogVo logVo = new WebLogVo();
            // The id and start time are stored before the request is read, so timing still works
            // even if a later step throws.
            logVo.setUuid(uuid);
            logVo.setTime(System.currentTimeMillis());
            addLogVo(logVo);
            // 获取请求用户信息
            UserIdentity loginDetails = Objects.nonNull(loginUserService) ? loginUserService.getLoginUser() : null;
            log.info("[AOP请求日志]:\n 请求唯一标记:[{}] \n 请求用户:[{}]", uuid, Objects.isNull(loginDetails) ? "未获取到用户信息" : JSON.toJSONString(loginDetails));
            // Outside a servlet request, such as a call from another thread, only the user line is
            // logged.
            if (requestAttributes != null) {
                HttpServletRequest request = requestAttributes.getRequest();
                String contentType = request.getContentType();
                // 获取类对象
                Class<?> clazz = joinPoint.getTarget().getClass();
                // 获取方法名称
                Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
                // Null when the method carries no @ApiOperation; the log then shows the no-comment
                // text.
                ApiOperation apiOperation = method.getAnnotation(ApiOperation.class);
                // 获取请求头部信息
                Map<String, String> map = new HashMap<String, String>(32);
                Enumeration<String> headerNames = request.getHeaderNames();
                while (headerNames.hasMoreElements()) {
                    String key = (String) headerNames.nextElement();
                    // Values of credential headers are replaced by asterisks. For example,
                    // X-Access-Token matches on "token" and is masked.
                    String value = isCredentialHeader(key) ? "******" : request.getHeader(key);
                    map.put(key, value);
                }

                // Stays as the no-input text when there is no content type, or when the type is
                // neither JSON, form nor text.
                String bodyData = "无入参";
                if (StringUtil.isNotEmpty(contentType)) {
                    // For JSON, the method arguments are logged rather than the raw body.
                    if (contentType.contains("application/json") && Objects.nonNull(joinPoint.getArgs())) {
                        // body处理
                        Object[] args = joinPoint.getArgs();
                        // Skipped arguments leave null slots, so positions still line up with the
                        // parameters. For example, (request, dto) logs as [null, {...}].
                        Object[] arguments = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            if (args[i] instanceof ServletRequest || args[i] instanceof ServletResponse || args[i] instanceof MultipartFile) {
                                //ServletRequest不能序列化，从入参里排除，否则报异常
                                continue;
                            }
                            arguments[i] = args[i];
                        }
                        bodyData = JSON.toJSONString(arguments);
                    } else if (contentType.contains("application/x-www-form-urlencoded") || contentType.contains("text/")) {
                        // For form and text types, request parameters are logged, and only the
                        // first value of each name is kept.
                        Map<String, Object> dataMap = new HashMap<>(16);
                        Enumeration<String> enu = request.getParameterNames();
                        while (enu.hasMoreElements()) {
                            String paraName = enu.nextElement();
                            String paraValue = request.getParameter(paraName);
                            dataMap.put(paraName, paraValue);
                        }
                        bodyData = JSON.toJSONString(dataMap);
                    }
                }


                log.info("[AOP请求日志]:\n 请求唯一标记:[{}] \n apiOperation注释:[{}] \n 请求方式:[{}] \n contentType:[{}] \n 方法:[{}.{}] \n header入参:{} \n body入参:{}",
                        uuid, Objects.isNull(apiOperation) ? "无注释" : apiOperation.value(), request.getMethod(), contentType, clazz.getName(), method.getName(), map, bodyData);
            }
        } catch (Exception e) {
            // An empty message with the exception still records the stack trace.
            log.error("", e);
        }
    }

    /**
     * Runs only when the controller method returns normally. It reports the id stored by doBefore
     * and the time elapsed since then.
     */
    @AfterReturning(value = "openApiLog()", returning = "result")
    public void AfterReturning(Object result) {
        try {
            WebLogVo logVo = getLogVo();
            // A missing entry, for example when doBefore failed before storing it, falls back to
            // the placeholder text for both the id and the time.
            String uuid = Objects.isNull(logVo) ? TIP_MSG : logVo.getUuid();
            String msg = Objects.isNull(logVo) ? TIP_MSG : millisecondToStr(System.currentTimeMillis() - logVo.getTime());
            if (result != null) {
                // Result objects are always logged in full. Other return types are logged only
                // when the response content type equals exactly "application/json"; a value with a
                // charset suffix does not match.
                if (result instanceof Result) {
                    log.info("[AOP返回日志]: 请求唯一标记[{}] 处理耗时[{}] \n Result类型[{}]", uuid, msg, JSON.toJSONString(result));
                } else {
                    // 非Result类型只记录JSON响应
                    ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
                    if (requestAttributes != null) {
                        HttpServletResponse response = requestAttributes.getResponse();
                        if (response != null) {
                            String contentType = response.getContentType();
                            if ("application/json".equals(contentType)) {
                                log.info("[AOP返回日志]: 请求唯一标记[{}] 处理耗时[{}] \n 非Result类型[{}]", uuid, msg, JSON.toJSONString(result));
                            }
                        }
                    }

                }
            } else {
                // A null return is still logged, so every completed call gets a closing line.
                log.info("[AOP返回日志]: 请求唯一标记[{}] 处理耗时[{}] \n 返回数据为 null", uuid, msg);
            }
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * A thrown exception can match more than one of these three advices. Whichever runs first
     * takes and removes the stored entry, so any later one prints the placeholder instead of the
     * id.
     */
    @AfterThrowing(value = "openApiLog()", throwing = "e")
    public void AfterThrowing(Exception e) {
        try {
            WebLogVo logVo = getLogVo();
            String uuid = Objects.isNull(logVo) ? TIP_MSG : logVo.getUuid();
            String msg = Objects.isNull(logVo) ? TIP_MSG : millisecondToStr(System.currentTimeMillis() - logVo.getTime());
            log.info("[AOP返回日志]:请求唯一标记[{}] 处理耗时[{}]  \n Exception 异常信息:{}", uuid, msg, e.getMessage());
            log.error("", e);
        } catch (Exception e2) {
            log.error("", e2);
        }
    }

    /**
     * Matches any RuntimeException thrown by a controller method.
     */
    @AfterThrowing(value = "openApiLog()", throwing = "e")
    public void AfterThrowing(RuntimeException e) {
        try {
            WebLogVo logVo = getLogVo();
            String uuid = Objects.isNull(logVo) ? TIP_MSG : logVo.getUuid();
            String msg = Objects.isNull(logVo) ? TIP_MSG : millisecondToStr(System.currentTimeMillis() - logVo.getTime());
            log.info("[AOP返回日志]:请求唯一标记[{}] 处理耗时[{}]  \n RuntimeException 异常信息:{}", uuid, msg, e.getMessage());
            log.error("", e);
        } catch (Exception e2) {
            log.error("", e2);
        }
    }

    /**
     * Matches IllegalArgumentException. Because it is also a RuntimeException and an Exception,
     * both of the other handlers match it too.
     */
    @AfterThrowing(value = "openApiLog()", throwing = "e")
    public void AfterThrowing(IllegalArgumentException e) {
        try {
            WebLogVo logVo = getLogVo();
            String uuid = Objects.isNull(logVo) ? TIP_MSG : logVo.getUuid();
            String msg = Objects.isNull(logVo) ? TIP_MSG : millisecondToStr(System.currentTimeMillis() - logVo.getTime());
            log.info("[AOP返回日志]:请求唯一标记[{}] 处理耗时[{}]  \n IllegalArgumentException 异常信息:{}", uuid, msg, e.getMessage());
            log.error("", e);
        } catch (Exception e2) {
            log.error("", e2);
        }
    }

    /**
     * 将web入参存在当前线程里
     *
     * @param respVo
     */
    private void addLogVo(WebLogVo respVo) {
        // The map lives in a ThreadLocal, so only the current thread sees it. The key built from
        // the thread name and id names this one entry.
        Thread thread = Thread.currentThread();
        ConcurrentHashMap<String, WebLogVo> logMap = THREAD_LOCAL_REQ.get();
        if (logMap == null) {
            logMap = new ConcurrentHashMap<>(16);
        }
        logMap.put(thread.getName() + "_" + thread.getId(), respVo);
        // Setting it again stores a newly created map on the first call in a thread.
        THREAD_LOCAL_REQ.set(logMap);
    }

    /**
     * 获取当前线程里的入参对象，释放空间
     *
     * @return
     */
    private WebLogVo getLogVo() {
        // Must be called on the same thread as addLogVo, otherwise it finds nothing and returns
        // null.
        Thread thread = Thread.currentThread();
        ConcurrentHashMap<String, WebLogVo> logMap = THREAD_LOCAL_REQ.get();
        if (logMap == null) {
            logMap = new ConcurrentHashMap<>(16);
        }
        String key = thread.getName() + "_" + thread.getId();
        // The entry is removed after reading, so a pooled thread does not carry it into its next
        // request. The empty map itself stays in the ThreadLocal.
        WebLogVo respVo = logMap.get(key);
        //处理后释放
        logMap.remove(key);
        THREAD_LOCAL_REQ.set(logMap);
        return respVo;
    }

    /**
     * Shown in place of the id and time when no entry was found for the thread.
     */
    private static final String TIP_MSG = "未获取到入参信息";

    /**
     * 判断请求头是否携带登录凭证（日志中不输出其值）
     *
     * @param name
     * @return
     */
    private static boolean isCredentialHeader(String name) {
        // Exact match, ignoring case, for the standard credential headers, plus a substring match
        // on "token" or "jwt" anywhere in the name.
        return "authorization".equalsIgnoreCase(name)
                || "proxy-authorization".equalsIgnoreCase(name)
                || "cookie".equalsIgnoreCase(name)
                || StringUtils.containsIgnoreCase(name, "token")
                || StringUtils.containsIgnoreCase(name, "jwt");
    }


    /**
     * 毫秒数转具体方法如下
     * 天 小时 分钟 秒 毫秒
     *
     * @param millisecond
     * @return
     */
    private static String millisecondToStr(long millisecond) {
        // Milliseconds in one day. Dividing it by 24, 1440 and 86400 gives the hour, minute and
        // second sizes.
        long MILLISECOND = 86400000;
        //天
        long days = millisecond / MILLISECOND;
        //小时
        long hours = (millisecond % MILLISECOND) / (MILLISECOND / 24);
        //分钟
        long minute = ((millisecond % MILLISECOND) % (MILLISECOND / 24)) / (MILLISECOND / 1440);
        //秒
        long second = (((millisecond % MILLISECOND) % (MILLISECOND / 24)) % (MILLISECOND / 1440)) / (MILLISECOND / 86400);
        // 毫秒
        long millisecondStr = (((millisecond % MILLISECOND) % (MILLISECOND / 24)) % (MILLISECOND / 1440)) % (MILLISECOND / 86400);
        // Each unit is appended only when it is non-zero. For example, 3723004 ms gives
        // "1小时2分钟3秒4毫秒", and 1000 ms gives "1秒".
        String spendTimes = "";
        // 天
        if (days > 0) {
            spendTimes += days + "天";
        }
        // 小时
        if (hours > 0) {
            spendTimes += hours + "小时";
        }
        // 分钟
        if (minute > 0) {
            spendTimes += minute + "分钟";
        }
        // 秒钟
        if (second > 0) {
            spendTimes += second + "秒";
        }
        // 毫秒
        if (millisecondStr > 0 || StringUtils.isEmpty(spendTimes)) {
            // Milliseconds are also written when every larger unit was zero, so an elapsed time of
            // 0 yields "0毫秒" and never an empty string.
            spendTimes += millisecondStr + "毫秒";
        }

        return spendTimes;
    }

}
