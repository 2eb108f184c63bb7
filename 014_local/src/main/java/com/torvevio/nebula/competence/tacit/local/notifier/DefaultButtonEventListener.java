/*
 * Keeps the default-button table in step with button lifecycle events, storing one row per button
 * code for each DefaultButtonVo and ignoring any other ButtonVo type. Each method first looks up
 * the row by code through the shared repository before writing. Create insists that the code is
 * new, delete insists that it exists, and update only inserts a row that is missing.
 */
package com.torvevio.nebula.competence.tacit.local.notifier;

import com.torvevio.nebula.competence.sdk.event.ButtonEventListener;
import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.tacit.local.entity.DefaultButtonEntity;
import com.torvevio.nebula.competence.tacit.local.repository.DefaultButtonRepository;
import com.torvevio.nebula.competence.tacit.local.vo.DefaultButtonVo;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultButtonEventListener implements ButtonEventListener {

    @Autowired
    private DefaultButtonRepository defaultButtonRepository;

    @Override
    public void onCreated(ButtonVo button) {
        if (!(button instanceof DefaultButtonVo)) {
            return;
        }
        DefaultButtonVo defaultButtonVo = (DefaultButtonVo) button;
        String buttonCode = defaultButtonVo.getCode();
        DefaultButtonEntity exsit = defaultButtonRepository.findByButtonCode(buttonCode);
        // A second create for the same code throws IllegalArgumentException before any save, so
        // each code gets at most one row from this path.
        Validate.isTrue(exsit == null, "添加按钮时，发现默认按钮中已经关联了对应的按钮基本信息业务编号，请检查!!");
        DefaultButtonEntity defaultButtonEntity = new DefaultButtonEntity();
        defaultButtonEntity.setButtonCode(buttonCode);
        defaultButtonRepository.save(defaultButtonEntity);
    }

    @Override
    public void onDeleted(ButtonVo button) {
        if (!(button instanceof DefaultButtonVo)) {
            return;
        }
        String buttonCode = button.getCode();
        DefaultButtonEntity exsit = defaultButtonRepository.findByButtonCode(buttonCode);
        // Unlike the competence listener, deleting a code that has no row fails here with
        // NullPointerException instead of returning quietly.
        Validate.notNull(exsit, "删除按钮时，发现默认按钮中没有关联对应的按钮基本信息业务编号，请检查!!");
        defaultButtonRepository.delete(exsit);
    }

    @Override
    public void onUpdate(ButtonVo button) {
        if (!(button instanceof DefaultButtonVo)) {
            return;
        }
        DefaultButtonEntity exsit = defaultButtonRepository.findByButtonCode(button.getCode());
        // An existing row is left as it is, because the entity holds only the code, so update
        // works as insert-if-missing.
        if (exsit != null) {
            return;
        }
        DefaultButtonEntity defaultButtonEntity = new DefaultButtonEntity();
        defaultButtonEntity.setButtonCode(button.getCode());
        defaultButtonRepository.save(defaultButtonEntity);
    }

}
