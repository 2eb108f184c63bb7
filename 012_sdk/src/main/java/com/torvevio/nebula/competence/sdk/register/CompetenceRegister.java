package com.torvevio.nebula.competence.sdk.register;

import com.torvevio.nebula.competence.sdk.vo.ButtonVo;
import com.torvevio.nebula.competence.sdk.vo.CompetenceVo;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

/**
 * 页面权限的注册器，负责将权限数据的构建和映射器
 *
 */
public interface CompetenceRegister<C extends CompetenceVo, B extends ButtonVo> {

    /**
     * 权限类型默认值
     */
    String DEFAULT_TYPE = "default";

    /**
     * 负责对注册进来的权限或者是按钮VO进行排序的排序值
     *
     * @return 排序对应的int索引值
     */
    default int sort() {
        // Default for registers that don't override sort(). It is a fixed negative constant,
        // separate from Constants.DEFAULT_COMPETENCE_SORT_INDEX (100), the value
        // CompetenceVo.sortIndex starts with. Every register keeping this default shares -100, so
        // ties between those registers are not settled by this value. Override it with a distinct
        // number where the order between registers matters, and keep the sign in mind when
        // comparing against the default of 100.
        return -100;
    }

    /**
     * 返回当前类型的权限和权限按钮在注册到数据库中时的类型定义
     *
     * @return 返回具体的字符串
     */
    String getType();

    /**
     * 返回当前注册进来的类型的注释信息
     *
     * @return 返回一个注释信息的字符串
     */
    String getComment();

    /**
     * 获取当前注册器负责将权限数据注册进数据库中所绑定的VO类型
     *
     * @return 返回VO的class类型
     */
    Class<C> getCompetenceClass();

    /**
     * 为当前注册器复制一个新的VO，这个VO必须符合注册器所预期的类型，包括不做任何更新修改的权限VO，也需要拷贝一个新的给注册器
     * 这么做的目的很多，主要是为了在权限和权限按钮的响应对象关系中做映射，方便做处理
     *
     * @param other 其他的的权限VO信息
     * @return 返回当前注册结构所预定的权限VO类型
     */
    C cloneCompetence(CompetenceVo other);

    /**
     * 为当前注册器复制一个新的VO，这个VO必须符合注册器所预期的类型，包括不做任何更新修改的权限按钮VO，也需要拷贝一个新的给注册器，这么做的目的很多，主要是为了在权限和权限按钮的响应对象关系中做映射，方便做处理
     *
     * @param other 其他的权限按钮的VO信息
     * @return 返回当前注册结构所预定的按钮VO类型
     */
    B cloneButton(ButtonVo other);

    /**
     * 返回当前注册器所注册的权限按钮VO的class类对象
     *
     * @return 按钮VO的class类对象
     */
    Class<B> getButtonClass();

    /**
     * 当用户所在角色存在的时候，根据当前预定义的权限构建器，为每个角色资源对象构建权限集合信息
     *
     * @param roleCodes 当前用户所在的权限
     * @return 当前角色对应的权限VO集合
     */
    Set<B> onRequestButtonVos(List<String> roleCodes);

    /**
     * 根据不同的权限Vo注册器，每个寄存器都可以满足权限的各项指标的需求
     *
     * @param roleCodes 当前的角色代码对象
     * @return 返回子类权限Vo的集合
     */
    Set<C> onRequestCompetenceVos(List<String> roleCodes);

    /**
     * 判断当前权限VO是否具有对应的匹配访问资源
     *
     * @param vo            当前循环到的权限VO
     * @param requestUrl    请求的路径
     * @param method        请求的方法
     * @param globalMatched 是否需要全局匹配，在业务上，如果全局拦截一般是数据拦截，但是这个拦截的前提是只要在权限里，一律要验证其身份
     * @param context       数据上下文
     * @return 返回是否匹配，如果一致，那么直接返回
     */
    boolean matchedResources(CompetenceVo vo, String requestUrl, String method, boolean globalMatched, String context);

    /**
     * 寻找指定的权限VO所匹配到的资源
     *
     * @param inCompetenceVo 指定的权限VO资源
     * @param mappingInfo    路径匹配指示器
     * @param lookupPath     需要匹配的路径，换句话说也就是寻求匹配的路径信息
     * @param request        HttpServletRequest
     * @return 返回是否匹配
     */
    boolean matchedResources(CompetenceVo inCompetenceVo, RequestMappingInfo mappingInfo, String lookupPath, HttpServletRequest request);

}
