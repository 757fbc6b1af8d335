/*
 * Quartz job that prints a test line when fired; a static flag shared by all instances skips the
 * work while a run is marked in progress.
 */
package torraren.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TestJob  implements Job {
	
	static boolean isRun = false;
	
	public void execute(JobExecutionContext arg0)
			throws JobExecutionException{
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
		}
	}


	public void execJobWorkImpl() throws Exception {
		System.out.println("测试计划任务");
	}
}
