-- garbeVia：单据接收接口（RentaVio.dataRec）

-- 各接入方（appid）的单据主表、明细表表名，存储过程 awy_testDbName(appid, 0) 取出
create table awy_app (
	appid varchar(50) primary key,
	mtdb varchar(50),
	dtdb varchar(50)
);
-- 接入方提交的单据（dataRec 按单据中与列同名的键写入）
create table awy_billmt (
	billcode varchar(50),
	billdate varchar(20),
	entid varchar(20),
	custname nvarchar(200),
	amount decimal(18,2)
);
create table awy_billdt (
	billcode varchar(50),
	goodscode varchar(50),
	goodsname nvarchar(200),
	qty decimal(18,4),
	price decimal(18,4)
);

-- 存储过程 awy_testDbName(appid, 类型)，见 erp.GarbeVia
create alias awy_testDbName for 'erp.GarbeVia.awy_testDbName';
