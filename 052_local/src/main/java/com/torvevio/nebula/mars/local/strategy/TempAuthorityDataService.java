/*
 * Keeps per-key value lists in the temp_authority_data table and builds an SQL EXISTS fragment
 * that tests a column against the values stored for a key. insertAuthorityData replaces a key's
 * rows with new rows that share one expiry time, computed from the JVM clock. clearExpiredData
 * deletes rows whose expiry is earlier than the database's own timestamp.
 */
package com.torvevio.nebula.mars.local.strategy;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class TempAuthorityDataService {

    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    private static final String TEMP_TABLE = "temp_authority_data";
    
    /**
     * 分批插入权限数据
     */
    public void insertAuthorityData(String bizKey, List<String> values, Duration expireAfter) {
        // The delete runs first so that inserting again for the same key replaces its rows instead
        // of adding to them.
        String deleteSql = "DELETE FROM " + TEMP_TABLE + " WHERE biz_key = ?";
        jdbcTemplate.update(deleteSql, bizKey);
        
        String insertSql = "INSERT INTO " + TEMP_TABLE + 
            " (biz_key, data_value, expire_time) VALUES (?, ?, ?)";

        Timestamp expireTime = Timestamp.from(Instant.now().plus(expireAfter));

        // The values are sent in batches of 1000; for example, 2500 values go as 1000, 1000 and
        // 500. An empty list inserts nothing and leaves the key with no rows.
        jdbcTemplate.batchUpdate(insertSql, values, 1000, (ps, value) -> {
            ps.setString(1, bizKey);
            ps.setString(2, value);
            ps.setTimestamp(3, expireTime);
        });
    }

    /**
     * 构建存在性检查SQL片段
     */
    public String buildExistsSql(String tableAlias, String column, String bizKey) {
        // 对单引号进行转义,避免SQL注入
        String escapedBizKey = bizKey == null ? null : bizKey.replace("'", "''");
        return String.format(
            "EXISTS (SELECT 1 FROM %s t WHERE t.data_value = %s.%s AND t.biz_key = '%s')",
            TEMP_TABLE, tableAlias, column, escapedBizKey
        );
    }
    
    /**
     * 清理过期数据
     */
    public int clearExpiredData() {
        String sql = "DELETE FROM " + TEMP_TABLE + " WHERE expire_time < SYSTIMESTAMP";
        return jdbcTemplate.update(sql);
    }
}
