-- invoice：百望电子发票（GetFpJob、GetKpmJob、Invoice、MainService）

-- 开票单据表头：list 为单号（即发票请求流水号），billcode 连到明细；kk_* 为开票结果。
-- kplx 至 fplxdm 为存储过程 invoice_pro 给出的发票头各栏（真实 ERP 中由单据和客户资料算出）
create table kk_dzfp_hz (
	list int primary key,
	billcode varchar(50),
	dates varchar(10),
	ontime varchar(8),
	kk_iskfp char(1) default 'N',
	kk_msg nvarchar(500) default '',
	kk_fphm varchar(20) default '',
	kk_fpdm varchar(20) default '',
	kk_pdf varchar(500) default '',
	kk_qrcode varchar(500) default '',
	remark nvarchar(500),
	kplx char(1) default '0',
	ghdwmc nvarchar(200),
	gmfnsrsbh varchar(30),
	gmfdzdh nvarchar(200),
	gmfyhzh nvarchar(200),
	kpr nvarchar(20),
	skr nvarchar(20),
	fhr nvarchar(20),
	sprsjh varchar(20),
	jsbh varchar(20),
	yhlx varchar(10),
	fplxdm varchar(10)
);

-- 开票单据明细：taxamount 为价税合计，sl 为税率（百分数）
create table kk_dzfp_mx (
	billcode varchar(50),
	fphxz varchar(2),
	spmc nvarchar(200),
	spgg nvarchar(100),
	unit nvarchar(20),
	spsl decimal(18,4),
	dj decimal(18,6),
	je decimal(18,2),
	sl decimal(10,2),
	se decimal(18,2),
	spbm varchar(30),
	yhzcbs varchar(2),
	lslbs varchar(2),
	taxamount decimal(18,2)
);

-- 开票码（DMLUtil.saveKpm、findKpm）
create table kk_kpmdoc (
	kpm varchar(100),
	lastModify varchar(30),
	format varchar(30),
	expires varchar(30)
);

-- 存储过程 invoice_pro(@tid 单号, @type 'HZ' 发票头 | 'MX' 发票明细)，见 erp.Invoice
create alias invoice_pro for 'erp.Invoice.invoice_pro';
