/*
 * Defines the service result codes, each pairing a numeric return code with a Chinese message. The
 * only success code is 1000, named SERVICESUCCESS; codes 1010 to 1403 are named SERVICE_ and 1500
 * to 1501 VALIDATE_. Callers read both values through the getters.
 */
package com.briretec.gskclient.util;

public enum ResultType {
    
    SERVICESUCCESS(1000,"调用成功"),
    SERVICE_1010(1010,"委托企业无授权，请求不允许"),
    SERVICE_1011(1011,"每页记录数超过限制"),
    SERVICE_1012(1012,"查询时间段不能超过一个月"),
    SERVICE_1013(1013,"关键字段不允许为空"),


    SERVICE_1101(1101,"监管码格式有误"),
    SERVICE_1102(1102,"您无权查此监管码"),

    //发货相关错误代码

    SERVICE_1103(1103,"上传文件格式不符"),
    SERVICE_1104(1104,"上传文件失败"),
    SERVICE_1105(1105,"开发商id错误"),
    //数字证书、文件证书接口错误代码
    SERVICE_1201(1201,"数字证书对应的企业没有找到"),
    SERVICE_1202(1202,"文件证书未启用"),
    SERVICE_1203(1203,"数字证书未启用"),
    SERVICE_1204(1204,"文件证书无效"),
    SERVICE_1205(1205,"数字证书无效"),
    SERVICE_1206(1206,"数字证书已过期"),
    SERVICE_1207(1207,"文件证书已过期"),
    SERVICE_1208(1208,"文件证书对应的开发商没有找到"),
    SERVICE_1209(1209,"数字证书未激活"),
    SERVICE_1210(1210,"文件证书未激活"),
    SERVICE_1211(1211,"数字证书已激，不能再次激活"),
    SERVICE_1212(1212,"文件证书已激活，不能再次激活"),
    SERVICE_1215(1215,"文件证书已被禁用"),

    //令牌相关错误代码

    SERVICE_1301(1301,"令牌没有生成"),
    SERVICE_1302(1302,"令牌超时"),

    SERVICE_1401(1401,"C接口中系统错误"),
    SERVICE_1403(1403,"IP不存在，或者端口错误"),

    VALIDATE_1500(1500,"正确输入参数格式"),
    VALIDATE_1501(1501,"错误输入参数格式");

    private int retCode;    //错误码
    private String message;

	public int getRetCode() {
		return retCode;
	}
	/**
	 * Each constant is a single shared instance, so setting a new code here changes it for every
	 * user of that constant.
	 */
	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
    
    /**
     * Runs once per constant when the enum is initialized, storing the pair given in its
     * declaration.
     */
    ResultType(int retCode,String message){
       this.retCode = retCode;
       this.message = message;
    }
}
