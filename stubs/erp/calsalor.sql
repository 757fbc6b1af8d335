-- calsalor：远程处方在 ERP、云端、平台之间同步（CfService、DMLUtil），只含代码读写的列。
-- 三方是本程序的三个角色，共用这一个库；staffdoc（entid、staffid、staffname）、orgdoc、goodsdoc 见 galvoNor.sql。

-- 企业：useentid 为该企业在对端（ERP 药店）的企业编码；sysmaster = 'Y' 为 ERP 的总控企业
create table if not exists entdoc (entid varchar(20));
alter table entdoc add column if not exists useentid varchar(20);
alter table entdoc add column if not exists sysmaster char(1);

-- 云端收到的处方（原样的 json）
create table presCollect (
	entid varchar(20),
	createtime datetime,
	data nvarchar(max)
);

-- 处方同步时间（logtype '处方'、logcat '远程审方'）
create table if not exists syncdoclogs (logcat nvarchar(50));
alter table syncdoclogs add column if not exists logtype nvarchar(50);
alter table syncdoclogs add column if not exists lastmodifytime varchar(30);

-- 远程处方（收到的原单）：主单、明细；isdone 为是否已调剂
create table rmtpresmt (
	billno int,
	entid varchar(20),
	billcode varchar(50),
	ruleid varchar(50),
	dates varchar(20),
	ontime varchar(20),
	contactid varchar(50),
	contact nvarchar(50),
	idcard varchar(30),
	mobile varchar(30),
	gender varchar(10),
	hospital nvarchar(100),
	openphyid varchar(20),
	caozy varchar(20),
	orgid varchar(20),
	remark nvarchar(200),
	diagnose nvarchar(200),
	isdone char(1)
);
create table rmtpresdt (
	billno int,
	billsn int,
	entid varchar(20),
	billsort int,
	goodsid varchar(50),
	unit nvarchar(20),
	num decimal(18,4),
	dosesnum decimal(18,4),
	doctguide nvarchar(200),
	ispreg varchar(10),
	remark nvarchar(200),
	dosage nvarchar(200)
);

-- ERP 的处方（待调剂）：主单、明细
create table if not exists presmt (billno int);
alter table presmt add column if not exists entid varchar(20);
alter table presmt add column if not exists billcode varchar(50);
alter table presmt add column if not exists ruleid varchar(50);
alter table presmt add column if not exists dates varchar(20);
alter table presmt add column if not exists ontime varchar(20);
alter table presmt add column if not exists sysdates varchar(20);
alter table presmt add column if not exists contactid varchar(50);
alter table presmt add column if not exists contact nvarchar(50);
alter table presmt add column if not exists idcard varchar(30);
alter table presmt add column if not exists mobile varchar(30);
alter table presmt add column if not exists gender varchar(10);
alter table presmt add column if not exists hospital nvarchar(100);
alter table presmt add column if not exists openphy nvarchar(50);
alter table presmt add column if not exists caozy varchar(20);
alter table presmt add column if not exists deptid varchar(20);
alter table presmt add column if not exists orgid varchar(20);
alter table presmt add column if not exists remark nvarchar(200);
alter table presmt add column if not exists summaries nvarchar(100);
alter table presmt add column if not exists isend char(1);
alter table presmt add column if not exists isdone char(1);
alter table presmt add column if not exists billstate int;
alter table presmt add column if not exists auditphy varchar(20);
alter table presmt add column if not exists diagnose nvarchar(200);
create table if not exists presdt (billno int);
alter table presdt add column if not exists entid varchar(20);
alter table presdt add column if not exists billsn int;
alter table presdt add column if not exists billsort int;
alter table presdt add column if not exists goodsid varchar(50);
alter table presdt add column if not exists packid varchar(50);
alter table presdt add column if not exists unit nvarchar(20);
alter table presdt add column if not exists meas decimal(18,4);
alter table presdt add column if not exists basenum decimal(18,4);
alter table presdt add column if not exists num decimal(18,4);
alter table presdt add column if not exists remark nvarchar(200);
alter table presdt add column if not exists whorgid varchar(20);
alter table presdt add column if not exists dosesnum decimal(18,4);
alter table presdt add column if not exists doctguide nvarchar(200);
alter table presdt add column if not exists ispreg varchar(10);
alter table presdt add column if not exists rfbillno int;
alter table presdt add column if not exists rfbillsn int;
alter table presdt add column if not exists rfbillcode varchar(50);
alter table presdt add column if not exists rfruleid varchar(50);
alter table presdt add column if not exists dosage nvarchar(200);

-- 货品包装（isbase = 'Y' 为基本包装）、机构默认审方人、人员所属机构
create table if not exists pgprice (goodsid varchar(50));
alter table pgprice add column if not exists entid varchar(20);
alter table pgprice add column if not exists packid varchar(50);
alter table pgprice add column if not exists isbase char(1);
create table if not exists pharmOrg (orgid varchar(20));
alter table pharmOrg add column if not exists staffid varchar(20);
create table if not exists userorg (entid varchar(20));
alter table userorg add column if not exists staffid varchar(20);
alter table userorg add column if not exists orgid varchar(20);

-- ERP 各机构的实时库存（存储过程 erpDataSync 的 2、3 类数据取自这里）
create table if not exists goodsinv (entid varchar(20));
alter table goodsinv add column if not exists orgid varchar(20);
alter table goodsinv add column if not exists goodsid varchar(50);
alter table goodsinv add column if not exists qty decimal(18,4);

-- 平台收到的 ERP 机构、货品、实时库存
create table rmtorgdoc (
	entid varchar(20),
	orgid varchar(20),
	orgname nvarchar(100)
);
create table rmtgoodsdoc (
	entid varchar(20),
	orgid varchar(20),
	goodsid varchar(50),
	goodsname nvarchar(200)
);
create table rmtgoodsinv (
	entid varchar(20),
	orgid varchar(20),
	goodsid varchar(50),
	qty decimal(18,4)
);

-- 存储过程 erpDataSync(type)：1 机构，2 货品，3 实时库存，见 erp.Calsalor
create alias if not exists erpDataSync for 'erp.Calsalor.erpDataSync';
