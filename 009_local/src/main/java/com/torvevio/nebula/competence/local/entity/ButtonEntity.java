/*
 * Maps page buttons to table engine_button, with a unique code, display fields, two Boolean flags
 * and links to competences and role mappings. The competence link is a many-to-many that this
 * entity owns, so edits to that set are what write join rows. The role link is the inverse side,
 * mapped by the button field of ButtonRoleMappingEntity. Column types are written in Oracle form;
 * on a MySQL dialect MysqlColumnDefinitionIntegrator rewrites VARCHAR2 to VARCHAR when the schema
 * is built.
 */
package com.torvevio.nebula.competence.local.entity;

import com.torvevio.nebula.common.entity.UuidOpEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 页面按钮信息的数据持久层描述
 * <br/>按钮与功能的绑定由本侧（competences）维护，关联表为engine_button_com_map；按钮与角色的绑定见ButtonRoleMappingEntity
 */
@ApiModel(
    value = "ButtonEntity",
    description = "页面按钮信息的数据持久层描述"
)
@Entity
@Table(name = "engine_button")
public class ButtonEntity extends UuidOpEntity {

    private static final long serialVersionUID = 3829306150853442151L;

    /** 按钮类型：来源于具体的功能处理模块的注册信息 */
    @ApiModelProperty(name = "type", value = "按钮类型")
    @Column(name = "type_s", nullable = true, columnDefinition = "VARCHAR2(64)")
    private String type;

    /** 按钮编码 */
    @ApiModelProperty(name = "code", value = "按钮编码，系统中唯一存在", required = true)
    @Column(name = "code", nullable = false, unique = true, columnDefinition = "VARCHAR2(255)")
    private String code;

    /** 按钮名称 */
    @ApiModelProperty(name = "name", value = "按钮名称", required = true)
    @Column(name = "name", nullable = false, columnDefinition = "VARCHAR2(255)")
    private String name;

    /** 按钮说明 */
    @ApiModelProperty(name = "buttonDesc", value = "按钮说明")
    @Column(name = "button_desc", nullable = true, length = 1024, columnDefinition = "VARCHAR2(1024)")
    private String buttonDesc;

    /** 图标 */
    @ApiModelProperty(name = "icon", value = "图标")
    @Column(name = "icon", nullable = true, length = 512, columnDefinition = "VARCHAR2(512)")
    private String icon;

    /** 按钮方法类型 */
    @ApiModelProperty(name = "buttonMethod", value = "按钮方法类型")
    @Column(name = "button_method", nullable = true, columnDefinition = "VARCHAR2(255)")
    private String buttonMethod;

    /** 是否是系统按钮，系统按钮不能删除 */
    @ApiModelProperty(name = "system", value = "是否是系统按钮")
    @Column(name = "is_system", nullable = false, columnDefinition = "VARCHAR2(2)")
    private Boolean system;

    /** 按钮是否有效 */
    @ApiModelProperty(name = "effective", value = "按钮是否有效：true有效，false无效")
    @Column(name = "effective", nullable = false, columnDefinition = "VARCHAR2(2)")
    private Boolean effective;

    /** 按钮所属的功能 */
    @ApiModelProperty(name = "competences", value = "按钮所属的功能", required = false, hidden = true)
    @ManyToMany
    @JoinTable(
        name = "engine_button_com_map",
        joinColumns = {@JoinColumn(name = "button_id", nullable = false)},
        inverseJoinColumns = {@JoinColumn(name = "competence_id", nullable = false)}
    )
    private Set<CompetenceEntity> competences;

    /** 按钮与角色的绑定 */
    @ApiModelProperty(name = "roleMappings", value = "按钮关联的角色", required = false, hidden = true)
    @OneToMany(mappedBy = "button")
    private Set<ButtonRoleMappingEntity> roleMappings;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The mapping declares code unique and not null, so a duplicate or null code is rejected
     * wherever the schema carries those constraints.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * name is also declared not null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The column sets both length 1024 and columnDefinition; schema generation takes the
     * columnDefinition text, so both must be changed together.
     */
    public String getButtonDesc() {
        return buttonDesc;
    }

    public void setButtonDesc(String buttonDesc) {
        this.buttonDesc = buttonDesc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getButtonMethod() {
        return buttonMethod;
    }

    public void setButtonMethod(String buttonMethod) {
        this.buttonMethod = buttonMethod;
    }

    /**
     * Returns the wrapper, so null is possible in memory, but the column is declared not null and
     * a value must be set before saving.
     */
    public Boolean getSystem() {
        return system;
    }

    public void setSystem(Boolean system) {
        this.system = system;
    }

    /**
     * Same rule as system: declared not null, so a null must be replaced before saving.
     */
    public Boolean getEffective() {
        return effective;
    }

    public void setEffective(Boolean effective) {
        this.effective = effective;
    }

    /**
     * This side owns engine_button_com_map, so adding or removing competences here changes join
     * rows on flush.
     */
    public Set<CompetenceEntity> getCompetences() {
        return competences;
    }

    public void setCompetences(Set<CompetenceEntity> competences) {
        this.competences = competences;
    }

    /**
     * Because of mappedBy, changing this set alone writes nothing; the button field of each
     * ButtonRoleMappingEntity must be set for the link to persist.
     */
    public Set<ButtonRoleMappingEntity> getRoleMappings() {
        return roleMappings;
    }

    public void setRoleMappings(Set<ButtonRoleMappingEntity> roleMappings) {
        this.roleMappings = roleMappings;
    }
}
