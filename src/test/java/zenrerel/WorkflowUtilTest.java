/*
 * Runs the WorkflowUtil.startWorkflow service for bill WF-001, then checks that artery_workflow
 * holds that bill's billcode, Workflowid, ruleid, summary and remark, joined by '|'.
 */
package zenrerel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import support.Program;

class WorkflowUtilTest {

	@Test
	void aWorkflowIsStartedForTheBill() throws Exception {
		Program.service("WorkflowUtil.startWorkflow", "{\"billno\":\"WF-001\",\"billcode\":\"CGDD\",\"Workflowid\":\"WF9\","
				+ "\"SaveButton\":\"save\",\"ruleid\":\"R1\",\"summary\":\"采购订单\",\"remark\":\"加急\"}");
		assertEquals("CGDD|WF9|R1|采购订单|加急",
				Program.value("select billcode||'|'||workflowid||'|'||ruleid||'|'||summary||'|'||remark from artery_workflow where billno='WF-001'"));
	}
}
