package com.biz.nebula.table;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Test fixture: a business model under com.biz., the package the page engine's model scan reads
 * at start.
 */
@ApiModel(description = "scanned model")
public class ScannedModel {

  @ApiModelProperty("title")
  private String title;

  @ApiModelProperty("tags")
  private List<String> tags;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public List<String> getTags() {
    return tags;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }
}
