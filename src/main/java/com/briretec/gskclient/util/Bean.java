package com.briretec.gskclient.util;

/**
 * interface.xml 中一个接口对应的业务类实例及方法
 */
public class Bean {

	private String id;
	private Object object;
	private String methodName;

	public void setId(String id) {
		this.id = id;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * The instance is kept by reference, so it is shared with whoever set it.
	 */
	public void setObject(Object object) {
		this.object = object;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
