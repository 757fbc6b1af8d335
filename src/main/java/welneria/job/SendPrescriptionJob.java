package welneria.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import welneria.action.MainAction;

public class SendPrescriptionJob implements Job {

	static boolean isRun = false;

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			if (!isRun) {
				try {
					isRun = true;
					execJobWorkImpl();

				} finally {
					isRun = false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void execJobWorkImpl() throws Exception {
		System.out.println("发送会员");
		MainAction.sendPrescription();
	}

}
