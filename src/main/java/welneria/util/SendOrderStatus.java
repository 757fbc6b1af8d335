/*
 * Quartz job that calls SendInfo.SendOrderStatusJob each time its trigger fires.
 */
package welneria.util;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SendOrderStatus implements Job {
	public SendOrderStatus() {

	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			SendInfo.SendOrderStatusJob();
		} catch (Exception e) {
			// Caught exceptions are not wrapped in JobExecutionException, so the scheduler gets no
			// failure signal from this job.
			e.printStackTrace();
		}
	}
}
