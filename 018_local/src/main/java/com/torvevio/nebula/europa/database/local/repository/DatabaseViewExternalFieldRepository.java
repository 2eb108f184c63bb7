/*
 * Repository for a data view's external field rows, keyed by String id, with one bulk delete by
 * owning view.
 */
package com.torvevio.nebula.europa.database.local.repository;

import com.torvevio.nebula.europa.database.local.entity.DatabaseViewExternalFieldEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("DatabaseViewExternalFieldRepository")
public interface DatabaseViewExternalFieldRepository extends JpaRepository<DatabaseViewExternalFieldEntity, String>, JpaSpecificationExecutor<DatabaseViewExternalFieldEntity> {

    /**
     * Native delete of all external field rows whose data_view equals the argument. Zero matches
     * deletes nothing, and entities already loaded in the persistence context are not refreshed.
     */
    @Modifying
    @Query(value = "delete from engine_europa_databaseview_external_field where data_view = :dataView", nativeQuery = true)
    void deleteByDataView(@Param("dataView") String dataView);

}
