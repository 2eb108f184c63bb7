/*
 * Holds one role's data on top of the tenant operation base type: identity, status, validity
 * window, links to upper business modules and lower function items, and parent and child links.
 * Lombok generates getters and setters. Most string fields start as empty strings rather than
 * null; defaultUrl and source start as null.
 */
package com.torvevio.nebula.rbac.sdk.vo;

import com.torvevio.nebula.common.vo.TenantOpVo;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * VO_Role
 * 角色信息VO
 *
 */
@Getter
@Setter
@ApiModel(description = "角色信息VO")
public class RoleVo extends TenantOpVo {

    /**
     * Fixed serialization id; changing it stops previously serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = 6432461588626210634L;

    @ApiModelProperty(value = "角色编码")
    private String roleCode = "";

    @ApiModelProperty(value = "角色名称")
    private String roleName = "";

    @ApiModelProperty(value = "角色类型编号")
    private String roleType = "";

    @ApiModelProperty(value = "角色状态")
    private Integer tstatus = 1;

    @ApiModelProperty(value = "是否系统角色，如果是系统角色就不允许操作者删除")
    private Boolean isDeny = false;

    @ApiModelProperty(value = "角色默认页面跳转路径")
    private String defaultUrl;

    @ApiModelProperty(value = "备注.角色信息说明，备注信息不用填写，但是至少需要在写操作时传入空字符串")
    private String comment = "";

    @ApiModelProperty(value = "来源")
    private String source;

    /**
     * Both validity dates bind from and serialize to yyyy-MM-dd HH:mm:ss, with JSON written in the
     * GMT+8 zone.
     */
    @ApiModelProperty(name = "validStartTime", value = "有效期始（可以不填写），如果填写那么只有状态正确且进入时间限制的角色会生效", required = false)
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date validStartTime;

    @ApiModelProperty(name = "validEndTime", value = "有效期止（可以不填写），如果填写那么只有状态正确且没有进入时间限制的角色会生效", required = false)
    @JsonFormat(locale = "zh", timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date validEndTime;

    @ApiModelProperty(value = "该角色上层业务关联信息，其中K，来源于业务模块对RoleRelationRegister接口的 moduleName()方法的实现,V为业务编号集合")
    private Map<String, Set<String>> mouduleMaps;

    /**
     * Parent and children link roles into a tree, so one instance can reach its ancestors and its
     * whole subtree.
     */
    @ApiModelProperty(value = "角色的父级")
    private RoleVo parent;

    @ApiModelProperty(value = "角色的子级 ")
    private Set<RoleVo> children;

    @ApiModelProperty(value = "该角色下层功能关联信息，其中K，来源于功能模块；例如菜单管理、按钮管理的唯一区分信息；V：表示功能的业务编号集合 ")
    private Map<String, Set<String>> functionMaps;

    /**
     * Volatile, so a value set by one thread is seen by other threads reading the same cached
     * instance without locking.
     */
    @ApiModelProperty(value = "缓存是否失效，注意被缓存的RoleVo节点的父级节点和子级节点，即使有该属性，也不作为判定依据。注意，此部分信息不会被缓存")
    private volatile boolean cacheInvalid;

    @ApiModelProperty(value = "被复制的角色编码")
    private String copyRoleCode = "";
}
