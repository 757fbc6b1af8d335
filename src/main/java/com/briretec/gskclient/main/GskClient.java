package com.briretec.gskclient.main;

import com.briretec.gskclient.util.BeanRouter;

/**
 * 药品追溯平台客户端
 * init 载入识别key的密码，call 按接口名经 BeanRouter 调用 interface.xml 中对应的业务类
 */
public class GskClient {

	private static GskClient instance = new GskClient();

	// 识别key密码
	private String ukeyPwd;

	public static GskClient getInstance() {
		return instance;
	}

	/**
	 * 初始化，载入识别key密码
	 */
	public void init(String ukeyPwd) {
		this.ukeyPwd = ukeyPwd;
	}

	public String getUkeyPwd() {
		return ukeyPwd;
	}

	/**
	 * 调用平台接口
	 * @param serviceName 接口名
	 * @param inParam 入参json
	 * @return 平台返回结果（json字符串再经一次json编码）
	 */
	public String call(String serviceName, String inParam) {
		return BeanRouter.execute(serviceName, inParam);
	}
}
