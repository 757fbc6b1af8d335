/*
 * Servlet context listener that starts the client's scheduled work when the web application
 * starts. The static block runs once at class load, before contextInitialized. It reads the key
 * from CTools and passes it to GskClient's init. contextInitialized then registers four cron jobs
 * through JobDown.autoJob: drug download, partner unit download, bill upload and special bill
 * upload. Each job has its own job and trigger names, and its cron expression comes from CTools.
 */
package com.briretec.gskclient.job;

import com.briretec.gskclient.main.GskClient;
import com.briretec.gskclient.util.CTools;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/*
 * 初始化
 */
public class InitAutoJob implements ServletContextListener {

    // 加载识别key
    static {
        String key = CTools.getsUkeyPwd();
        GskClient.getInstance().init(key);
    }

    public void contextDestroyed(ServletContextEvent arg0) {
    }

    // 启动做的方法
    public void contextInitialized(ServletContextEvent arg0) {
        System.out.println("执行计划任务");

        // 下载药品计划
        JobDown.autoJob("dwonDrug", "downDrugGroup", DownDrugInfoAutoJob.class, "dwonDrugTrigger", "dwonDrugTriggerGroup",
            CTools.getDrugJobTime());

        // 下载往来单位计划
        JobDown.autoJob("downEnt", "downEntGroup", DownMyEntInfoAutoJob.class, "downEnttrigger", "downEnttriggerGroup",
            CTools.getEntJobTime());

        // 上报流向
        JobDown.autoJob("uploadBill", "uploadBillGroup", UploadBillAutoJob.class, "uploadBillTrigger", "uploadBillTriggerGroup",
            CTools.getBillJobTime());

        // 上报特殊流向
        JobDown.autoJob("uploadSpecBill", "uploadSpecBillGroup", UploadSpecBillAutoJob.class, "uploadSpecBillTrigger",
            "uploadSpecBillTriggerGroup", CTools.getSpecBillJobTime());
    }
}
