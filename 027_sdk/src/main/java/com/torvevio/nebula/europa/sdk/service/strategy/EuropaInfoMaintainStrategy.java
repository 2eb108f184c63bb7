package com.torvevio.nebula.europa.sdk.service.strategy;

import com.torvevio.nebula.europa.sdk.vo.AbstractView;
import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

/**
 * Europa实体信息的维护策略
 *
 */
public interface EuropaInfoMaintainStrategy {
    /**
     *
     * 验证当前的ViewInfo类型是否支持，以及当前对象是否合法等多项校验
     *
     * @param viewInfo 准备校验的viewInfo对象
     * @return 返回当前校验是否通过
     */
    public boolean validate(EuropaInfoVo viewInfo);

    /**
     * 创建指定的Europa定义
     *
     * @param viewInfo 准备创建的view定义
     */
    public void create(EuropaInfoVo viewInfo);

    /**
     * 修改指定的Europa定义
     *
     * @param viewInfo 准备修改的view定义
     */
    public void update(EuropaInfoVo viewInfo);

    /**
     * 删除当前的Europa定义
     *
     * @param viewInfo 准备删除的Europa定义
     */
    public void delete(EuropaInfoVo viewInfo);

    /**
     * 根据指定的欧罗巴方案编号，构建对应的View描述，构建的持久化对象，并没有持久化到数据库中
     *
     * @param tenantCode    当前欧罗巴方案所属的租户信息
     * @param newViewCode   参照的新欧罗巴方案编号
     * @return              返回构建的欧罗巴的持久化描述
     */
    public AbstractView request(String tenantCode, String newViewCode);
}
