-- galvoNor：药品追溯（阿里健康码上放心平台）相关的 ERP 表，只含代码读写的列。
-- alijk* 表的列名即平台应答中的字段名（各 add* 处理程序按应答的键拼出列名）。

-- 货品、机构、人员、往来单位
create table goodsdoc (
	entid varchar(20),
	goodsid varchar(50),
	goodscode varchar(50),
	goodsname nvarchar(200)
);
create table goodsattr (
	entid varchar(20),
	goodsid varchar(50),
	ElecGoodsCode varchar(50),
	isPsy char(1) default 'N',
	isdrug char(1) default 'N',
	iskef char(1) default 'N',
	isephe char(1) default 'N'
);
create table orgdoc (
	entid varchar(20),
	orgid varchar(20),
	orgName nvarchar(100),
	elecCode varchar(50),
	ElecKeyPass varchar(50),
	ElecEntType varchar(10)
);
create table staffdoc (
	entid varchar(20),
	staffid varchar(20),
	staffcode varchar(20),
	staffname nvarchar(50),
	idcard varchar(30)
);
create table supplydoc (
	entid varchar(20),
	suppliersid varchar(50),
	elecCode varchar(50)
);
create table clientdoc (
	clientid varchar(50),
	eleccode varchar(50)
);
create table batchcode (
	entid varchar(20),
	goodsid varchar(50),
	angleid varchar(50),
	BatchCode varchar(50),
	producedate varchar(30),
	valdate varchar(30)
);

-- 业务单据（出入库、销售、报损、调整、运输记录）
create table trbillmt (
	entid varchar(20),
	billno varchar(50),
	busitype int,
	caozy varchar(20),
	idcard varchar(30),
	remark nvarchar(200),
	dates varchar(20),
	ontime varchar(20)
);
create table GspDestroy (
	entid varchar(20),
	billno varchar(50),
	goodsid varchar(50),
	suppliersid varchar(50),
	caozy varchar(20),
	InspStId varchar(20),
	DestReason nvarchar(200),
	dates varchar(20),
	ontime varchar(20)
);
create table ALExecMT (
	entid varchar(20),
	billno varchar(50),
	dates varchar(20),
	ontime varchar(20)
);
create table ALExecDT (
	entid varchar(20),
	billno varchar(50),
	billsn int,
	goodsid varchar(50),
	suppliersid varchar(50)
);
create table gspinmt (
	entid varchar(20),
	billno varchar(50),
	remark nvarchar(200),
	dates varchar(20),
	ontime varchar(20)
);
create table gspindt (
	entid varchar(20),
	billno varchar(50),
	goodsid varchar(50)
);
create table GspOutMt (
	entid varchar(20),
	billno varchar(50),
	remark nvarchar(200),
	dates varchar(20),
	ontime varchar(20)
);
create table gspoutdt (
	entid varchar(20),
	billno varchar(50),
	goodsid varchar(50)
);
create table GspTraRecMt (
	entid varchar(20),
	billno varchar(50),
	carrier nvarchar(100),
	transmode varchar(20)
);

-- 追溯码档案与单据追溯码流水（及其历史）
create table imeiDoc (
	RandomId varchar(50),
	GoodsId varchar(50),
	IMEINo varchar(50),
	EntId varchar(20),
	OrgId varchar(20),
	PhysicType varchar(20),
	PkgRatio varchar(50),
	CodeLevel varchar(10),
	PElecCode varchar(50),
	angleid varchar(50),
	batchcode varchar(50),
	producedate varchar(30),
	valdate varchar(30),
	basenum int,
	ProdDate varchar(30),
	IMEIState varchar(10),
	isSubLink char(1),
	prodSeqNo varchar(50)
);
create table specialCode (
	prefix varchar(10),
	recnum int
);
insert into specialCode(prefix, recnum) values('IME', 0);
create table imeihis (
	serialnum int,
	entid varchar(20),
	randomid varchar(50),
	oldstate varchar(10),
	newstate varchar(10),
	billno varchar(50),
	ruleid varchar(20),
	billcode varchar(50),
	billsn int,
	orgid varchar(20),
	imeino varchar(50),
	rfid varchar(50),
	rftype varchar(10),
	busiattr varchar(10)
);
create table imeiHisBak (
	serialnum int,
	entid varchar(20),
	randomid varchar(50),
	oldstate varchar(10),
	newstate varchar(10),
	billno varchar(50),
	ruleid varchar(20),
	billcode varchar(50),
	billsn int,
	orgid varchar(20),
	imeino varchar(50),
	rfid varchar(50),
	rftype varchar(10),
	busiattr varchar(10)
);

-- 平台资料：许可、药品目录、合作企业、上游出库单、下载进度
create table alijkLicense (
	entid varchar(20),
	orgid varchar(20),
	ukey varchar(50),
	skey varchar(50),
	usStr varchar(200)
);
create table alijkDrugInfo (
	physicName nvarchar(200),
	approveNo varchar(50),
	prepnSpec nvarchar(100),
	entName nvarchar(200),
	drugEntBaseInfoId varchar(50),
	pkgSpec nvarchar(100),
	pkgRatio varchar(50),
	codeLevel varchar(10),
	codePrefix varchar(20),
	resCode varchar(20),
	code7_8 varchar(40),
	basenum int,
	page int
);
create table alijkDrugInfo_copy (
	physicName nvarchar(200),
	approveNo varchar(50),
	prepnSpec nvarchar(100),
	entName nvarchar(200),
	drugEntBaseInfoId varchar(50),
	pkgSpec nvarchar(100),
	pkgRatio varchar(50),
	codeLevel varchar(10),
	codePrefix varchar(20),
	resCode varchar(20),
	code7_8 varchar(40),
	basenum int,
	page int
);
create table alijkEntInfo (
	entInfoSeqNo varchar(50),
	entName nvarchar(200),
	isNetWork varchar(10),
	OrgCode varchar(50),
	lastModDate varchar(30),
	refEntSeqNo varchar(50) default ''
);
create table alijkMyEntInfo (
	partnerSeqNo varchar(50),
	partnerName nvarchar(200),
	entSeqNo varchar(50),
	refEntSeqNo varchar(50),
	isEnrollEnt varchar(10),
	copCode varchar(50),
	updateDate varchar(30)
);
create table alijkUpperOutBillList (
	billCode varchar(50),
	billTime varchar(30),
	entSendId varchar(50),
	entSendName nvarchar(200),
	prodSeqNo varchar(50),
	physicName nvarchar(200),
	produceBatchNo varchar(50),
	pkgAmount varchar(20),
	entid varchar(20),
	orgid varchar(20),
	isdone char(1)
);
create table alijkUpperOutBill (
	billCode varchar(50),
	billTime varchar(30),
	entSendId varchar(50),
	entSendName nvarchar(200),
	prodSeqNo varchar(50),
	physicName nvarchar(200),
	prepnSpec nvarchar(100),
	produceBatchNo varchar(50),
	produceDate varchar(30),
	validEndDate varchar(30),
	pkgAmount varchar(20),
	code varchar(50),
	codeLevel varchar(10),
	prepnSpec1 nvarchar(100)
);
create table alijkLastDownTime (
	prefix varchar(50),
	lastModifyTime varchar(30),
	isInit char(1),
	curPage int
);
