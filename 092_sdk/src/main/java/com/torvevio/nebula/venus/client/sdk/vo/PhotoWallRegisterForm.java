/*
 * Abstract serializable base for photo wall forms, holding the business bill code plus the create
 * and modify accounts and times. Subclasses add their own fields, and no field here is validated,
 * so the bill code and accounts venus requires must be set by the caller before submission.
 */
package com.torvevio.nebula.venus.client.sdk.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 照片墙表单的基类：每种照片墙类型的表单（PhotoWallRegister.formClass）都继承它。
 * 上墙时表单整体作为照片文档提交给 venus，venus 要求其中有业务单据号 billCode 和创建者、修改者账号，
 * 创建、修改时间不填时由 venus 补上
 */
public abstract class PhotoWallRegisterForm implements Serializable {

    private static final long serialVersionUID = 5087361250841283190L;

    /**
     * 业务单据号
     */
    private String billCode;

    private String createAccount;

    private Date createTime;

    private String modifyAccount;

    private Date modifyTime;

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(String createAccount) {
        this.createAccount = createAccount;
    }

    /**
     * Date is mutable and stored by reference, so changing a returned Date changes this form.
     */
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
