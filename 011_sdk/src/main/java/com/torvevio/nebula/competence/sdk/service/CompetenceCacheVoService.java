/*
 * Declares two lookups for competence entries: one by a single code read from cache, and one by a
 * resource string with a tstatus value.
 */
package com.torvevio.nebula.competence.sdk.service;

import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import java.util.Set;

public interface CompetenceCacheVoService {


    /**
     * 从缓存中读取指定功能编码对应的功能信息
     * @param code
     */
    public CompetenceVo findCacheByCompetenceCode(String code);


    public Set<CompetenceVo> findByResource(String resource, Integer tstatus);
}
