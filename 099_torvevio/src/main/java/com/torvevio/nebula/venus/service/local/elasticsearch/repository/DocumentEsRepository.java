package com.torvevio.nebula.venus.service.local.elasticsearch.repository;

import com.torvevio.nebula.venus.service.local.entity.DocumentEntity;

import java.util.List;

import org.springframework.data.elasticsearch.annotations.Query;
import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

/**
 * 文档的ES仓库（按关键字检索标题和内容）
 */
public interface DocumentEsRepository extends ElasticsearchRepository<DocumentEntity, String> {

  /**
   * 在标题和内容中检索关键字
   */
  @Query("{\"multi_match\": {\"query\": \"?0\", \"fields\": [\"title\", \"content\"]}}")
  List<DocumentEntity> findByKeyword(String keyword);
}
