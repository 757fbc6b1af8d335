/*
 * Quartz job that calls SendInfo.SendItemStockJob each time its trigger fires.
 */
package welneria.util;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SendItemStock implements Job {
	/**
	 * Quartz's default job factory builds a new instance for each run through this no-argument
	 * constructor.
	 */
	public SendItemStock() {

	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			SendInfo.SendItemStockJob();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
