package calsavio.service;

/**
 * 同步会员服务
 */
public class Service {

}
