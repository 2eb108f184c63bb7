/*
 * Manages the many-to-many links between buttons and competences, each looked up by its code
 * through the two injected repositories. The bindButton overloads add only missing links, and
 * unbindButton removes links one pair at a time. The reBindButton overloads first clear every link
 * of one side, then bind the given codes, so the array becomes the whole new set. Every public
 * method runs in one transaction, so a failed lookup midway rolls back the changes already made in
 * that call.
 */
package com.torvevio.nebula.competence.local.service.internal;

import com.torvevio.nebula.competence.local.entity.ButtonEntity;
import com.torvevio.nebula.competence.local.entity.CompetenceEntity;
import com.torvevio.nebula.competence.local.repository.ButtonRepository;
import com.torvevio.nebula.competence.local.repository.CompetenceRepository;
import com.torvevio.nebula.competence.sdk.service.CompetenceButtonMappingService;

import javax.transaction.Transactional;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CompetenceButtonMappingServiceImpl implements CompetenceButtonMappingService {

    @Autowired
    private ButtonRepository buttonRepository;
    @Autowired
    private CompetenceRepository competenceRepository;

    @Override
    @Transactional
    public void bindButton(String buttonCode, String[] competenceCodes) {
        // The button is resolved before the competence array is checked, so a blank or unknown
        // button code fails first, even when the array is empty.
        Validate.notBlank(buttonCode, "进行按钮和接口绑定时，必须指定当前按钮编号!!");
        ButtonEntity op = buttonRepository.findByCode(buttonCode);
        Validate.notNull(op, "没有发现指定的按钮信息");

        Validate.notEmpty(competenceCodes, "进行按钮和接口绑定时，必须至少指定一个功能业务编号!!");
        for (String competenceCode : competenceCodes) {
            CompetenceEntity opCompetence = competenceRepository.findByCode(competenceCode);
            // Validate.notNull throws a runtime exception, so the transaction rolls back any links
            // this loop already inserted for earlier codes.
            Validate.notNull(opCompetence, "没有发现指定的功能信息[%s]，请检查!!", competenceCode);
            // The existence check makes binding idempotent: calling twice with the same codes
            // inserts each link only once.
            long count = buttonRepository.countByCompetenceIdAndButtonId(op.getId(), opCompetence.getId());
            if (count == 0) {
                buttonRepository.bindCompetence(op.getId(), opCompetence.getId());
            }
        }
    }

    @Override
    @Transactional
    public void bindButton(String[] buttonCodes, String competenceCode) {
        // The mirror overload works the same way, but fixes the competence and loops over button
        // codes instead.
        CompetenceEntity opCompetence = competenceRepository.findByCode(competenceCode);
        Validate.notNull(opCompetence, "没有发现指定的功能信息[%s]，请检查!!", competenceCode);

        Validate.notEmpty(buttonCodes, "进行按钮和接口绑定时，必须至少指定一个按钮业务编号!!");
        for (String buttonCode : buttonCodes) {
            ButtonEntity op = buttonRepository.findByCode(buttonCode);
            Validate.notNull(op, "没有发现指定的按钮信息[%s] , 请检查!!", buttonCode);
            long count = buttonRepository.countByCompetenceIdAndButtonId(op.getId(), opCompetence.getId());
            if (count == 0) {
                buttonRepository.bindCompetence(op.getId(), opCompetence.getId());
            }
        }
    }

    @Override
    @Transactional
    public void unbindButton(String buttonCode, String[] competenceCodes) {
        Validate.notBlank(buttonCode, "进行按钮和接口解绑时，必须指定当前按钮编号!!");
        ButtonEntity op = buttonRepository.findByCode(buttonCode);
        Validate.notNull(op, "没有发现指定的按钮信息");

        Validate.notEmpty(competenceCodes, "进行按钮和接口解绑时，必须至少指定一个功能业务编号!!");
        for (String competenceCode : competenceCodes) {
            CompetenceEntity opCompetence = competenceRepository.findByCode(competenceCode);
            Validate.notNull(opCompetence, "没有发现指定的功能信息[%s]，请检查!!", competenceCode);
            // Unlike binding, no count check precedes the delete, so each named pair is passed
            // straight to the repository.
            buttonRepository.unbindCompetence(op.getId(), opCompetence.getId());
        }
    }

    @Override
    @Transactional
    public void reBindButton(String buttonCode, String[] competenceCodes) {
        Validate.notBlank(buttonCode,"按钮业务编号不能为空");
        ButtonEntity button = buttonRepository.findByCode(buttonCode);
        // The order matters. Validation happens before the clear below, so a missing button leaves
        // its existing links untouched.
        Validate.notNull(button,"按钮不存在，请检查！！");

        //删除上一次所有的绑定关系
        buttonRepository.unbindAllByButtonId(button.getId());

        //如果接口编码数组为空,或者长度为0，就不再处理后续业务
        if(competenceCodes!=null && competenceCodes.length > 0){
            // A null or empty array is allowed here. It leaves the button with no links at all,
            // which makes this a full replacement rather than a merge.
            for(String competenceCode : competenceCodes){
                CompetenceEntity opCompetence = competenceRepository.findByCode(competenceCode);
                Validate.notNull(opCompetence, "没有发现指定的功能信息[%s]，请检查!!", competenceCode);
                // No count check is done before binding, because the unbind above has already
                // cleared all of this button's links.
                buttonRepository.bindCompetence(button.getId(),opCompetence.getId());
            }
        }
    }

    @Override
    @Transactional
    public void reBindButton(String[] buttonCodes, String competenceCode) {
        Validate.notBlank(competenceCode,"功能业务编号不能为空");
        CompetenceEntity opCompetence = competenceRepository.findByCode(competenceCode);
        Validate.notNull(opCompetence, "没有发现指定的功能信息[%s]，请检查!!", competenceCode);

        //删除原有的所有绑定关系
        buttonRepository.unbindAllByCompetenceId(opCompetence.getId());

        //判断传入的按钮数组是否为空
        if(buttonCodes != null && buttonCodes.length >0){
            // If any button code here is unknown, the rollback also restores the links deleted by
            // unbindAllByCompetenceId.
            for (String buttonCode : buttonCodes) {
                ButtonEntity button = buttonRepository.findByCode(buttonCode);
                Validate.notNull(button, "没有发现指定的按钮信息[%s]，请检查!!", buttonCode);
                buttonRepository.bindCompetence(button.getId(),opCompetence.getId());
            }
        }
    }
}
