-- norbezo：HIS 货品、采购订单、出库单（service.MainService）

-- HIS 上传的货品、采购订单（按报文中与列同名的小写键写入）
create table HIS_GOODSDOC (
	his_goodscode varchar(50),
	his_goodsname nvarchar(200),
	his_goodsspec nvarchar(100),
	his_unit nvarchar(20),
	his_producer nvarchar(200)
);
create table HIS_PURORDER (
	his_billcode varchar(50),
	his_orderdate varchar(20),
	his_goodscode varchar(50),
	his_qty decimal(18,4),
	his_price decimal(18,4)
);
-- 给 HIS 下载的出库单：每行一条明细，billcode、dates、ontime 为单头，lastdatetime 为最后修改时间
create table HIS_SALEOUT (
	billcode varchar(50),
	dates varchar(20),
	ontime varchar(20),
	lastdatetime datetime,
	his_billcode varchar(50),
	goodscode varchar(50),
	goodsname nvarchar(200),
	batchno varchar(50),
	qty decimal(18,4)
);
