-- bjsh：DMS/WMS 平台接口（DMSUtil）的 ERP 中间表，只含代码读写的列。
-- Req*Erp：待发往平台的数据，ISDONE N 待发 → 0 发送中 → Y 已发；GetAsnRst*：平台返回的收货结果。

-- 平台接口的令牌（o2ooauthdoc 为通用表名，可能与其他部分共用）
create table if not exists o2ooauthdoc (EntId varchar(20));
alter table o2ooauthdoc add column if not exists ECShopId varchar(50);
alter table o2ooauthdoc add column if not exists AccessToken varchar(500);
alter table o2ooauthdoc add column if not exists AccessTokenTime datetime;
alter table o2ooauthdoc add column if not exists RefreshToken varchar(500);
alter table o2ooauthdoc add column if not exists RefreshTokenTime datetime;
alter table o2ooauthdoc add column if not exists modifytime datetime;

-- 商品、客户、地址
create table ReqPubGoodsErp (
	PT_ERP_OWNER varchar(50), ERP_OWNERID varchar(50), ERPSPUID varchar(50), ERP_SPUCODE varchar(50), ERPGOODSID varchar(50),
	ERP_GOODS_CODE varchar(50), GOODSNAME nvarchar(200), GOODSSPEC nvarchar(100), FACTNAME nvarchar(200), PACKUNIT nvarchar(20), PACKNUM decimal(18,4),
	DRUGFORM nvarchar(50), ADDMEDCHECKFLAG varchar(10), OTCFLAG varchar(10), LOTFLAG varchar(10), BATCHFLAG varchar(10), COMEFLAG varchar(10), MANAGERANGE nvarchar(100),
	REQUIRED varchar(10), INFOMONITORTYPE varchar(10), DEPOSITFLAG varchar(10), MAINTAIN varchar(10), MAINGOODTYPE varchar(10), STOPFLAG varchar(10),
	DATA_S varchar(10), TH_INPTPK varchar(50), EXOL7 varchar(50), RESALEPRICE decimal(18,4), PRODAREA nvarchar(100), ERP_ISDRUG varchar(10), ERP_DRUGCLASS_CODE varchar(50),
	APPROVEDOCNO1 nvarchar(100), REGISTER1 nvarchar(100),
	ISDONE char(1) default 'N'
);
create table ReqPubClientsErp (
	PT_ERP_OWNER varchar(50), ERP_OWNERID varchar(50), ERP_CLIENTID varchar(50), ERP_CLIENTCODE varchar(50), CLIENT_TYPE varchar(10),
	CLIENT_NAME nvarchar(200), STOPFLAG varchar(10), DATA_S varchar(10), TH_INPTPK varchar(50),
	ISDONE char(1) default 'N'
);
create table ReqPubAddressErp (
	PT_ERP_OWNER varchar(50), ERP_OWNERID varchar(50), ERP_ADDRESSID varchar(50), ERP_ADDRESSCODE varchar(50), ADDERSS_DESC nvarchar(200),
	ERP_CLIENTID varchar(50), ERP_CLIENTCODE varchar(50), STOPFLAG varchar(10), DATA_S varchar(10), TH_INPTPK varchar(50),
	ISDONE char(1) default 'N'
);
-- 入库订单（汇总、明细，以 billno 关联；ISDONE 只在汇总表）
create table ReqScmAsnErpMt (
	billno int, PT_ERP_OWNER varchar(50), ERP_OWNERID varchar(50), ERP_WHSE_CODE varchar(50), ERP_GROUPNO varchar(50), ASN_TYPE varchar(10), VENDOR_CODE varchar(50),
	COMPANYSTYLE varchar(10), DTLLINES int, BILLCREATEDATE varchar(30), DATA_S varchar(10),
	ISDONE char(1) default 'N'
);
create table ReqScmAsnErpDt (
	billno int, STOCK_VENDOR_CODE varchar(50), ERP_BILLID varchar(50), ERP_BILLNO varchar(50), ERP_GOODSID varchar(50), ERP_GOODS_CODE varchar(50), QTY decimal(18,4), PACKUNIT nvarchar(20),
	PACKNUM decimal(18,4), OWNERCHG varchar(10), LOTFLAG varchar(10), BATCHFLAG varchar(10), COMEFLAG varchar(10), MAINGOODTYPE varchar(10), SPUFLAG varchar(10), TH_INPTPK varchar(50)
);
-- 批次状态变更、库存
create table ReqStopApplyErp (
	PT_ERP_OWNER varchar(50), ERP_OWNERID varchar(50), CREDATE varchar(30), CANCELTYPE varchar(10), JOBFLAG varchar(10), BILL_TYPE varchar(10),
	ERP_GROUPNO varchar(50), ERP_DTLID varchar(50), ERP_BILLID varchar(50), ERP_BILLNO varchar(50), DATA_S varchar(10), TH_INPTPK varchar(50),
	ISDONE char(1) default 'N'
);
create table ReqStockDataErp (
	PT_ERP_OWNER varchar(50), ERP_WHSE_CODE varchar(50), STOCK_VENDOR_CODE varchar(50), ERP_GOODS_CODE varchar(50), LOTNO varchar(50), WMS_LOTID varchar(50),
	WMS_BATCHID varchar(50), GOODSTATUS varchar(10), QTY decimal(18,4), STOCK_CREATEDATE varchar(30), STOCK_CREATEDAY varchar(30), DATA_S varchar(10), SYS_NAME varchar(50),
	ISDONE char(1) default 'N'
);
-- 出库订单（汇总、明细，以 billno 关联）
create table ReqScmPktErpMt (
	billno int, PT_ERP_OWNER varchar(50), ERP_OWNERID varchar(50), ERP_WHSE_CODE varchar(50), ERP_GROUPNO varchar(50), ERP_CLIENTSID varchar(50),
	ERP_CLIENTSCODE varchar(50), ERP_CLIENTSNAME nvarchar(200), ERP_ADDRESSID varchar(50), ERP_ADDRESSCODE varchar(50), ERP_ADDRESSNAME nvarchar(200),
	BILLCREATEDATE varchar(30), TRANCODE varchar(50), JOBTYPE varchar(10), DTLLINES int, data_s varchar(10),
	ISDONE char(1) default 'N'
);
create table ReqScmPktErpDt (
	billno int, ERP_BILLID varchar(50), ERP_BILLNO varchar(50), ERP_GOODSID varchar(50), ERP_GOODS_CODE varchar(50), WMS_BATCHID varchar(50), WMS_LOTID varchar(50),
	BATCHNO varchar(50), LOTNO varchar(50), QTY decimal(18,4), PRODATE varchar(30), ENDDATE varchar(30), GOODSTATUS varchar(10), QUANSTATUS varchar(10), PACKNUM decimal(18,4),
	PACKUNIT nvarchar(20), MAINGOODTYPE varchar(10), PRC decimal(18,4), OTCFLAG varchar(10), OWNERCHG varchar(10), DIRECTINOUTFLAG varchar(10), TH_INPTPK varchar(50)
);
-- 平台返回的收货结果（汇总以 LORDERID 查重，汇总、明细以 gzid 关联）
create table GetAsnRstErpMt (
	gzid varchar(32), LORDERID varchar(50), ERP_BILLNO varchar(50), ERP_WHSE_CODE varchar(50)
);
create table GetAsnRstErpDt (
	gzid varchar(32), ERP_BILLID varchar(50), ERP_GOODS_CODE varchar(50), LOTNO varchar(50), QTY decimal(18,4), PRODDATE varchar(30), ENDDATE varchar(30)
);
