/*
 * Quartz job that calls SendInfo.Send each time its trigger fires.
 */
package welneria.util;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SendInfoJob implements Job{
	public SendInfoJob() {

	}

	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			SendInfo.Send();
		} catch (Exception e) {
			// Exceptions are only printed, never rethrown, so Quartz sees every run finish
			// normally.
			e.printStackTrace();
		}
	}
}
