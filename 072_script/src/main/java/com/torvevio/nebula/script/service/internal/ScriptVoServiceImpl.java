/*
 * Stores Groovy script text as uploaded files with one database record per script, and runs
 * scripts either by stored id or as raw text. create and update validate input, upload the text
 * through saveScriptContent and save the entity, while the find methods map entities to ScriptVo
 * and read the file back as UTF-8. Execution runs invoke, then invokeOne, executeOne and
 * bindingScriptVars. Each compiled Script is cached in a static map under a composite key and
 * guarded by a per-key ReentrantLock from a second static map, so one cached Script runs in one
 * thread at a time. update empties the whole compile cache after saving, so later runs reparse
 * from the stored file.
 */
package com.torvevio.nebula.script.service.internal;

import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.util.tenant.TenantUtils;
import com.torvevio.nebula.script.entity.ScriptEntity;
import com.torvevio.nebula.script.event.ScriptProcessingEventListener;
import com.torvevio.nebula.script.exception.InvokeProxyException;
import com.torvevio.nebula.script.repository.ScriptRepository;
import com.torvevio.nebula.script.service.ScriptVoService;
import com.torvevio.nebula.script.vo.ScriptVo;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.vo.OrdinaryFileVo;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.tuple.Pair;
import org.codehaus.groovy.control.CompilationFailedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ConcurrentReferenceHashMap;

/**
 * ScriptService 实现類
 *
 */
