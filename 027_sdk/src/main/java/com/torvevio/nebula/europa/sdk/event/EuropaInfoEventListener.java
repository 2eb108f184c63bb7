/*
 * Callback for four lifecycle changes of a Europa definition, each receiving the affected
 * EuropaInfoVo.
 */
package com.torvevio.nebula.europa.sdk.event;

import com.torvevio.nebula.europa.sdk.vo.EuropaInfoVo;

public interface EuropaInfoEventListener {
	public void onCreate(EuropaInfoVo europaInfoVo);
	
	public void onUpdate(EuropaInfoVo europaInfoVo);
	
	public void onDisable(EuropaInfoVo europaInfoVo);
	
	public void onEnable(EuropaInfoVo europaInfoVo);
}
