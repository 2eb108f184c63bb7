/*
 * Holds the envelope returned for a request: a timestamp, the payload, a ResponseCode, a success
 * flag, and error and display messages. The four-argument constructor derives success from the
 * code and picks errorMsg from the thrown error, unwrapping reflective invocation failures. After
 * that, each setter changes its own field without updating the others.
 */
package com.torvevio.nebula.gateway.websocket.server.controller.model;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.hibernate.JDBCException;

public class ResponseModel {

    /**
     * 时间戳
     */
    private Long timestamp;

    /**
     * 请求返回的数据
     */
    private Object data;

    /**
     * 请求编码
     */
    private ResponseCode responseCode = ResponseCode.E0;

    /**
     * 是否成功
     */
    private Boolean success = true;

    /**
     * 错误消息
     */
    private String errorMsg;

    /**
     *用于显示的消息
     */
    private String message;

    public ResponseModel() {
    }

    /**
     * success is true only when the code is exactly E0. When an error is given, errorMsg comes
     * from it; with no error, a failed code supplies its own description, and a successful one
     * leaves errorMsg null.
     */
    public ResponseModel(Long timestamp, Object data, ResponseCode responseCode, Throwable error) {
        this.timestamp = timestamp;
        this.data = data;
        this.responseCode = responseCode;
        if (this.responseCode == ResponseCode.E0) {
            this.success = true;
        } else {
            this.success = false;
        }
        // Database exceptions get a fixed message naming the exception class instead of the
        // driver's own text.
        if (error != null) {
            if(error instanceof SQLException) {
                errorMsg = "数据持久层执行出现错误（SQLException），最可能的情况是传入了未被考虑到的参数或者数据层执行语句构造错误，请联系管理员！！";
            } else if(error instanceof JDBCException) {
                errorMsg = "数据持久层执行出现错误（JDBCException），最可能的情况是传入了未被考虑到的参数或者数据层执行语句构造错误，请联系管理员！！";
            } else if(error instanceof InvocationTargetException) {
                // Reflection wraps the thrown exception, so the cause's message is used; the
                // wrapper's message is only a fallback when no cause is present.
                InvocationTargetException souce = (InvocationTargetException) error;
                Throwable target = souce.getTargetException();
                if(target != null) {
                    errorMsg = target.getMessage();
                } else {
                    errorMsg = error.getMessage();
                }
            } else {
                errorMsg = error.getMessage();
            }
        } else if(!success) {
            errorMsg = this.responseCode.getDesc();
        }
    }

    /**
     * @description Success才会返回Data数据
     * @return java.lang.Object
     */
    public Object getSuccessDataOrElse(Object def) {
        // A null success counts as failure, so def is returned.
        if (this.success != null && this.success) return this.data;
        return def;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setResponseCode(ResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
