/*
 * Runs the document service through create, keyword search, detail read, export, delete and import
 * of a root document with one child. The exported bytes are fed back into import, so the test
 * checks that a deleted tree can be rebuilt from its own export, content included.
 */
package com.torvevio.nebula.venus.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.venus.sdk.service.document.DocumentService;
import com.torvevio.nebula.venus.sdk.vo.DocumentVo;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/** The document tree: content kept as a file, structure in MariaDB, full text in Elasticsearch. */
class DocumentServiceTest extends FilesTestSupport {

  @Autowired
  private DocumentService documentService;

  @Test
  void createSearchExportDeleteAndImport() {
    // A w followed by a UUID without dashes forms one word found only in this document, so search
    // hits from other tests cannot match.
    String word = "w" + UUID.randomUUID().toString().replace("-", "");
    DocumentVo root = new DocumentVo();
    root.setTitle("guide " + word);
    root.setContent("how to use " + word);
    // The saved root comes back with its id, which the child needs as its parent.
    root = documentService.create(root);
    DocumentVo child = new DocumentVo();
    child.setTitle("chapter");
    child.setContent("first chapter");
    child.setParent(root);
    documentService.create(child);

    // Uses anyMatch because a keyword search may return more than one document.
    assertTrue(documentService.findByKeyword(word).stream().anyMatch(found -> found.getTitle().equals("guide " + word)));
    assertEquals("how to use " + word, documentService.findDetailsById(root.getId()).getContent());

    byte[] exported = documentService.export();
    documentService.deleteById(root.getId());
    assertNull(documentService.findDetailsById(root.getId()));

    // The bytes from export are wrapped as an uploaded zip file.
    documentService.importDoc(new MockMultipartFile("file", "documents.zip", null, exported));
    DocumentVo imported = documentService.findTree().stream().filter(doc -> doc.getTitle().equals("guide " + word)).findFirst().get();
    assertEquals("chapter", imported.getDocuments().iterator().next().getTitle());
    assertEquals("how to use " + word, documentService.findDetailsById(imported.getId()).getContent());
    // Removes the imported tree so that later runs do not find it.
    documentService.deleteById(imported.getId());
  }
}
