/*
 * Mirrors competence lifecycle events into the default-competence table, storing the extract URI,
 * methods, resource and tag of each DefaultCompetenceVo under its code; any other CompetenceVo
 * type is ignored. Create rejects a code that already has a row. Update writes the same fields
 * whether or not a row exists. Delete removes the row if there is one. Each method first looks up
 * the row by code through the shared repository.
 */
package com.torvevio.nebula.competence.tacit.local.notifier;

import com.torvevio.nebula.competence.sdk.event.CompetenceEventListener;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;
import com.torvevio.nebula.competence.tacit.local.entity.DefaultCompetenceEntity;
import com.torvevio.nebula.competence.tacit.local.repository.DefaultCompetenceRepository;
import com.torvevio.nebula.competence.tacit.local.vo.DefaultCompetenceVo;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultCompetenceEventListener implements CompetenceEventListener {

    @Autowired
    private DefaultCompetenceRepository defaultCompetenceRepository;

    @Override
    public void onCreated(CompetenceVo competence) {
        if (!(competence instanceof DefaultCompetenceVo)) {
            return;
        }
        DefaultCompetenceVo defaultCompetenceVo = (DefaultCompetenceVo) competence;
        String competenceCode = defaultCompetenceVo.getCode();
        DefaultCompetenceEntity exsit = defaultCompetenceRepository.findByCompetenceCode(competenceCode);
        // A duplicate code throws IllegalArgumentException and nothing is saved.
        Validate.isTrue(exsit == null, "添加功能时，发现默认功能中已经关联了对应的功能基本信息业务编号，请检查!!");
        DefaultCompetenceEntity defaultCompetenceEntity = new DefaultCompetenceEntity();
        defaultCompetenceEntity.setExtractUri(defaultCompetenceVo.getExtractUri());
        defaultCompetenceEntity.setMethods(defaultCompetenceVo.getMethods());
        defaultCompetenceEntity.setResource(defaultCompetenceVo.getResource());
        defaultCompetenceEntity.setCompetenceCode(competenceCode);
        // A null or whitespace-only tag, such as "  ", is stored as an empty string, so this path
        // never writes a null tag.
        if (StringUtils.isBlank(defaultCompetenceVo.getTag())) {
            defaultCompetenceEntity.setTag("");
        } else {
            defaultCompetenceEntity.setTag(defaultCompetenceVo.getTag());
        }
        defaultCompetenceRepository.save(defaultCompetenceEntity);
    }

    @Override
    public void onUpdate(CompetenceVo competence) {
        if (!(competence instanceof DefaultCompetenceVo)) {
            return;
        }
        DefaultCompetenceVo defaultCompetenceVo = (DefaultCompetenceVo) competence;
        String competenceCode = defaultCompetenceVo.getCode();
        DefaultCompetenceEntity exsit = defaultCompetenceRepository.findByCompetenceCode(competenceCode);
        // Update also inserts: when no row exists for the code, a new entity is built and filled
        // with the same fields as in create.
        if (exsit == null) {
            exsit = new DefaultCompetenceEntity();
        }
        exsit.setExtractUri(defaultCompetenceVo.getExtractUri());
        exsit.setMethods(defaultCompetenceVo.getMethods());
        exsit.setResource(defaultCompetenceVo.getResource());
        exsit.setCompetenceCode(competenceCode);
        if (StringUtils.isBlank(defaultCompetenceVo.getTag())) {
            exsit.setTag("");
        } else {
            exsit.setTag(defaultCompetenceVo.getTag());
        }
        // A blank id, as on an entity built just above, goes through saveAndFlush, which writes it
        // to the database at once; a row that already has an id takes a plain save.
        if (StringUtils.isBlank(exsit.getId())) {
            defaultCompetenceRepository.saveAndFlush(exsit);
        } else {
            defaultCompetenceRepository.save(exsit);
        }
    }

    @Override
    public void onDeleted(CompetenceVo competence) {
        if (!(competence instanceof DefaultCompetenceVo)) {
            return;
        }
        String competenceCode = competence.getCode();
        DefaultCompetenceEntity exsit = defaultCompetenceRepository.findByCompetenceCode(competenceCode);
        // Deleting an unknown code does nothing here, whereas the button listener fails in the
        // same case.
        if (exsit == null) {
            return;
        }
        defaultCompetenceRepository.delete(exsit);
    }

}
