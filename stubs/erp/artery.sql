-- Artery 平台替身用的表：流程实例
create table artery_workflow (
	billno varchar(50),
	billcode varchar(50),
	workflowid varchar(50),
	ruleid varchar(50),
	summary nvarchar(200),
	remark nvarchar(200)
);
