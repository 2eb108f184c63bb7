/*
 * ResponseModel carries the outcome of handling a request: a timestamp, the result data, a
 * response code, a success flag and an error message. The four-argument constructor derives the
 * success flag from the code and chooses errorMsg from the thrown error, or from the code's
 * description when no error is given. Each setter changes only its own field, so setting
 * responseCode later does not recompute success or errorMsg. getSuccessDataOrElse reads the flag
 * to choose between data and a fallback.
 */
package com.torvevio.nebula.common.controller.model;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.hibernate.JDBCException;

public class ResponseModel<T> {

	/**
	 * 系统给出返回的时间戳，可用于请求侧的校验处理
	 */
	private Long timestamp;
	/**
	 * 系统针对请求处理的处理结果返回对象
	 */
	private T data;
	/**
	 * 系统针对请求处理的响应代码。默认提供了{@value com.torvevio.nebula.common.controller.model.ResponseCode.E0}
	 * 表示业务处理正常完成，可以通过{@link ResponseCode}中的常量值进行判断调用是否成功
	 */
	private ResponseCode responseCode = ResponseCode.E0;
	/**
	 * 判断执行结果的成功与失败
	 */
	private Boolean success = true;
	/**
	 * 系统针对请求处理的错误信息。如果没有错误，该属性的值为空
	 */
	private String errorMsg;

	private String message;

	public ResponseModel() {
	}

	/**
	 * 创建响应数据
	 * 
	 * @param timestamp    时间戳，可用于请求侧的校验处理
	 * @param data         系统针对请求处理的处理结果返回对象
	 * @param responseCode 系统针对请求处理的响应代码。默认提供了{@value com.torvevio.nebula.common.controller.model.ResponseCode#E0}
	 *                     表示业务处理正常完成，可以通过{@link com.torvevio.nebula.common.controller.model.ResponseCode}中的常量值进行判断调用是否成功
	 * @param error        系统针对请求处理的错误信息。如果没有错误，该属性的值为空
	 */
	public ResponseModel(Long timestamp, T data, ResponseCode responseCode, Throwable error) {
		this.timestamp = timestamp;
		this.data = data;
		this.responseCode = responseCode;
		// Success is true only for E0, so any other code, including null, marks the response as
		// failed.
		if (this.responseCode == ResponseCode.E0) {
			this.success = true;
		} else {
			this.success = false;
		}
		if (error != null) {
			// SQL and JDBC failures get a fixed persistence-layer message instead of the
			// exception's own text.
			if (error instanceof SQLException) {
				this.errorMsg = "数据持久层执行出现错误（SQLException），最可能的情况是传入了未被考虑到的参数或者数据层执行语句构造错误，请联系管理员！！";
			} else if (error instanceof JDBCException) {
				this.errorMsg = "数据持久层执行出现错误（JDBCException），最可能的情况是传入了未被考虑到的参数或者数据层执行语句构造错误，请联系管理员！！";
			} else if (error instanceof InvocationTargetException) {
				// For reflective calls the wrapped target's message is used, and the wrapper's own
				// message is used only when no target is set.
				InvocationTargetException souce = (InvocationTargetException) error;
				Throwable target = souce.getTargetException();
				if (target != null) {
					this.errorMsg = target.getMessage();
				} else {
					this.errorMsg = error.getMessage();
				}
			} else {
				this.errorMsg = error.getMessage();
			}
		} else {
			// With no error, a failed code's description becomes errorMsg, and a successful
			// response leaves errorMsg null.
			if (!this.success) {
				this.errorMsg = this.responseCode.getDesc();
			}
		}
	}

	/**
	 * 如果success的值为true，那么返回data，否则返回def的值
	 * 
	 * @param def
	 * @return
	 */
	public T getSuccessDataOrElse(T def) {
		// A null flag, which setSuccess(null) can produce, counts as failure, so def is returned.
		if (this.success != null && this.success) {
			return this.data;
		}
		return def;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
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
