/*
 * Serializable, ordered description of a query's fields, reachable by position or column name; an
 * ExecutionStrategy builds one per execution and ExecutionInfo carries it alongside the results.
 */
package com.torvevio.nebula.europa.sdk.context.matedata;

import java.io.Serializable;

public interface MetaData extends Serializable{
	
	public int getFieldCount();
	
	public MetaDataField getMetaDataField(int index);
	
	public MetaDataField getMetaDataField(String columnName);
	
	public boolean exsitMetaDataField(String columnName);
	
	public void setMetaDataField(int index, MetaDataField metaDataField);
	
	public void addMetaDataField(int index, MetaDataField metaDataField);
	
	public void addMetaDataField(MetaDataField metaDataField);
	
	public String getSourceType();
}
