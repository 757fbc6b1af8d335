/*
 * Quartz job that clears the DMLUtil messages, fetches bill codes from DMLUtil and passes each one
 * to MainService.getFp, then clears the messages again. A static flag skips a trigger while an
 * earlier run in this JVM is still working.
 */
package invoice.job;

import invoice.service.MainService;
import invoice.util.DMLUtil;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 从开票流水获取发票号和代码
 */
public class GetFpJob implements Job{
	static boolean isRun=false;
	public void execute(JobExecutionContext context)throws JobExecutionException {
		try {
			// A trigger that fires during an active run returns at once instead of waiting.
			if(!isRun){
				try {
					isRun=true;
					execJobWorkImpl();
				} finally {
					// Reset in finally so a thrown exception does not block every later run.
					isRun=false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void execJobWorkImpl() throws Exception {
		//查询list号,循环指向MainService的getfp函数,获取发票号码
		DMLUtil.clearMsg();
		List<String> billCodes = DMLUtil.findBillCode();
		if(billCodes.size() != 0){
			for (int i = 0; i < billCodes.size(); i++) {
				String billCode = billCodes.get(i);
				MainService.getFp(billCode);
			}
		}
		DMLUtil.clearMsg();
	}
	
	public static void main(String[] args) throws InterruptedException {
		MainService.getFp("1046631");
	}
}
