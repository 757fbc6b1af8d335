-- ddjc：集采平台（SyncSkuDetailsService 的 recOrder、queryAnnex，job.SyncSkuJob、OrderStatusJob、OrdersJob），只含代码及存储过程读写的列

-- 集采平台发来的订单（recOrder 按请求中与列同名的键写入），由存储过程 ddjc_interface(...,'order') 取走
create table if not exists tmp_orderMt (Order_code varchar(50));
alter table tmp_orderMt add column if not exists Bus_code varchar(50);
alter table tmp_orderMt add column if not exists Order_date varchar(20);
alter table tmp_orderMt add column if not exists Order_contact nvarchar(50);
alter table tmp_orderMt add column if not exists Order_address nvarchar(200);
alter table tmp_orderMt add column if not exists Order_tel varchar(30);
alter table tmp_orderMt add column if not exists Order_amt decimal(18,2);
create table if not exists tmp_orderDt (Order_code varchar(50));
alter table tmp_orderDt add column if not exists Order_sn varchar(20);
alter table tmp_orderDt add column if not exists O_goodsid varchar(50);
alter table tmp_orderDt add column if not exists skGoodsCode varchar(50);
alter table tmp_orderDt add column if not exists jdeCodel varchar(50);
alter table tmp_orderDt add column if not exists O_num decimal(18,4);
alter table tmp_orderDt add column if not exists O_taxprice decimal(18,4);
alter table tmp_orderDt add column if not exists O_taxamount decimal(18,2);
alter table tmp_orderDt add column if not exists O_rate decimal(18,4);

-- ERP 中的集采订单：status 为当前状态，syncStatus 为最后同步给平台的状态
create table ddjc_order (
	Order_code varchar(50) primary key,
	Bus_code varchar(50),
	Order_date varchar(20),
	Order_contact nvarchar(50),
	Order_address nvarchar(200),
	Order_tel varchar(30),
	Order_amt decimal(18,2),
	status nvarchar(20),
	syncStatus nvarchar(20)
);
create table ddjc_orderitem (
	Order_code varchar(50),
	Order_sn varchar(20),
	O_goodsid varchar(50),
	skGoodsCode varchar(50),
	jdeCodel varchar(50),
	O_num decimal(18,4),
	O_taxprice decimal(18,4),
	O_taxamount decimal(18,2),
	O_rate decimal(18,4)
);
-- 订单的出库单（syncFlag 1 为已同步给平台）、出库明细、运输信息
create table ddjc_outmt (
	billnumber varchar(50) primary key,
	Order_code varchar(50),
	billdate varchar(20),
	syncFlag int default 0
);
create table ddjc_outdt (
	billnumber varchar(50),
	skGoodsCode varchar(50),
	batchno varchar(50),
	num decimal(18,4)
);
create table ddjc_trare (
	billnumber varchar(50),
	company nvarchar(100),
	waybill varchar(50),
	trareTime varchar(20)
);
-- 要同步给平台的货品（syncFlag 1 为已同步）
create table ddjc_goods (
	skGoodsCode varchar(50) primary key,
	goodsName nvarchar(200),
	spec nvarchar(100),
	producer nvarchar(200),
	price decimal(18,4),
	syncFlag int default 0
);
-- 货品的资质（GSPnum）及其附件（GSPfj）
create table ddjc_gsp (
	skGoodsCode varchar(50) primary key,
	goodsName nvarchar(200),
	approvalNo nvarchar(100),
	licenceNo nvarchar(100)
);
create table ddjc_gspfj (
	skGoodsCode varchar(50),
	billType nvarchar(50),
	fileUrl varchar(500)
);

-- 存储过程 ddjc_interface(货品编码, 单号, 动作)，见 erp.Ddjc
create alias ddjc_interface for 'erp.Ddjc.ddjc_interface';
