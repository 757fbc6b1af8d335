/*
 * Builds Quartz schedulers and registers cron-triggered jobs on them, using the JobDetail and
 * CronTrigger constructor API. autoJob takes a job name and group, a job class, a trigger name and
 * group, and a cron expression. It then schedules the job, prints the job key with its first fire
 * time and expression, and starts the scheduler. main does the same for TestJob with a fixed
 * expression.
 */
package com.briretec.gskclient.job;

import torraren.job.TestJob;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public class JobDown {
    /**
     * Standalone entry point. The expression "* * * * * ? *" fires TestJob every second.
     */
    public static void main(String[] args) throws SchedulerException, ParseException {
        // 创建调度器
        SchedulerFactory sf = new StdSchedulerFactory();
        Scheduler sd = sf.getScheduler();
        // 创建任务
        JobDetail jd = new JobDetail("job1", "jobGroup1", TestJob.class);
        // 创建触发器
        CronTrigger trigger = new CronTrigger("trigger1", "triggerGroup1");
        // 设置时间表达式
        trigger.setCronExpression("* * * * * ? *");
        // 注册触发器等
        Date date = sd.scheduleJob(jd, trigger);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(jd.getKey() + "已被安排执行于:" + sdf.format(date) + ",并且按如下规则重复执行" + trigger.getCronExpression());
        sd.start();
    }

    /**
     * Each call creates a new StdSchedulerFactory. Its getScheduler returns the scheduler already
     * registered under the configured name, so repeated calls from InitAutoJob add their jobs to
     * that same scheduler. Duplicate job or trigger names within a group make scheduleJob throw
     * SchedulerException.
     */
    public static void autoJob(String jobName, String jobGroup, Class<?> clazz, String triggerName, String triggerGroup, String expre) {
        try {
            // 创建工厂
            SchedulerFactory schedulerFactory = new StdSchedulerFactory();
            // 创建调度器
            Scheduler scheduler = schedulerFactory.getScheduler();
            // 创建任务
            JobDetail jobDetail = new JobDetail(jobName, jobGroup, clazz);
            // 创建触发器
            CronTrigger trigger = new CronTrigger(triggerName, triggerGroup);
            // 设置时间表达式
            trigger.setCronExpression(expre);
            // 注册触发器等
            Date date = scheduler.scheduleJob(jobDetail, trigger);
            // scheduleJob returns the trigger's first fire time, which is formatted here only for
            // the log line.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            System.out.println(jobDetail.getKey() + "已被安排执行于:" + sdf.format(date) + ",并且按如下规则重复执行" + trigger.getCronExpression());
            scheduler.start();
        } catch (SchedulerException e) {
            // A failure is only printed and autoJob returns normally, so the caller cannot tell
            // whether the job was scheduled.
            e.printStackTrace();
        } catch (ParseException e) {
            // A ParseException comes from setCronExpression, before scheduleJob, so a bad
            // expression means the job is never scheduled.
            e.printStackTrace();
        }
    }

}
