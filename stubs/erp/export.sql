-- export：天津药品采购平台（ZyTianjinExport）下载的资料与单据。
-- 表名出自代码；列名为平台 xml 中的元素名（SAXParseDocHandler 只写入表中有的列），这里取常用的几项。

-- 已下载文件的记录
create table tj_docList (
	tbname varchar(50),
	filename varchar(200)
);
-- 基础资料：药品、配送企业、医院、供应商（/MedBasicInfo、/EntBasicInfo、/HosBasicInfo、/SuppilerBasicInfo）
create table tj_BasMedInfo (
	SYSMEDICINEID varchar(50),
	SNID varchar(50),
	MEDICINENAME nvarchar(200),
	SPEC nvarchar(100),
	FACTORYNAME nvarchar(200)
);
create table tj_BasEntInfo (
	ENTENTERPRISESID varchar(50),
	ENTNAME nvarchar(200)
);
create table tj_BasHospitalInfo (
	HOSPITALID varchar(50),
	HOSPITALNAME nvarchar(200)
);
create table tj_SuppilerInfo (
	SUPPILERID varchar(50),
	SUPPILERNAME nvarchar(200)
);
-- 订单（/NewOrder）；ISSEND 为 ERP 一侧的回传标记
create table tj_Ord_Order (
	ORDORDERID varchar(50),
	ORDORDERNO varchar(50),
	HOSPITALID varchar(50),
	HOSPITALNAME nvarchar(200),
	ENTENTERPRISESID varchar(50),
	ENTNAME nvarchar(200),
	ISSEND char(1) default 'N'
);
create table tj_Ord_OrderDetail (
	ORDORDERDETAILID varchar(50),
	ORDORDERID varchar(50),
	SYSMEDICINEID varchar(50),
	SNID varchar(50),
	QUANTITY varchar(20)
);
-- 配送反馈（医院确认，/OrderConfirm）
create table tj_zxfkqr_hz (
	ORDORDERID varchar(50),
	ORDORDERNO varchar(50),
	HOSPITALID varchar(50),
	HOSPITALNAME nvarchar(200)
);
create table tj_zxfkqr_mx (
	ORDORDERDETAILID varchar(50),
	ORDORDERID varchar(50),
	SYSMEDICINEID varchar(50),
	QUANTITYCONFIRM varchar(20)
);
-- 配送单出库入库（/ShpOrderWareHouse）
create table tj_zxshdrk_hz (
	SHPORDERID varchar(50),
	SHPORDERNO varchar(50),
	HOSPITALID varchar(50),
	HOSPITALNAME nvarchar(200)
);
create table tj_zxshdrk_mx (
	SHPORDERDETAILID varchar(50),
	SHPORDERID varchar(50),
	SYSMEDICINEID varchar(50),
	QUANTITY varchar(20)
);
