/*
 * Repository for a data view's ordering rows, keyed by String id, offering one bulk delete by
 * owning view.
 */
package com.torvevio.nebula.europa.database.local.repository;

import com.torvevio.nebula.europa.database.local.entity.DatabaseViewOrderEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("databaseViewOrderRepository")
public interface DatabaseViewOrderRepository extends JpaRepository<DatabaseViewOrderEntity, String>, JpaSpecificationExecutor<DatabaseViewOrderEntity> {

    /**
     * Deletes all ordering rows of the given data_view in a single native statement. No matching
     * rows is a no-op, and already-loaded order entities are not updated.
     */
    @Modifying
    @Query(value = "delete from engine_europa_databaseview_order where data_view = :dataView", nativeQuery = true)
    void deleteByDataView(@Param("dataView") String dataView);

}
