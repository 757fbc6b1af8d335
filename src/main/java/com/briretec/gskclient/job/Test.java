/*
 * A Quartz job that prints a marker on each trigger, then runs a body that prints another marker;
 * a static flag skips the body while a run is marked active.
 */
package com.briretec.gskclient.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class Test implements Job {

    static boolean isRun = false;

    public void execute(JobExecutionContext arg0) throws JobExecutionException {
        System.out.println("321");
        try {
            if (!isRun) {
                try {
                    isRun = true;
                    execJobWorkImpl();
                } finally {
                    // Reset in finally so a thrown exception does not block later runs.
                    isRun = false;
                }
            }

        } catch (Exception e) {
            // Only the message is printed, without a stack trace.
            System.out.println(e.getMessage());
        }

    }

    public void execJobWorkImpl() throws Exception {
        System.out.println("123");
    }

}
