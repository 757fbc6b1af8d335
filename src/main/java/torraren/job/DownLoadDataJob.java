/*
 * Quartz job that downloads data through GetdataService, resuming from progress stored under jyqy
 * or starting at page 1 with size 1 when none exists. A static flag skips a run while one is in
 * progress, and failures are printed and rethrown as JobExecutionException.
 */
package torraren.job;

import torraren.service.GetdataService;
import torraren.util.DMLUtil;

import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DownLoadDataJob implements Job {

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
			e.printStackTrace();
			throw new JobExecutionException(e);
		}
	}

	public void execJobWorkImpl() throws Exception {
		System.out.println("开始下载药品信息");
		JSONObject jkypParam = DMLUtil.findProgress("jyqy");
		if (jkypParam == null) {
			jkypParam = new JSONObject();
			jkypParam.put("curpage", "1");
			jkypParam.put("cursize", "1");
			GetdataService.getJYQY(jkypParam);
		} else {
			GetdataService.getJYQY(jkypParam);
		}
	}
}
