/*
 * Builds service implementations by reflection. The typed wrappers limit the class argument to a
 * subtype of each service interface, and all of them share create(), which returns null instead of
 * throwing.
 */
package com.briretec.gskclient.factory;

import com.briretec.gskclient.service.AuthEntService;
import com.briretec.gskclient.service.BillInfoService;
import com.briretec.gskclient.service.DrugProductInfoService;
import com.briretec.gskclient.service.EntPartnerInfoService;

/**
 * 按实现类创建业务服务
 */
public class ServiceFactory {

	public static BillInfoService createBillInfoService(Class<? extends BillInfoService> clazz) {
		return create(clazz);
	}

	public static AuthEntService createAuthEntService(Class<? extends AuthEntService> clazz) {
		return create(clazz);
	}

	public static DrugProductInfoService createDrugProductInfoService(Class<? extends DrugProductInfoService> clazz) {
		return create(clazz);
	}

	public static EntPartnerInfoService createEntPartnerInfoService(Class<? extends EntPartnerInfoService> clazz) {
		return create(clazz);
	}

	/**
	 * Needs an accessible no-argument constructor. Any reflective failure, including an exception
	 * thrown inside the constructor, is printed and turns into null, so callers must check the
	 * result.
	 */
	private static <T> T create(Class<T> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
