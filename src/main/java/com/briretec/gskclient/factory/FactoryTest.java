/*
 * Prints whatever ServiceFactory.createBillInfoService returns for the BillInfoServiceImpl class.
 */
package com.briretec.gskclient.factory;

import com.briretec.gskclient.service.impl.BillInfoServiceImpl;

public class FactoryTest {
    public static void main(String[] args) {
        System.out.println(ServiceFactory.createBillInfoService(BillInfoServiceImpl.class));
    }
}
