-- torraren：从原药监局数据查询网站下载的药品、企业数据（DownLoadDataJob、Data、GetdataService）
-- 下载的表按网站详情页各栏的顺序逐列插入，其后为所在页 curpage、页内序号 cursize、下载日期 downDate

-- 下载进度（每种数据一行）与出错记录；infoType/类别为 scqy 生产企业、jyqy 经营企业、gcyp 国产药品、jkyp 进口药品
create table pageitem (
	infoType varchar(20),
	curpage varchar(10),
	cursize varchar(10)
);
create table dataerr (
	dataType varchar(20),
	curpage varchar(10),
	cursize varchar(10),
	errorInfo nvarchar(2000)
);

-- 药品生产企业（tableId=34），与 beltalio 同表（见 beltalio.sql）
create table if not exists drugproductent (entCode varchar(50) primary key);
alter table drugproductent add column if not exists copCode varchar(50);
alter table drugproductent add column if not exists typeCode varchar(50);
alter table drugproductent add column if not exists province_Name varchar(50);
alter table drugproductent add column if not exists entName nvarchar(200);
alter table drugproductent add column if not exists legalRep nvarchar(50);
alter table drugproductent add column if not exists entRes nvarchar(50);
alter table drugproductent add column if not exists QADirName nvarchar(50);
alter table drugproductent add column if not exists registerAddress nvarchar(200);
alter table drugproductent add column if not exists productAddress nvarchar(500);
alter table drugproductent add column if not exists productScope nvarchar(2000);
alter table drugproductent add column if not exists OrgCertDate varchar(20);
alter table drugproductent add column if not exists ValDate varchar(20);
alter table drugproductent add column if not exists Authority nvarchar(100);
alter table drugproductent add column if not exists AuthPeo nvarchar(50);
alter table drugproductent add column if not exists regulator nvarchar(100);
alter table drugproductent add column if not exists supervisor nvarchar(50);
alter table drugproductent add column if not exists supportPhone varchar(50);
alter table drugproductent add column if not exists curpage varchar(10);
alter table drugproductent add column if not exists cursize varchar(10);
alter table drugproductent add column if not exists downDate varchar(20);

-- 药品经营企业（tableId=41），与 beltalio 同表
create table if not exists DrugOperate (yingYzz varchar(50) primary key);
alter table DrugOperate add column if not exists entName nvarchar(200);
alter table DrugOperate add column if not exists registerAddress nvarchar(200);
alter table DrugOperate add column if not exists whAddress nvarchar(200);
alter table DrugOperate add column if not exists legalRep nvarchar(50);
alter table DrugOperate add column if not exists entRes nvarchar(50);
alter table DrugOperate add column if not exists QADirName nvarchar(50);
alter table DrugOperate add column if not exists operMode nvarchar(50);
alter table DrugOperate add column if not exists businessCont nvarchar(2000);
alter table DrugOperate add column if not exists OrgCertDate varchar(20);
alter table DrugOperate add column if not exists ValDate varchar(20);
alter table DrugOperate add column if not exists curpage varchar(10);
alter table DrugOperate add column if not exists cursize varchar(10);
alter table DrugOperate add column if not exists downDate varchar(20);

-- 国产药品（tableId=25）
create table guochandruginfo (
	approvalNo varchar(50),
	productName nvarchar(200),
	englishName nvarchar(200),
	tradeName nvarchar(200),
	dosageForm nvarchar(50),
	spec nvarchar(200),
	producer nvarchar(200),
	producerAddress nvarchar(500),
	category nvarchar(50),
	approvalDate varchar(20),
	standardCode varchar(50),
	curpage varchar(10),
	cursize varchar(10),
	downDate varchar(20)
);

-- 进口药品（tableId=36）
create table jinkouDrugInfo (
	regNo varchar(50),
	productName nvarchar(200),
	englishName nvarchar(200),
	tradeName nvarchar(200),
	dosageForm nvarchar(50),
	spec nvarchar(200),
	company nvarchar(200),
	country nvarchar(50),
	approvalDate varchar(20),
	validDate varchar(20),
	curpage varchar(10),
	cursize varchar(10),
	downDate varchar(20)
);
