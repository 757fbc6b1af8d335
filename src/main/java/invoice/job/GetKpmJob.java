/*
 * Quartz job that calls MainService.getKpm on each trigger, skipping it while the static isRun
 * flag shows an earlier run is active, and printing any exception instead of rethrowing it.
 */
package invoice.job;

import invoice.service.MainService;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 定时获取开票码
 */
public class GetKpmJob implements Job{
	static boolean isRun=false;
	@Override
	public void execute(JobExecutionContext context)throws JobExecutionException {
		try {
			if(!isRun){
				try {
					isRun=true;
					execJobWorkImpl();
				} finally {
					isRun=false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void execJobWorkImpl() throws Exception {
		//调用查询当前开票码的api
		System.out.println("获取开票码");
		MainService.getKpm();
	}
}
