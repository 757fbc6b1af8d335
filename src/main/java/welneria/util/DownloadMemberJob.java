/*
 * Quartz job that calls SendInfo.downloadMemberDoc on each trigger and prints any exception's
 * stack trace rather than passing it to the scheduler.
 */
package welneria.util;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DownloadMemberJob implements Job {
	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		try{
			SendInfo.downloadMemberDoc();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
