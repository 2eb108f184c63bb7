/*
 * Repository for the metadata condition rows attached to a data view, keyed by String id, with a
 * bulk delete by view.
 */
package com.torvevio.nebula.europa.database.local.repository;

import com.torvevio.nebula.europa.database.local.entity.DatabaseViewMateDataConditionEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository("databaseViewMateDataConditionRepository")
public interface DatabaseViewMateDataConditionRepository extends JpaRepository<DatabaseViewMateDataConditionEntity, String>, JpaSpecificationExecutor<DatabaseViewMateDataConditionEntity> {

    /**
     * Removes every metadata condition row whose data_view column matches, straight in SQL. An
     * unknown view deletes nothing, and managed entities in the current persistence context stay
     * as they were.
     */
    @Modifying
    @Query(value = "delete from engine_europa_databaseview_matedata_condition where data_view = :dataView", nativeQuery = true)
    void deleteByDataView(@Param("dataView") String dataView);

}
