/*
 * Callback interface; implementers receive an int view type from the caller.
 */
package com.bm.zhengpinmao.interfaces;

public interface ICallListener {

	public void loadTitleLayout(int viewType);
	
}
