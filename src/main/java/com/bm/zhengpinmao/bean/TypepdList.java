/*
 * Serializable group of products under one type name, with long id and busId fields.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家里面的商品类型
 */
public class TypepdList implements Serializable {

	private static final long serialVersionUID = -4002624215254917700L;

	public String typeName;

	public long id;

	public long busId;

	public List<Product> pDlist;

}
