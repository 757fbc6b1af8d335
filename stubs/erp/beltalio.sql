-- beltalio：药品生产企业与经营企业
create table drugproductent (
	entCode varchar(50) primary key,
	copCode varchar(50),
	typeCode varchar(50),
	province_Name varchar(50),
	entName nvarchar(200),
	legalRep nvarchar(50),
	entRes nvarchar(50),
	QADirName nvarchar(50),
	registerAddress nvarchar(200),
	productAddress nvarchar(500),
	productScope nvarchar(2000),
	OrgCertDate varchar(20),
	ValDate varchar(20),
	Authority nvarchar(100),
	AuthPeo nvarchar(50),
	regulator nvarchar(100),
	supervisor nvarchar(50),
	supportPhone varchar(50)
);

create table DrugOperate (
	yingYzz varchar(50) primary key,
	entName nvarchar(200),
	registerAddress nvarchar(200),
	whAddress nvarchar(200),
	legalRep nvarchar(50),
	entRes nvarchar(50),
	QADirName nvarchar(50),
	operMode nvarchar(50),
	businessCont nvarchar(2000),
	OrgCertDate varchar(20),
	ValDate varchar(20)
);
