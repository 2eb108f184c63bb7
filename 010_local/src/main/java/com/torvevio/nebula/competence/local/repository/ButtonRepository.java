/*
 * Persists buttons through Spring Data JPA and keeps their links to competences in the
 * engine_button_competence_mapping table, which is changed only by native SQL here and not through
 * the entity's own collections. The fetch-join finders load role mappings and competences in one
 * query, and distinct folds the duplicate rows the joins produce back into one button each.
 */
package com.torvevio.nebula.competence.local.repository;

import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.repository.internal.ButtonRepositoryCustom;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 按钮持久层操作接口
 */
@Repository
public interface ButtonRepository
		extends ButtonRepositoryCustom, JpaRepository<ButtonEntity, String>, JpaSpecificationExecutor<ButtonEntity> {

	/**
	 * Adds one button–competence row; countByCompetenceIdAndButtonId lets a caller check for an
	 * existing pair first, since this insert does no check of its own.
	 */
	@Modifying
    @Query(value = "insert into engine_button_competence_mapping(button_id,competence_id) values (:buttonId,:competenceId)", nativeQuery = true)
    void bindCompetence(@Param("buttonId") String buttonId, 
    		@Param("competenceId") String competenceId);
	
	/**
	 * Removes only the single pair given; any other links of either side stay.
	 */
	@Modifying
	@Query(value = "delete from engine_button_competence_mapping where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
	void unbindCompetence(@Param("buttonId") String buttonId, 
			@Param("competenceId") String competenceId);
	
	/**
	 * Clears every competence link of one button, for example before the button is deleted or
	 * rebound.
	 */
	@Modifying
	@Query(value = "delete from engine_button_competence_mapping where button_id = :buttonId", nativeQuery = true)
	void unbindAllByButtonId(@Param("buttonId") String buttonId);
	
	/**
	 * Clears every button link of one competence from the mapping table.
	 */
	@Modifying
	@Query(value = "delete from engine_button_competence_mapping where competence_id = :competenceId", nativeQuery = true)
	void unbindAllByCompetenceId(@Param("competenceId") String competenceId);
	
	/**
	 * Takes buttonId first despite the method name; a result above zero means the pair is already
	 * bound.
	 */
	@Query(value = "select count(*) from engine_button_competence_mapping where button_id = :buttonId and competence_id = :competenceId", nativeQuery = true)
	long countByCompetenceIdAndButtonId(@Param("buttonId") String buttonId, 
			@Param("competenceId") String competenceId);
	
	/**
	 * Counts other buttons using the code, so an update can keep its own code while duplicates are
	 * still found.
	 */
	@Query("select count(b.id) from ButtonEntity b where b.code = :code and b.id <> :id")
	long countByCodeWithoutId(@Param("code") String code, @Param("id") String id);
	
	/**
	 * Overrides the inherited findAll so both collections arrive loaded in the same query.
	 */
	@Override
	@Query("select distinct b from ButtonEntity b " + 
	        " left join fetch b.roleMappings rmp " + 
	        " left join fetch b.competences c ")
	List<ButtonEntity> findAll();
    
    /**
     * Returns a single button, relying on distinct to collapse the join rows for that code.
     */
    @Query("select distinct b from ButtonEntity b " + 
            " left join fetch b.roleMappings rmp " + 
            " left join fetch b.competences c " + 
            " where b.code = :code ")
    ButtonEntity findByCode(@Param("code") String code);
 
    /**
     * Matches buttons through the code of a linked competence, not its id.
     */
    @Query("select distinct b from ButtonEntity b " + 
            " left join fetch b.roleMappings rmp " + 
            " left join fetch b.competences c " + 
            " where c.code = :competenceCode ")
    List<ButtonEntity> findByCompetenceCode(@Param("competenceCode") String competenceCode);
    
    /**
     * Same as the single-code finder, matching any code in the set.
     */
    @Query("select distinct b from ButtonEntity b " + 
            " left join fetch b.roleMappings rmp " + 
            " left join fetch b.competences c " + 
            " where c.code in (:competenceCodes) ")
    List<ButtonEntity> findByCompetenceCodes(@Param("competenceCodes") Set<String> competenceCodes);
    
    /**
     * Plain lookup by id list without fetch joins, so the collections stay unloaded.
     */
    @Query("select c from ButtonEntity c where c.id in(:ids)")
    List<ButtonEntity> findByIds(@Param("ids") List<String> ids);
}
