/*
 * Contract for reading SQL MetaData: validate selects the resolver for a DataSource, and resolver
 * reads the MetaData through a connection.
 */
package com.torvevio.nebula.europa.database.sdk.service;

import com.torvevio.nebula.europa.sdk.context.matedata.MetaData;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public interface MetaDataResolver {

	boolean validate(DataSource dataSource);

	MetaData resolver(Connection connection, String sql) throws SQLException;
}
