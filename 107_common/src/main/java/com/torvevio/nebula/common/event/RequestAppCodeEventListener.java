/*
 * Contract for supplying the current app code and the default one.
 */
package com.torvevio.nebula.common.event;

/**
 * 获取app code事件监听，获取默认app code，可进行重写
 */
public interface RequestAppCodeEventListener {

  String onRequestAppCode();

  String onRequestDefaultAppCode();
}
