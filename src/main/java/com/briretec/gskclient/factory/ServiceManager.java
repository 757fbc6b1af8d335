/*
 * Lazily builds each of four services once through ServiceFactory and hands out the cached
 * instance from static getters. Each getter does a cheap unlocked null check first, then locks on
 * the ServiceManager class and checks again before creating the service. All four getters share
 * that one class lock, so first-time creation of one service briefly blocks first-time creation of
 * the others. After creation, calls return the cached field without locking.
 */
package com.briretec.gskclient.factory;

import com.briretec.gskclient.service.AuthEntService;
import com.briretec.gskclient.service.BillInfoService;
import com.briretec.gskclient.service.DrugProductInfoService;
import com.briretec.gskclient.service.EntPartnerInfoService;
import com.briretec.gskclient.service.impl.AuthEntServiceImpl;
import com.briretec.gskclient.service.impl.BillInfoServiceImpl;
import com.briretec.gskclient.service.impl.DrugProductInfoServiceImpl;
import com.briretec.gskclient.service.impl.EntPartnerInfoServiceImpl;

public class ServiceManager {
    /**
     * A null field means the service is not yet created. If a ServiceFactory creator returns null,
     * the field stays null and the next call tries again.
     */
    private static BillInfoService billInfoService = null;
    private static AuthEntService authEntService = null;
    private static DrugProductInfoService drugProductInfoService = null;
    private static EntPartnerInfoService entPartnerInfoService = null;

    public static BillInfoService getBillInfoService() {
        if (billInfoService == null) {
            synchronized (ServiceManager.class) {
                // The second check inside the lock is needed because another thread may have
                // created the service while this one waited for the lock. Without it, each waiting
                // thread would build its own instance.
                if (null == billInfoService) {
                    billInfoService = ServiceFactory.createBillInfoService(BillInfoServiceImpl.class);
                }
            }
        }

        return billInfoService;
    }

    public static AuthEntService getAuthEntService() {
        if (authEntService == null) {
            synchronized (ServiceManager.class) {
                if (null == authEntService) {
                    authEntService = ServiceFactory.createAuthEntService(AuthEntServiceImpl.class);
                }
            }
        }

        return authEntService;
    }

    public static DrugProductInfoService getDrugProductInfoService() {
        if (drugProductInfoService == null) {
            synchronized (ServiceManager.class) {
                if (null == drugProductInfoService) {
                    drugProductInfoService = ServiceFactory.createDrugProductInfoService(DrugProductInfoServiceImpl.class);
                }
            }
        }

        return drugProductInfoService;
    }

    public static EntPartnerInfoService getEntPartnerInfoService() {
        if (entPartnerInfoService == null) {
            synchronized (ServiceManager.class) {
                if (null == entPartnerInfoService) {
                    entPartnerInfoService = ServiceFactory.createEntPartnerInfoService(EntPartnerInfoServiceImpl.class);
                }
            }
        }

        return entPartnerInfoService;
    }

}
