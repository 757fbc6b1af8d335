package com.artery.form.serverscript;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import com.artery.db.DBUtil;
import com.artery.db.Database;
import com.artery.form.saver.FormData;

/**
 * Artery 服务端脚本工具的替身（stand-in）：启动流程即在表 artery_workflow 中登记一个流程实例。
 */
public class FormUtilFacade {

	private Database dbc;

	public FormUtilFacade(Database dbc, HttpServletRequest request, Object form, FormData data) {
		this.dbc = dbc;
	}

	public void startWorkflow(String billno, String billcode, String workflowid, String saveButton, String ruleid,
			String summary, String remark) throws SQLException {
		DBUtil.update(dbc, "insert into artery_workflow(billno,billcode,workflowid,ruleid,summary,remark) values(?,?,?,?,?,?)",
				billno, billcode, workflowid, ruleid, summary, remark);
	}
}
