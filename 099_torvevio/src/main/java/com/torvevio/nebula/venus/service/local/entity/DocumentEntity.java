/*
 * Maps one document tree node both to the engine_document table through JPA and to the
 * engine_document Elasticsearch index through Spring Data Elasticsearch; createIndex = false stops
 * the index being created automatically when the repository starts. Title and content are indexed
 * as analyzed text, and content has no database column, so it lives only in memory and in the
 * index. The parent and child links exist on the JPA side only: parent owns the parent_id foreign
 * key and the child set is read back from it.
 */
package com.torvevio.nebula.venus.service.local.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * 文档（树形结构）：数据库中保存文档的结构信息，文档内容保存在文件中（relativeLocal + fileName），
 * 同时整篇文档（含内容）保存在ES中以便按关键字检索（ES索引在第一次保存时建立）。
 * 上级和下级文档随文档一起读出，文档树在事务之外也可以遍历
 */
@ApiModel(value = "DocumentEntity", description = "文档（树形结构）")
@Entity
@Table(name = "engine_document")
@Document(indexName = "engine_document", createIndex = false)
public class DocumentEntity extends UuidOpEntity {

  private static final long serialVersionUID = -2171880153425467353L;

  @ApiModelProperty(name = "title", value = "标题（同一上级下不能重名）")
  @Column(name = "title", nullable = false, columnDefinition = "VARCHAR2(255)")
  @Field(type = FieldType.Text)
  private String title;

  /**
   * 文档内容保存在文件中，不是数据库的字段
   */
  @ApiModelProperty(name = "content", value = "文档内容")
  @javax.persistence.Transient
  @Field(type = FieldType.Text)
  private String content;

  @ApiModelProperty(name = "sort", value = "排序值")
  @Column(name = "sort")
  private Integer sort;

  @ApiModelProperty(name = "fileName", value = "文档内容文件的文件名")
  @Column(name = "file_name", columnDefinition = "VARCHAR2(255)")
  private String fileName;

  @ApiModelProperty(name = "relativeLocal", value = "文档内容文件的相对存储目录")
  @Column(name = "relative_local", columnDefinition = "VARCHAR2(255)")
  private String relativeLocal;

  /**
   * Owning side of the tree link, so parent_id is written from this field and a child is attached
   * or moved by setting it here; the Spring Data Transient annotation keeps it out of the
   * Elasticsearch document.
   */
  @ApiModelProperty(name = "parent", value = "上级文档")
  @ManyToOne
  @JoinColumn(name = "parent_id", columnDefinition = "VARCHAR2(64)")
  @org.springframework.data.annotation.Transient
  private DocumentEntity parent;

  /**
   * Inverse side (mappedBy parent), so changing only this set leaves parent_id unchanged. It is
   * loaded eagerly with each document, in ascending sort order, and is left out of the
   * Elasticsearch document, as parent is.
   */
  @ApiModelProperty(name = "documents", value = "下级文档")
  @OneToMany(fetch = FetchType.EAGER, mappedBy = "parent")
  @OrderBy("sort")
  @org.springframework.data.annotation.Transient
  private Set<DocumentEntity> documents;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public Integer getSort() {
    return sort;
  }

  public void setSort(Integer sort) {
    this.sort = sort;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getRelativeLocal() {
    return relativeLocal;
  }

  public void setRelativeLocal(String relativeLocal) {
    this.relativeLocal = relativeLocal;
  }

  public DocumentEntity getParent() {
    return parent;
  }

  public void setParent(DocumentEntity parent) {
    this.parent = parent;
  }

  public Set<DocumentEntity> getDocuments() {
    return documents;
  }

  public void setDocuments(Set<DocumentEntity> documents) {
    this.documents = documents;
  }

  /**
   * 文档放在Set中组成树，每个对象各算一个（不按基类的操作人、操作时间字段判断相等）
   */
  @Override
  public boolean equals(Object o) {
    return this == o;
  }

  @Override
  public int hashCode() {
    // Identity hash code goes with the identity equals, so a saved instance and a separately
    // loaded copy of the same row count as two distinct members of a Set.
    return System.identityHashCode(this);
  }
}
