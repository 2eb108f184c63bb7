/*
 * Callback for creation, update and deletion of a personalization template, each receiving the
 * template itself.
 */
package com.torvevio.nebula.europa.sdk.event;

import com.torvevio.nebula.europa.sdk.vo.PersonalizationTemplateVo;

public interface PersonalizationTemplateEventListener {
	public void onCreate(PersonalizationTemplateVo current);
	
	public void onUpdate(PersonalizationTemplateVo current);
	
	public void onDelete(PersonalizationTemplateVo current);
}
