/*
 * Copies the Mars authority list code from one thread's context to another's: readContext stores
 * it in an instance field, writeContext later sets it into the current context, and clearContext
 * empties the holder. Prototype scope gives each handler its own field, so writeContext only has
 * something to write after readContext has run on the same instance.
 */
package com.torvevio.nebula.mars.local.strategy;

import com.torvevio.nebula.common.service.async.AsyncThreadHandler;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContext;
import com.torvevio.nebula.mars.sdk.context.MarsAuthorityContextHolder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Carries the list code of the Mars authority context from the calling thread
 * over to the thread that runs the asynchronous task.
 */
@Component
@Scope("prototype")
public class AsyncThreadHandlerForMars implements AsyncThreadHandler {
    private String listCode;

    @Override
    public void readContext(Thread currentThread) {
        MarsAuthorityContext context = MarsAuthorityContextHolder.getContext();
        String listCode = context.getListCode();
        this.listCode = listCode;
    }

    @Override
    public void writeContext(Thread currentThread) {
        // A null or blank code leaves the target context untouched.
        if (StringUtils.isBlank(this.listCode)) {
            return;
        }
        MarsAuthorityContext context = MarsAuthorityContextHolder.getContext();
        context.setListCode(this.listCode);
    }

    @Override
    public void clearContext(Thread currentThread) {
        // Clears the whole holder, not only the list code.
        MarsAuthorityContextHolder.clearContext();
    }
}
