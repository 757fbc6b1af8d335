/*
 * Runs a Quartz job that syncs order logistics through SyncSkuDetailsService, skipping a firing
 * while a static flag shared by every instance shows an earlier run still active.
 */
package ddjc.job;

import ddjc.service.SyncSkuDetailsService;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class OrdersJob implements Job {

    static boolean isRun=false;

	public void execute(JobExecutionContext context) throws JobExecutionException {  
		try {
    		if(!isRun){
    		    try{
    		    	//更新运行标志,简单的防重功能
    		    	isRun = true;
    		    	//调用实际业务逻辑代码
    		    	execJobWorkImpl();
    		    }finally{
    		    	// Reset in finally so that a failing sync cannot leave the flag set and block
    		    	// all later firings.
    		    	isRun = false;
    		    }
    		}
    	}catch(Exception e){
    		//忽略异常
    	}
	}

    public void execJobWorkImpl() throws Exception{
        SyncSkuDetailsService.syncOrderLogistics();
    }
}
