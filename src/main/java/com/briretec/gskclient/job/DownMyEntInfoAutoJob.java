/*
 * Quartz job that downloads the partner unit list by calling
 * ServiceUtil.queryMyEntPartnerListService. It skips a run while an earlier one is still marked as
 * running.
 */
package com.briretec.gskclient.job;

import com.briretec.gskclient.util.ServiceUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DownMyEntInfoAutoJob implements Job {

    /**
     * Static, so every job instance Quartz creates shares it.
     */
    static boolean isRun = false;

    public void execute(JobExecutionContext arg0) throws JobExecutionException {
        try {
            if (!isRun) {
                try {
                    isRun = true;
                    execJobWorkImpl();
                } finally {
                    isRun = false;
                }
            }

        } catch (Exception e) {
            // Failures are only printed and are never rethrown as JobExecutionException.
            System.out.println(e.getMessage());
        }

    }

    public void execJobWorkImpl() throws Exception {
        System.out.println("下载往来单位计划任务");
        ServiceUtil.queryMyEntPartnerListService();
    }

}
