/*
 * Quartz job that runs three KytService calls in order on each trigger, and does nothing when an
 * earlier run is still marked as running.
 */
package kyt.job;

import com.taobao.api.ApiException;

import kyt.service.KytService;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class UploadBill implements Job {
	/**
	 * Static, so every job instance shares one flag.
	 */
	static boolean isRun = false;
	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			if (!isRun) {
				try {
					isRun=true;
					execJobWorkImpl();
				} finally {
					// The finally block clears the flag even if the work throws, so later triggers
					// can still run.
					isRun=false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void execJobWorkImpl() {
		try {
			KytService.getXml();
			KytService.queryCodeRelation();
			KytService.queryListParts();
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}
}
