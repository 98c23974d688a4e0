/*
 * Callback with a plain form and an action-plus-parameter-map form.
 */
package com.game.piano.tool;

import java.util.Map;

public interface MyCallBack {
	public void execute();
	public void execute(String action, Map<String, Object> parameter);
}
