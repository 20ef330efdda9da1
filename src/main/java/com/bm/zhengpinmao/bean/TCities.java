/*
 * Wraps a list of TCity entries in the leverArea field.
 */
package com.bm.zhengpinmao.bean;

import java.util.List;

public class TCities {

	public List<TCity> leverArea;

}
