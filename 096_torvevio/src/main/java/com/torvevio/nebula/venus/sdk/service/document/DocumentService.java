/*
 * Contract for document records passed as DocumentVo: writes and lookups by string id, tree and
 * keyword queries, and bulk export to bytes or import from an upload.
 */
package com.torvevio.nebula.venus.sdk.service.document;

import com.torvevio.nebula.venus.sdk.vo.DocumentVo;

import java.util.List;
import java.util.Set;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 业务接口定义
 * </p>
 *
 */
public interface DocumentService {

	DocumentVo create(DocumentVo vo);

	DocumentVo update(DocumentVo vo);

	void deleteById(String id);

	DocumentVo findDetailsById(String id);

	/**
	 * As a Set, entries equal under DocumentVo equality come back once.
	 */
	Set<DocumentVo> findTree();
	
	List<DocumentVo> findByKeyword(String keyword);
	
	byte[] export();
	
	void importDoc(MultipartFile file);
}
