package com.torvevio.nebula.venus.client.sdk.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 照片墙表单的基类：每种照片墙类型的表单继承它，并用PhotoWallField标记自己的字段。
 * 上墙时整个表单作为照片文档的内容，其中必须有业务单据号billCode，以及创建者、修改者账号
 */
public abstract class PhotoWallRegisterForm implements Serializable {

    private static final long serialVersionUID = 2912440536264787161L;

    /**
     * 业务单据号
     */
    private String billCode;
    /**
     * 租户编号
     */
    private String tenantCode;
    /**
     * 创建者账号
     */
    private String createAccount;
    /**
     * 创建时间（不传时为上墙时间）
     */
    private Date createTime;
    /**
     * 修改者账号
     */
    private String modifyAccount;
    /**
     * 修改时间（不传时为上墙时间）
     */
    private Date modifyTime;

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(String createAccount) {
        this.createAccount = createAccount;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getModifyAccount() {
        return modifyAccount;
    }

    public void setModifyAccount(String modifyAccount) {
        this.modifyAccount = modifyAccount;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
