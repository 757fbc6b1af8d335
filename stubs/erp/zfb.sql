-- zfb、cloud、local、belvavel：支付宝会员卡与糖护设备数据。云端（中台）和企业端在此同用一个库。
-- 只含代码读写的列；存储过程见 erp.Zfb。

-- 云端登记的企业：useentid 企业自己的帐套号，enturl 企业端程序地址，EntZfbAuthCode 支付宝应用授权令牌
create table if not exists entdoc (entid varchar(50));
alter table entdoc add column if not exists useentid varchar(50);
alter table entdoc add column if not exists enturl varchar(200);
alter table entdoc add column if not exists EntZfbAuthCode varchar(100);
-- 糖护设备所属企业
create table if not exists entIntDevice (entid varchar(50));
alter table entIntDevice add column if not exists imei varchar(50);
-- 二维码索引：idxurl 扫码后转去的地址，cardtype 会员卡模板
create table if not exists CrmObjIdx (idxuuid varchar(50));
alter table CrmObjIdx add column if not exists entid varchar(50);
alter table CrmObjIdx add column if not exists cardtype varchar(100);
alter table CrmObjIdx add column if not exists idxurl varchar(300);
-- 企业端收到的线索
create table if not exists tmp_CrmObjIdx (idxuuid varchar(50));
alter table tmp_CrmObjIdx add column if not exists entid varchar(50);
alter table tmp_CrmObjIdx add column if not exists cardtype varchar(100);
alter table tmp_CrmObjIdx add column if not exists idxurl varchar(300);
alter table tmp_CrmObjIdx add column if not exists contactid varchar(50);
-- 会员卡级别：zfbcardtype 支付宝会员卡模板，zfbcardurl 卡面背景图
create table if not exists cardlevdoc (cardlevid varchar(50));
alter table cardlevdoc add column if not exists zfbcardtype varchar(100);
alter table cardlevdoc add column if not exists zfbcardurl varchar(300);
-- 会员
create table if not exists contactdoc (contactid varchar(50));
alter table contactdoc add column if not exists contact nvarchar(100);
alter table contactdoc add column if not exists mobile varchar(30);
alter table contactdoc add column if not exists logogram varchar(50);
alter table contactdoc add column if not exists zfb_userid varchar(50);
alter table contactdoc add column if not exists idxuuid varchar(50);
create sequence if not exists zfb_contact_seq;

-- 会员临时表：gzid 工作id（企业端收到的还带 uuid），issend 是否已推送给企业
create table if not exists tmp_cardContact (gzid varchar(50));
alter table tmp_cardContact add column if not exists uuid varchar(50);
alter table tmp_cardContact add column if not exists issend char(1);
alter table tmp_cardContact add column if not exists entid varchar(50);
alter table tmp_cardContact add column if not exists idxuuid varchar(50);
alter table tmp_cardContact add column if not exists contactid varchar(50);
alter table tmp_cardContact add column if not exists contact nvarchar(100);
alter table tmp_cardContact add column if not exists mobile varchar(30);
alter table tmp_cardContact add column if not exists logogram varchar(50);
alter table tmp_cardContact add column if not exists bizCardtype varchar(50);
alter table tmp_cardContact add column if not exists userType varchar(10);
alter table tmp_cardContact add column if not exists zfb_userid varchar(50);
alter table tmp_cardContact add column if not exists userStatus varchar(10);
alter table tmp_cardContact add column if not exists avatar varchar(300);
alter table tmp_cardContact add column if not exists province nvarchar(50);
alter table tmp_cardContact add column if not exists city nvarchar(50);
alter table tmp_cardContact add column if not exists thopenid varchar(50);
-- 糖护推送的数据（设置 belvavel.tmpTable）：annexid（BelvaVel）与 attachId（BelvavelCallback）为附件号
create table if not exists tmp_tanghudoc (gzid varchar(50));
alter table tmp_tanghudoc add column if not exists entid varchar(50);
alter table tmp_tanghudoc add column if not exists imei varchar(50);
alter table tmp_tanghudoc add column if not exists data_type varchar(10);
alter table tmp_tanghudoc add column if not exists time varchar(30);
alter table tmp_tanghudoc add column if not exists open_id varchar(50);
alter table tmp_tanghudoc add column if not exists name nvarchar(100);
alter table tmp_tanghudoc add column if not exists sex nvarchar(10);
alter table tmp_tanghudoc add column if not exists birth varchar(30);
alter table tmp_tanghudoc add column if not exists mobile varchar(30);
alter table tmp_tanghudoc add column if not exists other_data nvarchar(500);
alter table tmp_tanghudoc add column if not exists deleted varchar(10);
alter table tmp_tanghudoc add column if not exists annexid varchar(20);
alter table tmp_tanghudoc add column if not exists attachId varchar(20);
-- 云端的正式会员表：source 为 zfb（支付宝开卡）或 belvavel（糖护名片）
create table zfb_cardContact (
	gzid varchar(50),
	source varchar(10),
	entid varchar(50),
	idxuuid varchar(50),
	contactid varchar(50),
	contact nvarchar(100),
	mobile varchar(30),
	zfb_userid varchar(50),
	bizCardtype varchar(50),
	thopenid varchar(50)
);

-- 企业端：zfb_queryCard(手机, 模板)、zyClient_queryData(gzid, 类型, 手机, 模板) 查会员，
-- zfb_intoSystem(uuid, 会员号, 是否选项, 二维码)、zyClient_saveData(gzid, 类型) 把临时表中的会员存入 contactdoc
create alias zfb_queryCard for 'erp.Zfb.queryCard';
create alias zyClient_queryData for 'erp.Zfb.clientQueryData';
create alias zfb_intoSystem for 'erp.Zfb.intoSystem';
create alias zyClient_saveData for 'erp.Zfb.clientSaveData';
-- 云端：zfb_intoFormal(gzid)、zyCloud_execData(gzid, 类型)、belvavel_intoCloud(gzid, 类型) 把临时表中的会员转入 zfb_cardContact，
-- zfb_query(gzid, 表)、zyCloud_queryData(gzid, 类型) 取出要推送给企业端的数据
create alias zfb_intoFormal for 'erp.Zfb.intoFormal';
create alias zyCloud_execData for 'erp.Zfb.cloudExecData';
create alias belvavel_intoCloud for 'erp.Zfb.belvavelIntoCloud';
create alias zfb_query for 'erp.Zfb.query';
create alias zyCloud_queryData for 'erp.Zfb.cloudQueryData';
