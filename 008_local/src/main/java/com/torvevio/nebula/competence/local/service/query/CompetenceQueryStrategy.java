package com.torvevio.nebula.competence.local.service.query;

import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

/**
 * 菜单功能查询抽象顶层
 */
public interface CompetenceQueryStrategy {

    /**
     * 功能级别过滤方法
     *
     * @param competence：被过滤对象
     * @return 是否保留该功能
     */
    boolean filterCompetence(CompetenceVo competence);

    /**
     * 进行对象的克隆操作，并在克隆的对象上同步底层属性参数以及所需的额外属性信息
     *
     * @param sourceCompetence：需要克隆的对象
     * @return 复制后的结果对象
     */
    CompetenceVo clone(CompetenceVo sourceCompetence);

    /**
     * 根据提供的各项查询条件，过滤功能下按钮是否需要进行克隆
     *
     * @param button：按钮附件信息
     * @return 过滤后的ButtonVo，是一个全新的对象；为null时表示该按钮被过滤
     */
    ButtonVo filterButton(ButtonVo button);

}