@Service("ScriptVoServiceImpl")
public class ScriptVoServiceImpl implements ScriptVoService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScriptVoServiceImpl.class);

    /**
     * Its class loader becomes the parent of each GroovyClassLoader created at compile time, so
     * scripts can resolve application classes.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private ScriptRepository scriptRepository;

    @Autowired
    private FileHandleService fileHandleService;

    @Autowired
    private NebulaToolkitService nebulaToolkitService;

    /**
     * Optional; stays null when no listener bean exists, which bindingScriptVars checks before
     * looping.
     */
    @Autowired(required = false)
    private List<ScriptProcessingEventListener> scriptProcessingEventListeners;

    /**
     * 脚本编译锁
     */
    private static Map<String, ReentrantLock> scriptExecuteLocks = new ConcurrentReferenceHashMap<>();
    /**
     * 脚本执行映射
     */
    private static Map<String, Script> scriptExecuteMapping = new ConcurrentReferenceHashMap<>();

    /**
     * Isolation key used by the invoke overloads that take no key of their own.
     */
    private final static String DEFAULT_KEY = "DEFAULT_KEY";

    @Override
    @Transactional
    public ScriptVo update(ScriptVo scriptVo, String scriptContent) {
        Validate.notNull(scriptVo, "脚本实体不能为空！");
        Validate.notBlank(scriptContent, "脚本内容不能为空！");
        Validate.notNull(scriptVo.getLanguage(), "脚本语言不能为空");
        Validate.notBlank(scriptVo.getName(), "脚本名称不能为空！");
        Validate.isTrue(scriptVo.getName().length() <= 255, "脚本名称不能超过255个字符！");
        Validate.notBlank(scriptVo.getId(), "脚本ID不能为空");

        //判断脚本是否存在
        Optional<ScriptEntity> op = scriptRepository.findById(scriptVo.getId());
        // A missing id leaves null here, so the Validate check below fails before any file is
        // uploaded.
        ScriptEntity existEntity = op.orElse(null);
        Validate.notNull(existEntity, "查询脚本不能为空");

        String account = findAccount();
        // findAccount already falls back to admin when there is no authentication; this line also
        // covers an authentication whose name is blank.
        account = StringUtils.isBlank(account) ? "admin" : account;
        // Each update uploads a new file under a fresh UUID name instead of overwriting, and the
        // entity is repointed to it, so the cache key built in invokeOne changes as well.
        String[] fileinfo = saveScriptContent(scriptContent);
        existEntity.setFileName(fileinfo[0]);
        existEntity.setFileCode(fileinfo[1]);
        existEntity.setModifyTime(new Date());
        existEntity.setModifyAccount(account);
        existEntity.setLanguage(scriptVo.getLanguage());
        existEntity.setName(scriptVo.getName());
        existEntity.setDescription(scriptVo.getDescription());
        try {
            existEntity = scriptRepository.save(existEntity);

            return nebulaToolkitService.copyObjectByBlankList(existEntity, ScriptVo.class,
                    LinkedHashSet.class, ArrayList.class);
        } finally {
            // Runs even if save throws, and drops every cached compiled script for every key, not
            // only this one; the locks map is left as it is.
            scriptExecuteMapping.clear();
        }
    }

    /**
     * Uploads the text as UTF-8 under a random name of the form uuid.txt and returns {stored file
     * name, relative location}, which callers store as fileName and fileCode; reads later pass
     * them back in the order (fileCode, fileName).
     */
    private String[] saveScriptContent(String scriptContent) {
        String uuid = UUID.randomUUID().toString();
        String fileRename = uuid + ".txt";
        byte[] scriptContentBytes = scriptContent.getBytes(StandardCharsets.UTF_8);
        String account = findAccount();
        // The account is not defaulted here, so a blank authentication name is passed on as it is.
        OrdinaryFileVo ordinaryFileVo = fileHandleService.fileUpload("groovyScript",
                account, null, fileRename, scriptContentBytes);
        return new String[]{ordinaryFileVo.getFileName(), ordinaryFileVo.getRelativeLocal()};
    }

    @Override
    @Transactional
    public ScriptVo create(ScriptVo scriptVo, String scriptContent) {
        Validate.notNull(scriptVo, "脚本实体不能为空！");
        Validate.notBlank(scriptContent, "脚本内容不能为空！");
        Validate.notNull(scriptVo.getLanguage(), "脚本语言不能为空");
        Validate.notBlank(scriptVo.getName(), "脚本名称不能为空！");

        //判断脚本名称是否已存在，存在则不允许新建
        ScriptEntity existEntity = scriptRepository.findByName(scriptVo.getName());
        // Duplicate names are rejected before any file is uploaded.
        Validate.isTrue(null == existEntity, "脚本名称重复，请检查！");

        // If either account is blank, all four account and name fields are overwritten with the
        // current account, including one the caller had set.
        if (StringUtils.isBlank(scriptVo.getCreateAccount()) || StringUtils.isBlank(scriptVo.getModifyAccount())) {
            String account = findAccount();
            account = StringUtils.isBlank(account) ? "admin" : account;
            scriptVo.setCreateAccount(account);
            scriptVo.setCreateName(account);
            scriptVo.setModifyAccount(account);
            scriptVo.setModifyName(account);
        }

        String[] fileinfo = saveScriptContent(scriptContent);
        scriptVo.setFileName(fileinfo[0]);
        scriptVo.setFileCode(fileinfo[1]);
        scriptVo.setCreateTime(new Date());
        scriptVo.setModifyTime(new Date());
        // The same tenant code is stored both as tenantCode and as projectName.
        scriptVo.setTenantCode(TenantUtils.getTenantCode());
        ScriptEntity scriptEntity = nebulaToolkitService.copyObjectByBlankList(scriptVo, ScriptEntity.class,
                LinkedHashSet.class, ArrayList.class);
        scriptEntity.setProjectName(TenantUtils.getTenantCode());
        scriptRepository.save(scriptEntity);
        // The id is read from the entity instance handed to save, and the caller's own ScriptVo is
        // returned rather than a fresh copy.
        scriptVo.setId(scriptEntity.getId());
        return scriptVo;
    }


    @Override
    public Page<ScriptVo> findByConditions(Pageable pageable, String name, String language) {
        Validate.notNull(pageable, "分页信息不能为空");

        // Blank filters are left out of the map, so blank name and language query without those
        // conditions.
        Map<String, Object> conditions = new HashMap<>();
        if (StringUtils.isNotBlank(name)) {
            conditions.put("name", name);
        }
        if (StringUtils.isNotBlank(language)) {
            conditions.put("language", language);
        }
        Page<ScriptEntity> result = scriptRepository.findByConditions(pageable, conditions);
        // An empty result yields null rather than an empty page, so callers must check for null.
        if (result == null || !result.hasContent()) {
            return null;
        }
        Collection<ScriptVo> scriptVos = nebulaToolkitService.copyCollectionByWhiteList(result, ScriptEntity.class,
                ScriptVo.class, LinkedHashSet.class, ArrayList.class);

        // The total comes from the entity page, so the paging metadata matches the query even
        // though the content is copied.
        PageImpl<ScriptVo> page = new PageImpl(Lists.newArrayList(scriptVos), pageable, result.getTotalElements());
        return page;
    }

    @Override
    public ScriptVo findById(String scriptId) {
        if (StringUtils.isBlank(scriptId)) {
            return null;
        }
        ScriptEntity scriptEntity = scriptRepository.findById(scriptId).orElse(null);
        if (scriptEntity == null) {
            return null;
        }
        return nebulaToolkitService.copyObjectByWhiteList(scriptEntity, ScriptVo.class,
                LinkedHashSet.class, ArrayList.class);
    }

    public ScriptVo findByName(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        ScriptEntity scriptEntity = scriptRepository.findByName(name);
        if (scriptEntity == null) {
            return null;
        }
        return nebulaToolkitService.copyObjectByWhiteList(scriptEntity, ScriptVo.class,
                LinkedHashSet.class, ArrayList.class);
    }

    @Override
    public String findContentByName(String scriptName) {
        if (StringUtils.isBlank(scriptName)) {
            return null;
        }
        ScriptVo currentScript = this.findByName(scriptName);
        if (currentScript == null) {
            return null;
        }
        // A second lookup by id is needed to reach the file location.
        return findContentById(currentScript.getId());
    }

    @Override
    public String findContentById(String scriptId) {
        if (StringUtils.isBlank(scriptId)) {
            return null;
        }
        Optional<ScriptEntity> scriptEntity = scriptRepository.findById(scriptId);
        if (!scriptEntity.isPresent()) {
            return null;
        }
        // Decoded as UTF-8, matching how saveScriptContent encodes on upload.
        byte[] contents = fileHandleService.findContentByFilePathAndFileRename(scriptEntity.get().getFileCode(),
                scriptEntity.get().getFileName());
        return new String(contents, StandardCharsets.UTF_8);
    }

    @Override
    public Map<String, Object> invoke(String[] scriptIds, Map<String, Object> params) throws InvokeProxyException {
        return invoke(DEFAULT_KEY, scriptIds, params);
    }

    /**
     * Scripts run in the given order and share one parameter map, and whatever a script leaves in
     * its binding is merged back before the next one runs. Example: with params {a=1}, if the
     * first script assigns total = a + 4, the second sees a=1 and total=5, and the returned map
     * holds both. When params is non-null, the caller's own map is updated and returned.
     */
    public Map<String, Object> invoke(String key, String[] scriptIds, Map<String, Object> params) throws InvokeProxyException {
        Validate.notBlank(key, "进行script全局对象隔离的key值，必须传入!!");
        Validate.notNull(scriptIds, "至少需要传入一个脚本内容编号");
        Validate.isTrue(scriptIds.length >= 0, "至少需要传入一个脚本内容编号");

        Map<String, Object> currentParams = params;
        if (currentParams == null) {
            currentParams = new HashMap<>();
        }

        // All ids are resolved before any script runs, so an unknown id fails the call before
        // earlier scripts have done anything.
        List<ScriptEntity> scriptEntities = new ArrayList<>();
        for (String scriptId : scriptIds) {
            Validate.notBlank(scriptId, "脚本ID不能为空！");
            //判断脚本是否存在
            Optional<ScriptEntity> op = scriptRepository.findById(scriptId);
            ScriptEntity scriptEntity = op.orElse(null);
            Validate.notNull(scriptEntity, "[%s]对应的脚本不能为空", scriptId);
            scriptEntities.add(scriptEntity);
        }

        for (ScriptEntity scriptItem : scriptEntities) {
            // The script's return value, the left side of the pair, is discarded here; only
            // binding variables carry results forward.
            Pair<Object, Map<String, Object>> results = this.invokeOne(key, scriptItem, currentParams);
            Map<String, Object> result = results.getRight();
            if (!CollectionUtils.isEmpty(result)) {
                currentParams.putAll(result);
            }
        }

        return currentParams;
    }


    private Pair<Object, Map<String, Object>> invokeOne(String key, ScriptEntity scriptItem,
                                                        Map<String, Object> params) throws InvokeProxyException {
        String scriptItemId = scriptItem.getId();
        // The key ties the cache to the exact stored file: key DEFAULT_KEY, id s1, fileCode c and
        // fileName f.txt give DEFAULT_KEY_s1_c_f.txt. Different keys compile and cache separate
        // Script instances of the same script.
        String realKey = StringUtils.join(key, "_", scriptItemId, "_", scriptItem.getFileCode(), "_", scriptItem.getFileName()).intern();
        ReentrantLock currentLock = scriptExecuteLocks.get(realKey);
        if (currentLock == null) {
            // Checked again under a class-wide monitor so racing threads install a single lock per
            // key; after that, threads contend only on the lock for their own key.
            synchronized (ScriptVoService.class) {
                // 进入同步块后再次读取，避免并发时覆盖其他线程已创建的锁
                currentLock = scriptExecuteLocks.get(realKey);
                while (currentLock == null) {
                    currentLock = new ReentrantLock();
                    scriptExecuteLocks.put(realKey, currentLock);
                }
            }
        }
        // The lock covers lookup, compile and run, because a Script instance holds its Binding,
        // and setBinding from two threads would otherwise interleave.
        currentLock.lock();
        try {
            // Spring's ConcurrentReferenceHashMap holds soft references by default, so an entry
            // can be reclaimed under memory pressure, and the script is then read and compiled
            // again.
            Script groovyScript = scriptExecuteMapping.get(realKey);
            if (groovyScript == null) {
                byte[] scriptContent = fileHandleService
                        .findContentByFilePathAndFileRename(scriptItem.getFileCode(), scriptItem.getFileName());
                String groovyStr = new String(scriptContent, StandardCharsets.UTF_8);
                //如果脚本不存在，则必须进行编译
                LOGGER.info("正在进行groovy脚本编译，脚本id = " + scriptItemId);
                // A new loader is made for each compile, parented on the application's loader.
                GroovyClassLoader groovyClassLoader = new GroovyClassLoader(applicationContext.getClassLoader());
                GroovyShell shell = new GroovyShell(groovyClassLoader);
                groovyScript = shell.parse(groovyStr);
                scriptExecuteMapping.put(realKey, groovyScript);
            }
            return this.executeOne(realKey, groovyScript, params);
        } catch (CompilationFailedException e) {
            // Compile errors are caught first and replaced by a generic message; any other runtime
            // error from reading or running is rethrown with its message and cause.
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException("编译groovy脚本时发生错误，请检查！");
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            currentLock.unlock();
        }
    }

    private Pair<Object, Map<String, Object>> invokeOne(String key,
                                                        String scriptItemId, String groovyStr,
                                                        Map<String, Object> params) throws InvokeProxyException {
        // Unlike the entity overload, this key has no file parts, so the id passed in alone
        // decides whether a compiled script is reused.
        String realKey = StringUtils.join(key, "_", scriptItemId).intern();
        ReentrantLock currentLock = scriptExecuteLocks.get(realKey);
        if (currentLock == null) {
            synchronized (ScriptVoService.class) {
                // 进入同步块后再次读取，避免并发时覆盖其他线程已创建的锁
                currentLock = scriptExecuteLocks.get(realKey);
                while (currentLock == null) {
                    currentLock = new ReentrantLock();
                    scriptExecuteLocks.put(realKey, currentLock);
                }
            }
        }
        currentLock.lock();
        try {
            Script groovyScript = scriptExecuteMapping.get(realKey);
            if (groovyScript == null) {
                //如果脚本不存在，则必须进行编译
                LOGGER.info("正在进行groovy脚本编译，脚本id = " + scriptItemId);
                GroovyClassLoader groovyClassLoader = new GroovyClassLoader(applicationContext.getClassLoader());
                GroovyShell shell = new GroovyShell(groovyClassLoader);
                groovyScript = shell.parse(groovyStr);
                scriptExecuteMapping.put(realKey, groovyScript);
            }
            return this.executeOne(realKey, groovyScript, params);
        } catch (CompilationFailedException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException("编译groovy脚本时发生错误，请检查！");
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            currentLock.unlock();
        }
    }

    private Pair<Object, Map<String, Object>> executeOne(String key, Script groovyScript, Map<String, Object> params) {
        Map<String, Object> resultVars = new HashMap<>();
        Object result = null;
        // A fresh Binding per run replaces the previous one on the shared Script, so variables
        // from an earlier call are not seen through the binding.
        Binding binding = this.bindingScriptVars(params);
        groovyScript.setBinding(binding);
        result = groovyScript.run();
        // By Groovy rules the binding now holds the inputs plus any variable the script assigned
        // without a declaration; declared locals are not included.
        Map<String, Object> bindingParams = binding.getVariables();
        if (!CollectionUtils.isEmpty(bindingParams)) {
            for (String paramKey : bindingParams.keySet()) {
                resultVars.put(paramKey, binding.getVariable(paramKey));
            }
        }
        return Pair.of(result, resultVars);
    }

    /**
     * Listeners fill an empty map first and the caller params are copied over it, so the caller
     * wins on a clashing name: a listener putting user=x with params {user=y} gives the script
     * user=y.
     */
    private Binding bindingScriptVars(Map<String, Object> params) {
        Binding binding = new Binding();
        Map<String, Object> bindMapping = new HashMap<>();
        //执行事件监听
        if (!CollectionUtils.isEmpty(scriptProcessingEventListeners)) {
            for (ScriptProcessingEventListener scriptProcessingEventListener : scriptProcessingEventListeners) {
                scriptProcessingEventListener.onBeforeScriptRunning(bindMapping);
            }
        }
        // params must not be null here; each invoke overload passes an empty map instead of null.
        bindMapping.putAll(params);
        if (bindMapping != null && !CollectionUtils.isEmpty(bindMapping)) {
            for (Map.Entry<String, Object> item : bindMapping.entrySet()) {
                binding.setVariable(item.getKey(), item.getValue());
            }
        }
        return binding;
    }

    /**
     * Runs raw text under DEFAULT_KEY and returns only the script's return value.
     */
    public Object invoke(String scriptContent,
                         Map<String, Object> params) throws InvokeProxyException {
        return invoke(DEFAULT_KEY, scriptContent, params);
    }

    public Object invoke(String key,
                         String scriptContent,
                         Map<String, Object> params) throws InvokeProxyException {
        Validate.notBlank(key, "进行script全局对象隔离的key值，必须传入!!");
        Validate.notBlank(scriptContent, "必须要有需要执行的脚本内容");
        Map<String, Object> currentParams = params;
        if (currentParams == null) {
            currentParams = new HashMap<>();
        }
        // The content is passed as the id too, so the cache key becomes key_ followed by the whole
        // text, and identical text reuses its compiled Script; binding updates are dropped.
        Pair<Object, Map<String, Object>> results = this.invokeOne(key,
                scriptContent, scriptContent, currentParams);
        return results.getLeft();
    }

    /**
     * Returns admin when there is no authentication; otherwise it returns the authentication name,
     * which some callers still check for blank.
     */
    private String findAccount() {
        String account = "admin";
        SecurityContext securityContext = SecurityContextHolder.getContext();
        if (securityContext != null) {
            Authentication authentication = securityContext.getAuthentication();
            if (authentication != null) {
                account = authentication.getName();
            }
        }
        return account;
    }
}
